package info.obvobex.lib.pois.ui

import android.app.Dialog
import android.content.DialogInterface
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.utils.PoiUtils
import info.obvobex.locationrepository.LocationModule
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toLocation
import kotlinx.coroutines.launch

/**
 * Lets the user choose where an event happens: one of the POIs around the current location (only
 * those of poiList, server ids, when it is given), the current location itself, or a new POI. The
 * choice goes to the host activity, which implements [PoiSelectedListener] and dismisses the
 * dialog it is handed.
 */
class SelectPoiFragment : AppCompatDialogFragment() {

    interface PoiSelectedListener {
        fun onDismissSelectPoiDialog()
        fun onAnyLocationSelected(dialog: Dialog?, location: PlainLocation, address: String?)
        fun onCreatePoiFABClicked(dialog: Dialog?)
        fun onPoiSelected(dialog: Dialog?, poi: Poi, poiGroup: PoiGroup?, lastKnownLocation: Location?)
    }

    companion object {
        private const val TAG = "SelectPoiFragment"
        private const val ARG_SHOW_SELECT_POI = "show_select_poi"
        private const val ARG_SHOW_ADD_NEW_POI = "show_add_new_poi"
        private const val ARG_SHOW_SELECT_CURRENT_LOCATION = "show_select_current_location"
        private const val ARG_WARNING_MESSAGE = "warning_message"
        private const val ARG_POI_LIST = "poi_list"

        fun show(
            fragmentManager: FragmentManager,
            showSelectPoi: Boolean,
            showAddNewPoi: Boolean,
            showSelectCurrentLocation: Boolean,
            warningMessage: String?,
            poiList: List<Int>?
        ) {
            SelectPoiFragment().apply {
                arguments = bundleOf(
                    ARG_SHOW_SELECT_POI to showSelectPoi,
                    ARG_SHOW_ADD_NEW_POI to showAddNewPoi,
                    ARG_SHOW_SELECT_CURRENT_LOCATION to showSelectCurrentLocation,
                    ARG_WARNING_MESSAGE to warningMessage,
                    ARG_POI_LIST to poiList?.let { ArrayList(it) }
                )
            }.show(fragmentManager, TAG)
        }
    }

    private val listener get() = activity as? PoiSelectedListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.lib_pois_fragment_select_poi, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        dialog?.setTitle(R.string.lib_pois_select_poi)
        val app = requireActivity().application
        val poisModule = app as PoisModule
        val location = (app as? LocationModule)?.getLocationRepository()?.determineLocation(null)

        view.findViewById<Button>(R.id.lib_pois_btnAddNewPoi).apply {
            isVisible = args.getBoolean(ARG_SHOW_ADD_NEW_POI)
            setOnClickListener { listener?.onCreatePoiFABClicked(dialog) }
        }
        view.findViewById<Button>(R.id.lib_pois_btnCurrentLocation).apply {
            isVisible = args.getBoolean(ARG_SHOW_SELECT_CURRENT_LOCATION)
            setOnClickListener {
                if (location == null) {
                    Toast.makeText(requireContext(), R.string.lib_pois_error_location, Toast.LENGTH_LONG).show()
                } else viewLifecycleOwner.lifecycleScope.launch {
                    val address = poisModule.apiPoiRepository.fetchAddress(location.latitude, location.longitude)
                    listener?.onAnyLocationSelected(dialog, location, address)
                }
            }
        }
        if (!args.getBoolean(ARG_SHOW_SELECT_POI)) return

        viewLifecycleOwner.lifecycleScope.launch {
            val poiList = args.getIntegerArrayList(ARG_POI_LIST)
            val pois = if (location == null) emptyList() else {
                val latLng = LatLng(location.latitude, location.longitude)
                val repository = poisModule.poiRepository
                val found = if (poiList == null) {
                    repository.getPoisWhichBoundsContainLocation(latLng.latitude, latLng.longitude)
                } else {
                    repository.getPoisContainingLocationByIdsOrGroupIds(
                        latLng.latitude, latLng.longitude, ArrayList(poiList.map { it.toLong() }), arrayListOf()
                    )
                }
                // The closest first; a POI the user stands in is at 0 m.
                found.sortedBy { if (PoiUtils.isInsidePoi(latLng, it)) 0 else PoiUtils.shortestDistanceToGeofence(latLng, it) }
            }

            view.findViewById<TextView>(R.id.lib_pois_txtWarning).apply {
                isVisible = pois.isEmpty()
                text = args.getString(ARG_WARNING_MESSAGE) ?: getString(R.string.lib_pois_no_pois_nearby)
            }
            view.findViewById<ListView>(R.id.lib_pois_listPois).apply {
                adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, pois.map { it.name })
                setOnItemClickListener { _, _, position, _ ->
                    val poi = pois[position]
                    viewLifecycleOwner.lifecycleScope.launch {
                        val group = poisModule.poiGroupRepository.getPoiGroup(poi.localGroupId, poi.serverGroupId)
                        listener?.onPoiSelected(dialog, poi, group, location?.toLocation())
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismissSelectPoiDialog()
    }
}
