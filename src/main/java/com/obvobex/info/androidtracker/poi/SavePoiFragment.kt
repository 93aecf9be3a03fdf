/*
 * Shows a form over NewPoiActivity's map for naming a point of interest, attaching a contact, a
 * group and images, and saving it. The form reads and writes the activity-scoped NewPoiViewModel,
 * so the shape drawn on the map and the fields here share one state. The group is loaded in a
 * coroutine that can finish after the rest of the view is bound. Results from the contact picker,
 * the group search screen and the image picker all come back through onActivityResult. A
 * successful save hands the stored point and group back to the caller as the activity's result,
 * then finishes the activity.
 */
package com.obvobex.info.androidtracker.poi

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.obvobex.info.androidtracker.R
import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.esafirm.imagepicker.features.ImagePicker
import com.google.android.material.textfield.TextInputEditText
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.NoOpClickListener
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.SearchPoiGroupActivity
import com.obvobex.info.androidtracker.ViewModelFactory
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.models.ContactInfo
import com.obvobex.info.androidtracker.then
import com.obvobex.info.androidtracker.utils.ImageUtils
import com.obvobex.info.androidtracker.db.PoiImage
import info.obvobex.lib.jobs.parseColor
import java.io.File
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor

/**
 * Adds this fragment to the given container and records the transaction on the back stack, so Back
 * removes it again.
 */
fun Fragment.show(manager: FragmentManager, containerId: Int, tag: String, animate: Boolean = true) {
    val ft = manager.beginTransaction()
    if (animate) {
        ft.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_close_exit, R.anim.activity_open_enter, R.anim.activity_close_exit)
    }
    ft.add(containerId, this, tag)
    ft.addToBackStack(null)
    ft.commit()
}

/**
 * Removes this fragment in a new transaction without popping the back stack entry that show()
 * added.
 */
fun Fragment.dismiss(allowStateLoss: Boolean = false, animate: Boolean = true) {
    val ft = requireFragmentManager().beginTransaction()
    if (animate) {
        ft.setCustomAnimations(android.R.anim.fade_in,
                android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    }
    ft.remove(this)
    // commitAllowingStateLoss lets the removal go through even after the host has saved its state,
    // where a plain commit would throw.
    if (allowStateLoss) {
        ft.commitAllowingStateLoss()
    } else {
        ft.commit()
    }
}

/**
 * Request codes told apart in onActivityResult. Any other code is offered to the image picker.
 */
private const val PICK_CONTACT_REQUEST = 0
internal const val PERMISSIONS_REQUEST_READ_CONTACTS = 3
private const val SELECT_POI_GROUP = 4

/**
 * Every button in the form routes through the single onClick below.
 */
class SavePoiFragment : Fragment(), View.OnClickListener {

    /**
     * Runs the group lookup on the main thread and is cancelled in onDestroyView.
     */
    private val poiGroupScope = MainScope()

    lateinit var trackerDB: TrackerDB
    private lateinit var imagesAdapter: PoiImagesAdapter
    /**
     * The progress dialog shown while saving. It is dismissed in onDestroyView so it does not
     * outlive the view.
     */
    private var dialog: ProgressDialog? = null


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_save_poi, container, false)

    /**
     * Sets the toolbar title from edit mode, starts the group lookup, and binds the text fields
     * and images straight away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val geofenceGroupCache =
                PoiModule(requireContext()).poiGroupRepository

        // Giving the root a click listener makes it clickable, so taps on empty parts of the form
        // are handled there rather than reaching the map behind it.
        view.setOnClickListener(NoOpClickListener)

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(
                if (getViewModel().isEditMode()) {
                    R.string.edit_poi
                } else {
                    R.string.new_poi
                })
        trackerDB = requireActivity().application.trackerDB
        val vm = getViewModel()

        // A group already held by the view model, for example after a rotation, is reused;
        // otherwise it is looked up by its local and server ids.
        poiGroupScope.launch {
            if (vm.poiGroup == null) {
                vm.poiGroup = geofenceGroupCache.getPoiGroup(vm.localGroupId, vm.groupId)?.toPoiGroupEntity()
            }
            // needsGroup is true only when no group was found at load time. validatePoi then
            // blocks saving until the user picks one.
            vm.hasGroup = vm.poiGroup != null
            vm.needsGroup = !vm.hasGroup

            bindGroupLayout(vm.poiGroup)
        }
        // bindView does not wait for the coroutine, so the name, contact and images show before
        // the group section appears.
        bindView()
    }

    /**
     * Cancelling the scope stops a group lookup that is still running from touching the destroyed
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        poiGroupScope.cancel()
        dialog?.dismiss()
        dialog = null
    }

    private fun bindView() {
        val vm = getViewModel()

        requireView().findViewById<Button>(R.id.btnSaveRefPoint).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnAddContact).setOnClickListener(this)

        // Initial text is set before the change listeners are attached, so filling the fields does
        // not write back into the view model.
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointName).setText(vm.name)
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointContact).setText(vm.contact)
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointRemoteId).setText(vm.remoteId)

        requireView().findViewById<TextInputEditText>(R.id.edtRefPointName)
                .doAfterTextChanged { vm.name = it.toString() }
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointContact)
                .doAfterTextChanged { vm.contact = it.toString() }
        requireView().findViewById<TextInputEditText>(R.id.edtRefPointRemoteId)
                .doAfterTextChanged { vm.setRemoteId(it.toString()) }

        setupImages()
    }

    /**
     * The group section is made visible only once the lookup has finished, and its buttons are
     * wired at that point.
     */
    private fun bindGroupLayout(geofenceGroup: PoiGroup?) {
        requireView().findViewById<LinearLayout>(R.id.groupLayout).visibility = View.VISIBLE

        updateGeofenceGroup(geofenceGroup)

        requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).setOnClickListener(this)

    }

    private fun setupImages() {
        requireView().findViewById<Button>(R.id.poiImageAdd).setOnClickListener(this)
        imagesAdapter = PoiImagesAdapter(requireContext())
        requireView().findViewById<ViewPager2>(R.id.poiImages).adapter = imagesAdapter
        // Removing an image in the pager also removes it from the view model's set, which is what
        // gets saved.
        imagesAdapter.imageRemovedListener = {
            getViewModel().images.remove(it)
        }

        bindImages()

        // Next moves one page forward and Prev one page back, stopping at the first page.
        requireView().findViewById<ImageButton>(R.id.poiImageNext).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.poiImages).setCurrentItem(min(requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem + 1, imagesAdapter.itemCount))
        }

        requireView().findViewById<ImageButton>(R.id.poiImagePrev).setOnClickListener {
            requireView().findViewById<ViewPager2>(R.id.poiImages).setCurrentItem(max(requireView().findViewById<ViewPager2>(R.id.poiImages).currentItem - 1, 0))
        }
        requireView().findViewById<ViewPager2>(R.id.poiImages).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updatePrevNextIndicators(imagesAdapter.itemCount, position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }


        })
    }

    /**
     * With 3 photos: at page 0 only Next shows, at page 2 only Prev shows, and at page 1 both
     * show. With 0 or 1 photo, neither shows.
     */
    private fun updatePrevNextIndicators(photosCount: Int, currentItem: Int) {
        requireView().findViewById<ImageButton>(R.id.poiImagePrev).visibility = if (photosCount > 1 && currentItem > 0) View.VISIBLE else View.GONE
        requireView().findViewById<ImageButton>(R.id.poiImageNext).visibility = if (photosCount > 1 && currentItem < photosCount - 1) View.VISIBLE else View.GONE
    }

    /**
     * Scoped to the activity, so this is the same instance NewPoiActivity created, not a new one
     * for the fragment.
     */
    private fun getViewModel(): NewPoiViewModel {
        val application = requireActivity().application as TrackerApp
        return ViewModelProvider(requireActivity(),
                ViewModelFactory(application)).get(NewPoiViewModel::class.java)
    }

    /**
     * The ids are compared with those of the form's own views.
     */
    override fun onClick(v: View) {
        val vm = getViewModel()
        when (v.id) {
            requireView().findViewById<ImageButton>(R.id.btnAddContact).id -> {
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // When Android advises explaining the contacts permission, a rationale dialog
                    // is shown instead of requesting the permission directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_CONTACTS)) {

                        this@SavePoiFragment.requireActivity().alert(ContactPermissionRationale(this)).show()
                    } else {
                        ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACTS)
                    }
                } else {
                    pickContact()
                }
            }

            requireView().findViewById<Button>(R.id.btnSaveRefPoint).id -> {
                if (validatePoi(vm)) {
                    storePoi()
                }
            }

            // Assigning and changing a group both open the search screen, passing in the current
            // group.
            requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).id, requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).id -> {
                startActivityForResult(
                        requireActivity().intentFor<SearchPoiGroupActivity>("extra_poi_group" to vm.poiGroup),
                        SELECT_POI_GROUP)
            }

            requireView().findViewById<Button>(R.id.poiImageAdd).id -> {
                pickImage()
            }
        }
    }

    /**
     * Saving is blocked when a group is required but missing, or when the name is blank after
     * trimming. vm.name must not be null here.
     */
    private fun validatePoi(vm: NewPoiViewModel): Boolean {
        if (vm.needsGroup && !vm.hasGroup) {
            Toast.makeText(requireActivity(), R.string.error_assign_group, Toast.LENGTH_LONG).show()
            return false
        }
        val name: String = vm.name!!

        return if (name.trim().isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.edtRefPointName).error =
                    resources
                            .getString(R.string.enter_name_error)
            false
        } else {
            true
        }
    }

    /**
     * A null group leaves the view model unchanged and only rebinds the view. A group without a
     * server id stores -1 as groupId.
     */
    private fun updateGeofenceGroup(geofenceGroup: PoiGroup?) {
        geofenceGroup?.let {
            with(getViewModel()) {
                poiGroup = it
                groupId = it.serverId ?: -1
                localGroupId = it.localId
                hasGroup = true
            }
        }
        bindGroup()
    }

    /**
     * With no group, only the Assign button shows. With a group, its name, a tack icon tinted in
     * its colour, and the Change button are shown.
     */
    private fun bindGroup() {
        val geofenceGroup = getViewModel().poiGroup
        if (geofenceGroup == null) {
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup).setText(R.string.no_group)
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup).visibility = View.GONE
        } else {
            // R.color.poi_without_group is passed as the fallback colour for parsing the group's
            // colour.
            val color = geofenceGroup.color.parseColor(requireContext(), R.color.poi_without_group)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            val bitmapOnLoad = BitmapFactory.decodeResource(resources, R.drawable.tack_black, options)
            val dr = BitmapDrawable(resources, ImageUtils.applyColorFilter(bitmapOnLoad, color))
            bitmapOnLoad.recycle()

            requireView().findViewById<TextView>(R.id.txtGeofenceGroup).text = geofenceGroup.name
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup)
                    .setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null)
            requireView().findViewById<Button>(R.id.btnAssignGeofenceGroup).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btnChangeGeofenceGroup).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtGeofenceGroup).visibility = View.VISIBLE

        }
    }

    /**
     * The progress dialog is indeterminate and cannot be cancelled, so the user waits for the save
     * result.
     */
    private fun storePoi() {

        dialog = ProgressDialog.show(requireContext(),
                null,
                getString(R.string.savingReferencePoint), true, false)

        // The dialog is dismissed before the result is handled. A duplicate gets its own alert,
        // while any other failure only shows a toast.
        getViewModel().storePoiAsync().then {
            dialog?.dismiss()
            when (it) {
                is StorePoiResult.Success -> finishSuccessfully(it.poi)
                is StorePoiResult.Duplicate -> showDuplicateError()
                is StorePoiResult.Error -> Toast.makeText(requireActivity(), R.string.referencePointNotSaved, Toast.LENGTH_SHORT).show()
            }

        }
    }

    private fun showDuplicateError() {
        requireActivity().alert(DuplicateErrorBuilder).show()


    }

    /**
     * The result extra keys match NewPoiActivity's REFERENCE_POINT and GEOFENCE_GROUP constants.
     */
    private fun finishSuccessfully(refPoint: Poi) {
        val vm: NewPoiViewModel = getViewModel()
        dismiss()
        Toast.makeText(requireActivity(), R.string.referencePointSaved, Toast.LENGTH_SHORT).show()
        requireActivity().setResult(Activity.RESULT_OK,
                Intent().putExtra("reference_point", refPoint).putExtra("geofence_group", vm.poiGroup))

        requireActivity().finish()
    }

    /**
     * Each result updates the view model first and then the view, so a save made afterwards uses
     * the picked value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PICK_CONTACT_REQUEST -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val contactInfo = ContactInfo.getContactInfo(requireContext(), data)
                    // Joins the non-empty parts of the contact. First name F, last name L and
                    // phone P give "F: L - P"; F and P alone give "F: P"; P alone gives "P".
                    val (firstName, lastName, phoneNumber) = contactInfo
                    val contact = StringBuilder()
                    if (firstName.isNotEmpty()) {
                        contact.append(firstName)
                        if (lastName.isNotEmpty() || phoneNumber.isNotEmpty()) {
                            contact.append(": ")
                        }
                    }
                    if (lastName.isNotEmpty()) {
                        contact.append(lastName)
                        if (phoneNumber.isNotEmpty()) {
                            contact.append(" - ")
                        }
                    }
                    if (phoneNumber.isNotEmpty()) {
                        contact.append(phoneNumber)
                    }

                    getViewModel().contact = contact.toString()
                    requireView().findViewById<TextInputEditText>(R.id.edtRefPointContact)
                            .setText(contact.toString())
                }
            }

            SELECT_POI_GROUP -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing group extra reaches updateGeofenceGroup as null, which keeps the
                    // current group.
                    val geofenceGroup = data.getParcelableExtra<PoiGroup?>("extra_poi_group")
                    updateGeofenceGroup(geofenceGroup)
                }
            }

            else -> {
                // Picked image paths are turned into file URIs, added to the view model's set, and
                // the pager is rebound.
                if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                    val selectedImages = ImagePicker.getImages(data)
                    val poiImages = selectedImages.map {
                        PoiImage(
                                uri = Uri.fromFile(File(it.path)).toString()
                        )
                    }

                    Log.v("Picked images $poiImages")
                    getViewModel().images.addAll(poiImages)
                    bindImages()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun pickImage() {
        ImagePicker
                .create(this@SavePoiFragment)
                .theme(R.style.BlueTheme)
                .start()
    }

    /**
     * Reloads the pager from the view model and recomputes the arrows for the current page.
     */
    private fun bindImages() {
        val vm = getViewModel()
        imagesAdapter.setData(vm.images)
        val photosCount: Int = imagesAdapter.getItemCount()
        updatePrevNextIndicators(photosCount, requireView().findViewById<ViewPager2>(R.id.poiImages).getCurrentItem())
    }

    private fun pickContact() {
        startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT_REQUEST)
    }

    /**
     * The contact picker opens only if the first result for the contacts request is a grant.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            PERMISSIONS_REQUEST_READ_CONTACTS -> {
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    pickContact()
                }
            }
        }
    }
}
