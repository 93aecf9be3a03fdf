package info.obvobex.mapskit.factory

import android.content.Context
import info.obvobex.mapskit.utils.DistributeType

/**
 * Set once at start: which services' renderer the maps use.
 */
object MapFactory {
    var distributeType = DistributeType.GOOGLE_SERVICES
        private set

    fun init(context: Context, apiKey: String, distributeType: DistributeType) {
        this.distributeType = distributeType
    }
}
