package info.obvobex.lib.pois.models

import android.os.Parcelable
import info.obvobex.lib.pois.interfaces.LibraryPoi
import kotlinx.parcelize.Parcelize

/**
 * A POI as the screens pass it around ("extra_poi"). localId -1 marks a POI not stored yet, a null
 * serverId one not sent yet. A round POI is the circle of [radius] metres around its centre; any
 * other is the polygon in [corners] ("lng lat,lng lat,...").
 */
@Parcelize
data class Poi(
    override val localId: Long,
    override val serverId: Long?,
    override val name: String,
    val latitude: Double,
    val longitude: Double,
    val radius: Double,
    val isRound: Boolean,
    override val localGroupId: Long?,
    override val serverGroupId: Long?,
    val corners: String,
    val area: Double,
    val remoteId: String?,
    val contact: String?,
    val useAsAddress: Boolean?,
    val customFields: Map<String, String>
) : LibraryPoi, Parcelable
