/*
 * Lets the user pick a POI group from a searchable list and returns it to the calling activity, or
 * create a new group first. At creation a main-thread coroutine loads the app's groups into the
 * adapter, and the toolbar search box filters that adapter as the text changes. Tapping a group,
 * or finishing creation, puts the group under EXTRA_POI_GROUP in a RESULT_OK intent and finishes
 * the activity. New groups come from a dialog with a name field and a color picker. Its OK handler
 * rejects duplicate or empty names, and then createPoiGroup records a history event, stores the
 * group and starts the location sender.
 */
package com.obvobex.info.androidtracker

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.adapters.ColorPickerAdapter
import com.obvobex.info.androidtracker.adapters.GeofenceGroupListAdapter
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.tracking.LocationSenderDriver

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.alert

class SearchPoiGroupActivity : AppCompatActivity(), GeofenceGroupListAdapter.PoiGroupAdapterOnClickListener {

    /**
     * Kept as a field so that both createPoiGroup's finally block and onDestroy can dismiss it.
     */
    private var dialog: ProgressDialog? = null

    lateinit var mAdapter: GeofenceGroupListAdapter

    /**
     * The group the caller passed under EXTRA_POI_GROUP, or null when there was none; it is handed
     * to the adapter unchanged.
     */
    private var selectedGroup: PoiGroup? = null

    /**
     * Both scopes run on the main thread, so their coroutines may touch views directly; onDestroy
     * cancels them.
     */
    private val groupFetchScope = MainScope()
    val createPoiGroupScope = MainScope()

    companion object {
        // One key serves both for reading the caller's group and for returning the chosen or
        // created one.
        const val EXTRA_POI_GROUP = "extra_poi_group"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLogoutReceiver()

        setContentView(R.layout.activity_search_poi_group)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        intent.extras?.run {
            if (containsKey(EXTRA_POI_GROUP)) {
                selectedGroup = getParcelable(EXTRA_POI_GROUP)
            }
        }

        mAdapter = GeofenceGroupListAdapter(this, selectedGroup)

        // This runs while onCreate continues, so the adapter starts empty and is filled once the
        // repository returns.
        groupFetchScope.launch {
            val poiGroupRepository = PoiModule(this@SearchPoiGroupActivity).poiGroupRepository
            val allPoiGroups = poiGroupRepository.getAppPoiGroups()
            mAdapter.setPoiGroups(allPoiGroups)
        }

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    /**
     * Cancelling stops pending fetches and name checks from resuming into views, and the progress
     * dialog is dismissed along with the activity.
     */
    override fun onDestroy() {
        groupFetchScope.cancel()
        createPoiGroupScope.cancel()
        dialog?.dismiss()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(com.obvobex.info.androidtracker.R.menu.select_poi_group, menu)
        val sv = menu?.findItem(com.obvobex.info.androidtracker.R.id.action_search)?.actionView as SearchView?
        sv?.run {
            val textChangeListener = object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submitting only collapses the search view, because filtering already happens
                    // on every keystroke.
                    sv.isIconified = true
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every change, including clearing the text, re-filters with the raw query,
                    // which may be null.
                    mAdapter.filter(newText)
                    return true
                }
            }
            sv.setOnQueryTextListener(textChangeListener)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {

            android.R.id.home -> {
                onBackPressed()
                return true
            }

            // Without the preference flag only a toast is shown. In both cases the item then falls
            // through to the superclass result.
            R.id.action_new_poi_group -> {

                if ((application as TrackerApp).getPrefs().geofenceGroupsPermission) {
                    showNewGroupDialog()
                } else {
                    Toast.makeText(this, R.string.no_poi_groups_permission, Toast.LENGTH_LONG).show()
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPoiGroupClicked(poiGroup: PoiGroup) {
        finishAndReturnGroup(poiGroup)
    }

    /**
     * Serves both for picking an existing group and for returning a newly created one.
     */
    private fun finishAndReturnGroup(poiGroup: PoiGroup) {

        val returnIntent = Intent()
        returnIntent.putExtra(EXTRA_POI_GROUP, poiGroup)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    private fun showNewGroupDialog() {

        val colors = resources.getIntArray(R.array.geofence_groups_colors)

        val inflater = View.inflate(this, R.layout.create_geofence_group, null)
        val edtName = inflater.findViewById<View>(R.id.edtName) as EditText
        val btnColor = inflater.findViewById<View>(R.id.btnColor) as Button
        val imgColor = inflater.findViewById<View>(R.id.imgColor) as ImageView

        // The color picker and the OK handler share this through the closure. It assumes the color
        // array is not empty.
        var selectedColor = colors[0]

        val builder = alert {

            titleResource = R.string.create_geofence_group
            customView = inflater
            negativeButton(android.R.string.cancel) {}
        }

        imgColor.setColorFilter(selectedColor)

        // The button and the swatch share this listener, and each tap inflates a fresh grid
        // dialog.
        val onColorSelect = View.OnClickListener {

            val dialogView = View.inflate(this@SearchPoiGroupActivity, R.layout.change_color_dialog, null)
            val di2 = alert {
                titleResource = R.string.select_color
                customView = dialogView
            }.show()
            val gridView = dialogView.findViewById<View>(R.id.gridView) as GridView
            // Masking drops the alpha byte, so the adapter gets a six-digit RGB string; for
            // example, opaque blue 0xFF0000FF becomes "#0000FF".
            val hexColor = String.format("#%06X", 0xFFFFFF and selectedColor)

            gridView.adapter = ColorPickerAdapter(this@SearchPoiGroupActivity, colors, hexColor)
            gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->

                selectedColor = gridView.adapter.getItem(position) as Int
                imgColor.setColorFilter(selectedColor)

                di2.dismiss()
            }
        }
        btnColor.setOnClickListener(onColorSelect)
        imgColor.setOnClickListener(onColorSelect)

        builder.positiveButton(R.string.ok) {}
        val di = builder.build() as AlertDialog
        // Replacing the positive button's listener after show bypasses the dialog's automatic
        // dismiss, so the dialog stays open when validation fails.
        di.setOnShowListener {
            di.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { okButton ->

            // Disabled while the name is checked, so a second tap cannot create the group twice.
            okButton.isEnabled = false
            edtName.error = null
            val name = edtName.text.toString().trim()

            createPoiGroupScope.launch {
                val poiGroupRepository = PoiModule(this@SearchPoiGroupActivity).poiGroupRepository
                // Names are compared after trimming both sides and ignoring case, so " Home"
                // clashes with a stored "home". A clash re-enables OK and keeps the dialog open.
                val poiGroups = poiGroupRepository.getAppPoiGroups()
                for (group in poiGroups) {
                    if (group.name.trim().equals(name, ignoreCase = true)) {
                        edtName.error = getString(R.string.duplicated_name)
                        okButton.isEnabled = true
                        return@launch
                    }
                }

                // This is checked only after the duplicate scan, and a blank name also leaves the
                // dialog open.
                if (name.isEmpty()) {

                    Toast.makeText(this@SearchPoiGroupActivity, R.string.write_a_name, Toast.LENGTH_LONG).show()
                    okButton.isEnabled = true

                } else {

                    // The dialog closes before creation so that the progress dialog shows on its
                    // own.
                    di.dismiss()
                    val hexColor = String.format("#%06X", 0xFFFFFF and selectedColor)
                    createPoiGroup(name, hexColor)
                }
            }
        }
        }

        di.show()
    }

    /**
     * Called from the OK coroutine on the main thread. The progress dialog is indeterminate and
     * cannot be cancelled, so the user cannot dismiss it mid-write.
     */
    suspend fun createPoiGroup(name: String, colorStr: String) {

        dialog = ProgressDialog.show(this, null, getString(R.string.creating_geofence_group), true, false)

        val poiGroup = try { withContext(context = Dispatchers.IO) {

            val trackerEvent = TrackerEvent(TrackerEvent.Type.NEW_GEOFENCE_GROUP, name)
            val trackerDatabase = this@SearchPoiGroupActivity.trackerDB
            val historyEventRepository = trackerDatabase.historyEventRepository
            // The value returned here is passed as eventId, which ties the stored group to this
            // history entry.
            val event = historyEventRepository.addEvent(trackerEvent)

            val newPoiGroup = PoiGroup(serverId = null, name = name, color = colorStr)
            val poiGroupRepository = PoiModule(this@SearchPoiGroupActivity).poiGroupRepository
            // The group is stored without a serverId, and the id the repository returns is copied
            // into the result as localId.
            val groupId = poiGroupRepository.insertOrUpdatePoiGroup(poiGroup = newPoiGroup, eventId = event)
            LocationSenderDriver.startService(this@SearchPoiGroupActivity)
            return@withContext newPoiGroup.copy(localId = groupId)
        } } finally {
            dialog?.dismiss()
        }
        finishAndReturnGroup(poiGroup = poiGroup)
    }
}
