/*
 * Shows a bottom sheet of actions, configured by permission flags and optional request codes that
 * newInstance passes in through arguments. The actions are new POI, new job, panic, effective and
 * not-effective check-in, and a list of custom event reasons. onCreateView reads those arguments,
 * hides the buttons the flags forbid, and wires each button so that it dismisses the sheet before
 * acting. Check-in and custom-event choices go, together with the dialog, to the hosting context
 * when it implements EventListener. Once the view exists, the view model's custom events decide
 * whether the custom list or the fixed event buttons are shown.
 */
package com.obvobex.info.androidtracker.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.ViewModelFactory
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.models.CustomEventReason

import info.obvobex.lib.jobs.NewJobActivity
import info.obvobex.lib.pois.newpoi.CreateOrEditPoiActivityNew

import kotlinx.android.synthetic.main.events_bottom_layout.view.*

import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EventsBottomSheetDialogFragment : BottomSheetDialogFragment(),
    CustomEventReasonsAdapter.CustomEventClickListener {

    /**
     * Null means the new-POI screen opens without expecting a result; it is set only when the
     * argument key is present.
     */
    private var newPoiRequestCode: Int? = null
    private var checkInRequestCode: Int? = null

    private var hasCreatePoiPermission: Boolean = false
    private var hasJobsCreatePermission: Boolean = false
    private var eventListener: EventListener? = null

    private val customEventsAdapter: CustomEventReasonsAdapter =
        CustomEventReasonsAdapter(this)

    /**
     * Implemented by the hosting context to receive the user's choice; the dialog passed along may
     * be null, as DialogFragment's dialog can be.
     */
    interface EventListener {
        fun onCheckInSelected(dialog: Dialog?, type: CheckIn.Type)
        fun onCustomEventClicked(dialog: Dialog?, customEvent: CustomEventReason)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.TrackerBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The listener is taken from the context, not from a parent fragment; without it, check-in
        // and custom-event clicks only dismiss the sheet.
        when (requireContext()) {
            is EventListener -> eventListener = requireContext() as EventListener
            else -> {
                Log.w("${EventListener::class.java.simpleName} needs to be implemented by parent activity")
            }
        }

        val bundleRequest = arguments
        bundleRequest?.let { args ->
            hasCreatePoiPermission = args.getBoolean(PERMISSION_CREATE_POIS)
            hasJobsCreatePermission = args.getBoolean(PERMISSION_CREATE_JOBS)

            // containsKey is checked because getInt returns 0 for a missing key, which would turn
            // an absent request code into 0.
            if (args.containsKey(REQUEST_CODE_NEW_POI)) {
                newPoiRequestCode = args.getInt(REQUEST_CODE_NEW_POI)
            }
            if (args.containsKey(REQUEST_CODE_CHECK_IN)) {
                checkInRequestCode = args.getInt(REQUEST_CODE_CHECK_IN)
            }
        }

        val layout = inflater.inflate(R.layout.events_bottom_layout, container, false)
        // With neither permission, the objects section and its divider view5 are hidden; the
        // observer in setUpViewModel shows them again when custom events exist.
        if (!hasCreatePoiPermission && !hasJobsCreatePermission) {
            layout.objectsLayout.visibility = View.GONE
            layout.view5.visibility = View.GONE
        }

        layout.btnNewPoi.visibility = if (hasCreatePoiPermission) View.VISIBLE else View.GONE
        layout.btnNewJob.visibility = if (hasJobsCreatePermission) View.VISIBLE else View.GONE

        layout.btnNewPoi.setOnClickListener {
            // The flag is checked again after dismissing; with a request code, the result is
            // delivered to the activity, not to this fragment.
            dismiss()
            if (hasCreatePoiPermission) {
                if (newPoiRequestCode == null) {
                    requireActivity().startActivity<CreateOrEditPoiActivityNew>()
                } else {
                    requireActivity().startActivityForResult<CreateOrEditPoiActivityNew>(newPoiRequestCode!!)
                }
            }
        }

        layout.btnNewJob.setOnClickListener {
            dismiss()
            if (hasJobsCreatePermission) {
                requireActivity().startActivity<NewJobActivity>()
            }
        }

        val panicClickListener = View.OnClickListener {
            dismiss()

            // The application is captured here so that the result toast does not depend on this
            // fragment, which is already dismissed when the panic result arrives.
            val app = requireContext().applicationContext as TrackerApp

            PanicDialog(requireContext())
                .setCallback(object : PanicDialog.PanicCallback {
                    override fun onPanicResult(success: Boolean) {
                        app.longToast(
                            when (success) {
                                true -> {
                                    R.string.panic_successful
                                }
                                false -> {
                                    R.string.panic_unsuccessful
                                }
                            }
                        )
                    }
                }).show()
        }
        layout.btnPanic.setOnClickListener(panicClickListener)
        // Both panic buttons share one listener; btnPanicTop becomes visible only when custom
        // events exist.
        layout.btnPanicTop.setOnClickListener(panicClickListener)

        layout.btnEffectiveCheckin.setOnClickListener {
            dismiss()
            clickedCheckInFAB(CheckIn.Type.EFFECTIVE)
        }
        layout.btnNotEffectiveCheckin.setOnClickListener {
            dismiss()
            clickedCheckInFAB(CheckIn.Type.NOT_EFFECTIVE)
        }
        layout.btnCancel.setOnClickListener { dismiss() }

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is a field created with the fragment, so it is reattached to every newly
        // built view.
        requireView().customEventsRecyclerView.adapter = customEventsAdapter

        setUpViewModel()
    }

    private fun setUpViewModel() {
        // The view model is scoped to this fragment through ViewModelProvider(this), so it
        // outlives configuration changes but not the fragment's removal.
        require(activity != null) { "getViewModel has to be called after fragment is attached to activity" }
        val factory = ViewModelFactory(activity!!.application as TrackerApp)
        val viewModel = ViewModelProvider(this, factory)[EventsBottomSheetViewModel::class.java]

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so
        // requireView() inside does not throw. For example, an empty list hides the recycler,
        // shows eventsLayout and makes btnPanicTop INVISIBLE so it keeps its space. Three events
        // show the list, the top panic button and the objects section, and hide eventsLayout.
        viewModel.customEvents.observe(viewLifecycleOwner, Observer { customEvents ->
            requireView().customEventsProgressBar.visibility = View.GONE
            if (customEvents.isNullOrEmpty()) {
                requireView().customEventsRecyclerView.visibility = View.GONE
                requireView().btnPanicTop.visibility = View.INVISIBLE
                requireView().eventsLayout.visibility = View.VISIBLE
            } else {
                requireView().customEventsRecyclerView.visibility = View.VISIBLE
                requireView().btnPanicTop.visibility = View.VISIBLE
                requireView().objectsLayout.visibility = View.VISIBLE
                requireView().view5.visibility = View.VISIBLE
                requireView().eventsLayout.visibility = View.GONE
                customEventsAdapter.setItems(customEvents)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the sheet keeps no reference to the host once its view is gone; the buttons
        // that use the listener exist only while a view does.
        eventListener = null
    }

    /**
     * Defaults to EFFECTIVE, but both callers pass the type explicitly.
     */
    private fun clickedCheckInFAB(type: CheckIn.Type = CheckIn.Type.EFFECTIVE) {
        eventListener?.onCheckInSelected(dialog, type)
    }

    override fun onCustomEventClicked(customEvent: CustomEventReason) {
        eventListener?.onCustomEventClicked(dialog, customEvent)
    }

    companion object {
        private const val PERMISSION_CREATE_POIS = "permission_create_pois"
        private const val PERMISSION_CREATE_JOBS = "permission_create_jobs"
        private const val REQUEST_CODE_NEW_POI = "request_code_new_poi"
        private const val REQUEST_CODE_CHECK_IN = "request_code_check_in"

        /**
         * Only non-null request codes are stored, so onCreateView can recognise an absent code
         * through containsKey.
         */
        @JvmStatic
        fun newInstance(
            hasCreatePoiPermission: Boolean,
            hasJobsCreatePermission: Boolean,
            newPoiRequestCode: Int? = null,
            checkInRequestCode: Int? = null
        ): EventsBottomSheetDialogFragment {
            return EventsBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(PERMISSION_CREATE_POIS, hasCreatePoiPermission)
                    putBoolean(PERMISSION_CREATE_JOBS, hasJobsCreatePermission)
                    newPoiRequestCode?.let {
                        putInt(REQUEST_CODE_NEW_POI, newPoiRequestCode)
                    }
                    checkInRequestCode?.let {
                        putInt(REQUEST_CODE_CHECK_IN, checkInRequestCode)
                    }
                }
            }
        }
    }
}
