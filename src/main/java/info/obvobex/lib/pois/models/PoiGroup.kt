package info.obvobex.lib.pois.models

import android.os.Parcelable
import info.obvobex.lib.pois.interfaces.LibraryPoiGroup
import kotlinx.parcelize.Parcelize

/**
 * A POI group as the screens pass it around ("extra_poi_group"); [color] is "#RRGGBB".
 */
@Parcelize
data class PoiGroup(
    val localId: Long,
    val serverId: Long?,
    val name: String,
    override val color: String
) : LibraryPoiGroup, Parcelable
