package com.obvobex.info.androidtracker.utils

import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma

/**
 * The values the removed NeighboringCellInfo gave (signal in ASU, cell id, area code), read from a
 * CellInfo; 99 / -1 where the cell type has none.
 */
fun neighboringCellInfoGetRssi(cell: CellInfo): Int = when (cell) {
    is CellInfoGsm -> cell.cellSignalStrength.asuLevel
    is CellInfoWcdma -> cell.cellSignalStrength.asuLevel
    is CellInfoLte -> cell.cellSignalStrength.asuLevel
    else -> 99
}

fun neighboringCellInfoGetCid(cell: CellInfo): Int = when (cell) {
    is CellInfoGsm -> cell.cellIdentity.cid
    is CellInfoWcdma -> cell.cellIdentity.cid
    is CellInfoLte -> cell.cellIdentity.ci
    else -> -1
}

fun neighboringCellInfoGetLac(cell: CellInfo): Int = when (cell) {
    is CellInfoGsm -> cell.cellIdentity.lac
    is CellInfoWcdma -> cell.cellIdentity.lac
    is CellInfoLte -> cell.cellIdentity.tac
    else -> -1
}
