/*
 * Shows a searchable list of forms split into available and not-available groups, starting from
 * lists passed in intent extras, and opens a chosen form in FormActivity2. onCreate builds the
 * forms repository, reads the extras and calls populate, which wires the adapter, the text filter
 * and the swipe refresh. A refresh fetches forms on networkFormsScope, splits them again by POI
 * and then replaces three things together: the adapter items, the unfilteredForms pair and the
 * FormFilter. Clicking an available form that is not completed asks the view model for its
 * definition and starts the form. A RESULT_OK reply carrying data is passed back to this
 * activity's caller.
 */
package com.obvobex.info.androidtracker

import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Filter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.obvobex.info.androidtracker.adapters.FormListRecyclerViewAdapter
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.DbFormsRepository
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.new_event.containsPoiOrPoiGroup
import com.obvobex.info.androidtracker.new_event.hasPoiOrPoiGroup
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.formslib.wizard.FormActivity2
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FormsListActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_AVAILABLE_FORMS = "extra_available_forms"
        const val EXTRA_NOT_AVAILABLE_FORMS = "extra_not_available_forms"
        const val EXTRA_COMPLETED_FORMS = "extra_completed_forms"
        const val EXTRA_POI = "extra_poi"
        const val EXTRA_POI_GROUP = "extra_poi_group"
        const val EXTRA_LOCATION = "extra_location"
        /**
         * Request code that onActivityResult checks, so only replies from forms started by
         * launchForm are forwarded.
         */
        private const val REQUEST_FORM = 1
    }

    private lateinit var adapter: FormListRecyclerViewAdapter
    private var mLocation: Location? = null
    /**
     * Coroutines launched here start on the main thread, so they can touch views after their IO
     * work. The scope is cancelled in onDestroy so a late refresh does not update a destroyed
     * activity.
     */
    private val networkFormsScope = MainScope()
    lateinit var dbFormsRepo: DbFormsRepository
    private lateinit var filter: FormFilter
    /**
     * Holds the latest full lists. Clearing the search field restores them, and each refresh
     * replaces them.
     */
    private lateinit var unfilteredForms: Pair<ArrayList<FormSummaryDAO>, ArrayList<FormSummaryDAO>>
    /**
     * This is only assigned when extras are present, and launchForm depends on it.
     */
    private lateinit var viewModel: FormListViewModel

    override fun onDestroy() {
        // The scope is cancelled before super.onDestroy, which stops any pending refresh first.
        networkFormsScope.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_forms_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val app = application as TrackerApp
        // The repository combines the forms database, the pending-form DAO, the download
        // preferences and the API forms repository. Refreshes use it to store fetched forms and
        // read them back.
        dbFormsRepo = DbFormsRepository(
            this.formsDB,
            AppDB.getInstance(app).pendingFormDao(),
            DownloadPrefsRepository.fromContext(this),
            app.api.apiFormsRepository
        )

        val intent = intent.extras
        // Without extras there is nothing to show, so the activity finishes straight away and
        // populate is never called.
        if (intent != null) {
            // A missing available or not-available extra becomes an empty list rather than null.
            val availableForms =
                intent[EXTRA_AVAILABLE_FORMS] as ArrayList<FormSummaryDAO>? ?: arrayListOf()
            val notAvailableForms =
                intent[EXTRA_NOT_AVAILABLE_FORMS] as ArrayList<FormSummaryDAO>? ?: arrayListOf()
            @Suppress("UNCHECKED_CAST")
            val completedForms =
                intent[EXTRA_COMPLETED_FORMS] as ArrayList<Triple<Long, Long, String>>
            // POI and group may each be null. Both are kept in the refresh listener and used to
            // split refreshed forms.
            val poi = intent.getParcelable<Poi>(EXTRA_POI)
            val poiGroup = intent.getParcelable<PoiGroup>(EXTRA_POI_GROUP)
            mLocation = intent.getParcelable(EXTRA_LOCATION)
            populate(
                availableForms, notAvailableForms, completedForms, poi, poiGroup
            )
            viewModel = setUpViewModel()
        } else {
            finish()
        }
    }

    private fun setUpViewModel(): FormListViewModel {
        val app = application as TrackerApp
        // ViewModelProvider scoped to this activity returns the same FormListViewModel instance
        // across configuration changes. The factory gives it the application.
        return ViewModelProvider(this, ViewModelFactory(app))[FormListViewModel::class.java]

    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            // The toolbar's up arrow behaves like the back button.
            item.itemId == android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun populate(
        availableForms: ArrayList<FormSummaryDAO>,
        notAvailableForms: ArrayList<FormSummaryDAO>,
        completedForms: ArrayList<Triple<Long, Long, String>>,
        poi: Poi?,
        poiGroup: PoiGroup?
    ) {
        // The filter keeps the lists passed here, or the refreshed ones later, and searches them,
        // not what the adapter shows at the moment.
        filter = FormFilter(availableForms, notAvailableForms)
        unfilteredForms = Pair(availableForms, notAvailableForms)
        // The completed-forms list goes to the adapter, which reports isCompleted in the click
        // callback. Completed forms show a snackbar, and all others are launched.
        adapter = FormListRecyclerViewAdapter(this, availableForms, notAvailableForms, completedForms).apply {
            setItemClickListener(object : FormListRecyclerViewAdapter.FormItemClickListener {
                override fun onAvailableFormClick(form: FormSummaryDAO, isCompleted: Boolean) {
                    if (isCompleted) {
                        val htmlString = "<b>${form.title}</b> ${getString(R.string.form_already_completed)}"
                        // API 24 and later need an explicit mode flag for fromHtml. Older versions
                        // use the one-argument form, which is deprecated.
                        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
                        } else {
                            @Suppress("DEPRECATION")
                            Html.fromHtml(htmlString)
                        }
                        Snackbar.make(findViewById(R.id.listView), html, Snackbar.LENGTH_LONG).show()
                    } else {
                        launchForm(form)
                    }
                }
            })
        }
        findViewById<RecyclerView>(R.id.listView).adapter = adapter
        findViewById<RecyclerView>(R.id.listView).layoutManager = LinearLayoutManager(this)
        findViewById<EditText>(R.id.edtFilterInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty or blank query skips the Filter and puts back the latest unfiltered
                // lists, hiding the "no forms" text directly, since publishResults is not
                // reached on this path.
                val query = s.toString().trim()
                // The query is trimmed before the check, so "  ab " filters on "ab" and "   "
                // counts as empty.
                if (query.isNotEmpty()) {
                    filter.filter(query)
                } else {
                    adapter.setItems(
                        unfilteredForms.first, unfilteredForms.second
                    )
                    findViewById<TextView>(R.id.txtNoFormsFound).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Sets the colour of the refresh spinner.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                this,
                R.color.theme_blue
            )
        )
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Every refresh uses the POI and group read in onCreate.
            loadFormsFromNetwork(poi, poiGroup)
        }
    }

    private fun loadFormsFromNetwork(poi: Poi?, poiGroup: PoiGroup?) {
        networkFormsScope.launch {
            val forms = withContext(Dispatchers.IO) {
                val app = application as TrackerApp
                // Current time in seconds, passed to updateForms together with the fetched data.
                val now = System.currentTimeMillis() / 1000
                val response = app.api.apiFormsRepository.fetchForms(0L)
                // If the fetch fails the database is left unchanged, and the lists below are
                // rebuilt from the forms it already holds.
                if (response.success) {
                    dbFormsRepo.updateForms(response.data, now)
                }


                val availableForms = arrayListOf<FormSummaryDAO>()
                val notAvailableForms = arrayListOf<FormSummaryDAO>()
                // Forms bound to a POI or group other than the current one are not available here
                dbFormsRepo.getFormSummariesFromDb().forEach {
                    // A form tied to some POI or group that does not include the current one goes
                    // to not available. A form with no POI or group binding is always available.
                    if (it.hasPoiOrPoiGroup() && !it.containsPoiOrPoiGroup(poi, poiGroup)) {
                        notAvailableForms.add(it)
                    } else {
                        availableForms.add(it)
                    }
                }
                Pair(availableForms, notAvailableForms)
            }
            // This runs back on the main thread. The filter and unfilteredForms are replaced
            // alongside the adapter, so later searches use the refreshed lists. Any text already
            // in the search field is not reapplied until it changes.
            adapter.setItems(forms.first, forms.second)
            unfilteredForms = forms
            filter = FormFilter(forms.first, forms.second)
            // Stops the spinner that the swipe started.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    /**
     * Inner class, so publishResults can reach the activity's adapter and views.
     */
    inner class FormFilter(
        private val availableForms: ArrayList<FormSummaryDAO>,
        private val notAvailableForms: ArrayList<FormSummaryDAO>
    ) : Filter() {
        /**
         * Android's Filter calls this off the main thread. A form matches if its lowercased title
         * contains the lowercased query or if its id's decimal text contains it. For example, "12"
         * matches id 4123 and also the title "Form 12".
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString().lowercase(Locale.getDefault())
            return FilterResults().apply {
                val filteredAvailableList = availableForms.filter {
                    it.title.lowercase(Locale.getDefault()).contains(
                        query
                    ) || it.id.toString().contains(query)
                }
                val filteredNotAvailableList = notAvailableForms.filter {
                    it.title.lowercase(Locale.getDefault()).contains(
                        query
                    ) || it.id.toString().contains(query)
                }
                // The total across both lists, which publishResults uses to decide whether to show
                // the no-forms text.
                count = filteredAvailableList.size + filteredNotAvailableList.size
                values = Pair<List<FormSummaryDAO>, List<FormSummaryDAO>>(
                    filteredAvailableList, filteredNotAvailableList
                )
            }
        }

        /**
         * Filter calls this on the main thread with the result of performFiltering.
         */
        override fun publishResults(
            constraint: CharSequence, results: FilterResults
        ) {

            val filtered =
                results.values as Pair<List<FormSummaryDAO>, List<FormSummaryDAO>>
            adapter.setItems(
                filtered.first as ArrayList<FormSummaryDAO>,
                filtered.second as ArrayList<FormSummaryDAO>
            )

            // The no-forms text appears only when neither list has a match.
            if (results.count == 0) {
                findViewById<TextView>(R.id.txtNoFormsFound).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.txtNoFormsFound).visibility = View.GONE
            }
        }
    }

    private fun launchForm(form: FormSummaryDAO) {
        // The callback receives the form definition and an optional initial response. A null
        // definition shows an error toast instead of opening the form.
        viewModel.loadSingleForm(form) { formDef, initialResponse ->
            if (formDef != null) {
                val intent = FormActivity2.intent(
                    this,
                    formDef,
                    location = mLocation,
                    externalJobContacts = initialResponse?.run { ArrayList(this) }
                )
                startActivityForResult(intent, REQUEST_FORM)
            } else {
                Toast.makeText(
                    this,
                    R.string.error_loading_form,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful reply with data is forwarded, and then this activity finishes too.
        // Cancelled or empty replies leave the list open.
        if (requestCode == REQUEST_FORM && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
