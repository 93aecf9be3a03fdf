/*
 * Shows a full-screen picker of user statuses and saves the chosen one. onViewCreated binds the
 * activity-scoped UserStatusViewModel, feeds its observed list into UserStatusAdapter and starts a
 * fetch. Picking a status saves it in a coroutine, starts the location sender and tracking
 * services, then dismisses the picker. Between onResume and onPause it listens to GPS, network and
 * passive updates, and only fixes accurate to within 50 m reach the view model.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.location.LocationListenerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.tracking.LocationSenderDriver
import com.obvobex.info.androidtracker.tracking.TrackingServiceDriver
import com.obvobex.info.androidtracker.utils.FragmentUtils.dismiss

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class UserStatusPickerDialogFragment : Fragment() {

    companion object {
        /**
         * Minimum interval between location updates, in milliseconds. FIFTY_METERS is both the
         * minimum distance between updates and the largest accuracy radius that is accepted.
         */
        private const val THIRTY_SECONDS = 30000L
        private const val FIFTY_METERS = 50F
    }

    private val saveScope = MainScope()

    private lateinit var viewModel: UserStatusViewModel

    private lateinit var locationManager: LocationManager

    private val userStatusAdapter = UserStatusAdapter { userStatus ->
        val context = requireContext()
        saveScope.launch {
            requireView().findViewById<ProgressBar>(R.id.user_status_picker_progress).visibility = View.VISIBLE

            // Resolves to the same instance stored in onViewCreated, because both lookups use the
            // activity as owner.
            val viewModel = ViewModelProvider(
                requireActivity(),
                ViewModelFactory(requireActivity().application as TrackerApp)
            ).get(UserStatusViewModel::class.java)

            viewModel.selectUserStatus(context, userStatus)

            LocationSenderDriver.startService(context)

            TrackingServiceDriver.startForcedOrScheduleService(
                    context,
                    (context.applicationContext as TrackerApp).isTrackingForced
            )

            // saveScope does not follow the fragment's lifecycle, so the fragment may already be
            // detached when the save ends; in that case dismiss is skipped.
            if (isAdded) {
                this@UserStatusPickerDialogFragment.dismiss(true)
            }
        }
    }

    private val locationCallback = LocationListenerCompat { location ->
        if (location.hasAccuracy() && location.accuracy <= FIFTY_METERS) {
            viewModel.setCurrentLocation(location)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_status_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel = ViewModelProvider(
            requireActivity(),
            ViewModelFactory(requireActivity().application as TrackerApp)
        ).get(UserStatusViewModel::class.java)

        locationManager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager;

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
        view.setOnClickListener { /* consume clicks so they don't reach the views underneath */ }

        view.findViewById<RecyclerView>(R.id.user_status_picker_list).adapter = userStatusAdapter

        // Bundle.getLong returns 0 when the key is absent, so in that case only a status with
        // serverId 0 would show as checked.
        val selectedId = requireArguments().getLong("USER_STATUS_ID")

        val userStatusList = viewModel.userStatusList

        userStatusList.observe(viewLifecycleOwner) { list ->
            userStatusAdapter.selectedId = selectedId
            userStatusAdapter.data = list

            requireView().findViewById<ProgressBar>(R.id.user_status_picker_progress).visibility = View.GONE
        }

        lifecycleScope.launch {
            viewModel.fetchUserStatuses()
        }
    }

    override fun onResume() {
        super.onResume()

        // These are registered here and not in onViewCreated because onPause removes them.
        // viewModel is already set by this point, and locationCallback relies on that.
        requestLocationsByProvider(LocationManager.GPS_PROVIDER)
        requestLocationsByProvider(LocationManager.NETWORK_PROVIDER)
        requestLocationsByProvider(LocationManager.PASSIVE_PROVIDER)
    }

    private fun requestLocationsByProvider(provider: String) {
        // Each provider is requested separately, so a missing provider (IllegalArgumentException)
        // or a denied permission (SecurityException) only skips that provider.
        try {
            locationManager.requestLocationUpdates(
                provider,
                THIRTY_SECONDS,
                FIFTY_METERS,
                locationCallback
            )
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()

        // Removes the single listener from every provider it was registered with.
        locationManager.removeUpdates(locationCallback)
    }
}
