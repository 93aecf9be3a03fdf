/*
 * End-to-end tests of the jobs screens against AppTest's fake server, each starting with logIn().
 * createJob drives NewJobActivity, including the required "Reference" custom field from the job
 * schema. markDone picks "Done" on a JobActivity and waits for it to finish. download fetches job
 * statuses and then jobs through the repositories inside offMain. Repository and DAO reads are
 * also wrapped in offMain, while the screens are driven on the test thread. Uploads run through
 * runUploadsUntil, after which server.rows shows what reached the server. The later tests chain
 * these steps: download, open a job, return a filled form to its screen, mark it done, upload, and
 * compare the server rows with the stored job.
 */
package info.obvobex.lib.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.JobStatusesRepository
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.db.toInt
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.models.toJob
import com.obvobex.info.androidtracker.offMain
import com.obvobex.info.androidtracker.runUploadsUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import kotlin.math.PI
import info.obvobex.lib.pois.models.Poi as LibPoi

class JobsActivityTest : AppTest() {

    /** The bottom sheet's "new job": the job typed in and saved, with the custom field the schema requires. */
    private fun createJob(objective: String) {
        // setup() takes the activity through create, start and resume, so its views and schema
        // loading are live.
        val activity = Robolectric.buildActivity(NewJobActivity::class.java, Intent(app, NewJobActivity::class.java)).setup().get()
        activity.findViewById<EditText>(R.id.edtObjective).setText(objective)
        // The custom fields appear in customFieldsLayout only once the schema is loaded.
        // getChildAt returns null while the layout is empty, and the nullable cast passes that
        // null on so waitFor keeps polling.
        val reference = waitFor { activity.findViewById<LinearLayout>(R.id.customFieldsLayout).getChildAt(0) as EditText? }
        assertEquals("Reference", reference.hint) // the schema's title
        activity.findViewById<View>(R.id.btnSave).performClick()
        assertNotNull(reference.error) // refused while the required field is empty
        reference.setText("PO-9")
        activity.findViewById<View>(R.id.btnSave).performClick()
        // takeIf turns false into null, so waitFor keeps polling until the second save finishes
        // the activity.
        waitFor { activity.isFinishing.takeIf { it } }
    }

    /** "Done" picked on the job's screen and the change made, as the user does. */
    private fun markDone(detail: JobActivity) {
        val spinner = detail.findViewById<Spinner>(R.id.spnJobStatus)
        // The "Done" position is found by the spinner item's text. first() throws if no such item
        // exists, which fails the test early.
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "Done" })
        detail.findViewById<View>(R.id.btnChangeStatus).performClick()
        waitFor { detail.isFinishing.takeIf { it } }
    }

    /** The statuses, then my jobs, as the app's download stores them. */
    private fun download() = offMain {
        // runBlocking runs the suspend fetches to completion on offMain's thread. The statuses are
        // stored before the jobs are fetched.
        runBlocking {
            (app.jobStatusesRepository as JobStatusesRepository).fetchJobsStatutes(app)
            app.appJobsRepository.fetchJobs()
        }
    }

    @Test
    fun aNewJobIsListedForTodayAndOpensItsDetail() {
        logIn()
        createJob("Fix the gate")
        val jobs = Robolectric.buildActivity(JobsActivity::class.java, JobsActivity.intent(app, JobsActivity.JobsTab.Today)).setup().get()
        val list = jobs.findViewById<RecyclerView>(R.id.jobsRecyclerView)
        val row = waitFor {
            // Each poll measures and lays out the list by hand, so rows bound since the last poll
            // become child views that can be searched.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.txtJobObjective).text.toString() == "Fix the gate" }
        }
        row.performClick()

        // The detail screen is built from the Intent the row click started, as returned by
        // nextActivity().
        val detail = Robolectric.buildActivity(JobActivity::class.java, nextActivity()).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.txtJobObjective).text.takeIf { it == "Fix the gate" } }
    }

    @Test
    fun aNewJobIsUploadedToTheServerWithItsCustomField() {
        logIn()
        createJob("Paint the fence")
        // The condition holds at once, so the uploads run without waiting on any server state.
        // single() below then fails if the job was sent zero times or more than once.
        runUploadsUntil { true }
        val sent = server.rows("jobs").asJsonArray.map { it.asJsonObject }.single { it["objective"].asString == "Paint the fence" }
        // The custom field travels inside a "custom_fields" object, keyed by the field name
        // "reference".
        assertEquals("PO-9", sent["custom_fields"].asJsonObject["reference"].asString)
        // the stored job now carries the id the server gave it
        assertEquals("Paint the fence", offMain { app.appJobsRepository.getJobByServerId(sent["id"].asLong) }?.objective)
    }

    @Test
    fun aJobShowsItsCustomFieldsUnderTheirTitlesAndOnceDoneShowsAsCompleted() {
        logIn()
        download()
        // Server id 101 is a job from the fake server's download, whose Reference field reads
        // PO-1001 as the assertions below show.
        val job = offMain { app.appJobsRepository.getJobByServerId(101) }!!
        val detail = Robolectric.buildActivity(JobActivity::class.java, JobActivity.intent(app, job)).setup().get()
        val field = waitFor { detail.findViewById<LinearLayout>(R.id.customFieldsLayout).getChildAt(0) }
        assertEquals("Reference", field.findViewById<TextView>(R.id.txtExtraTitle).text)
        assertEquals("PO-1001", field.findViewById<TextView>(R.id.txtExtraValue).text)

        markDone(detail)
        // The job is read again after the status change and handed over through EXTRA_JOB, so the
        // closed screen shows the updated job.
        val closed = Robolectric.buildActivity(ClosedJobActivity::class.java, Intent(app, ClosedJobActivity::class.java)
            .putExtra(ClosedJobActivity.EXTRA_JOB, offMain { app.appJobsRepository.getJobByServerId(101) })).setup().get()
        // Only the start of the text is compared, against the completed_f string, because the date
        // after it varies.
        waitFor { closed.findViewById<TextView>(R.id.txtJobCompletedDate).text.takeIf { it.startsWith(app.getString(R.string.completed_f)) } }

        // the change reaches the server, and the next download reads the job back with its status date
        runUploadsUntil { server.rows("jobs").asJsonArray.any { it.asJsonObject["id"].asLong == 101L && it.asJsonObject["status"].asInt == 1 } }
        download()
        assertNotNull(offMain { app.appJobsRepository.getJobByServerId(101) }!!.lastStatusChangeDate)
    }

    @Test
    fun aFormFilledBeforeTheScreenIsRecreatedStillGoesWithTheStatusChange() {
        logIn()
        download()
        // The fetched forms are stored so the job screen can list them in formsLayout.
        offMain { runBlocking { app.formsRepository.updateForms(app.api.apiFormsRepository.fetchForms(0L).data, 0) } }
        val job = offMain { app.appJobsRepository.getJobByServerId(101) }!!
        val screen = Robolectric.buildActivity(JobActivity::class.java, JobActivity.intent(app, job)).setup()
        waitFor { screen.get().findViewById<LinearLayout>(R.id.formsLayout).getChildAt(0) }.performClick()
        // receiveResult plays back a RESULT_OK from the form screen, with the same extras
        // FormActivity2 puts in its result: id, name, timestamp and extra_responses.
        shadowOf(screen.get()).receiveResult(nextActivity(), Activity.RESULT_OK, Intent().putExtra("id", 1L).putExtra("name", "Delivery report")
            .putExtra("timestamp", System.currentTimeMillis()).putExtra("extra_responses", """{"responseStack":[{"id":11,"type":"text","response":"Ana"}]}"""))
        // formResults is a private field read by reflection. Its first entry is waited for before
        // the recreate, so the result is already stored when the screen is rebuilt.
        waitFor { ReflectionHelpers.getField<List<*>>(screen.get(), "formResults").firstOrNull() } // stored off the main thread
        screen.recreate() // turned, say
        markDone(screen.get())
        // Exactly one FORM_FILLED event named after the form must exist. single() fails both when
        // the result was lost with the recreate and when it was recorded twice.
        offMain { app.trackerDB.historyEventRepository.allTrackerEvents() }
            .single { it.type == TrackerEvent.Type.FORM_FILLED && it.extras == "Delivery report" }
    }

    @Test
    fun aJobAtANewPoiWaitsForThePoiThenReachesTheServerWithThePoisIdAndItsFilledForm() {
        logIn()
        download()
        // Only the "Vehicle check" form is kept, and it goes with the new job below.
        val forms = offMain { runBlocking { app.formsRepository.updateForms(app.api.apiFormsRepository.fetchForms(0L).data, 0) }
            app.formsDB.retrieveSimplifiedFormsSummary().filter { it.title == "Vehicle check" } }
        // stored as the editor stores a POI, here without a group: it is not uploaded yet
        val poi = LibPoi(-1L, null, "Kiosk", 40.43, -3.69, 20.0, true, null, null, "", PI * 400, null, null, true, emptyMap())
        // storePoi returns the POI's local id, which is used to tie the job to the POI before the
        // POI has a server id.
        val poiLocalId = runBlocking { app.libraryPoiRepository.storePoi(poi) }
        // The job is created directly through the repository with the stored POI copy and the
        // chosen forms wrapped in a MutableLiveData.
        offMain { runBlocking { app.jobsRepository.createJob(null, emptyList(), "Stock the kiosk", null, null, null, null, null,
            org.joda.time.LocalDate.now(), null, null, poi.copy(localId = poiLocalId), MutableLiveData(ArrayList(forms)), null, 0, null, null) } }
        // The job is read from the DAO rather than the repository so that its localPoiId and
        // localId can be checked.
        val job = offMain { AppDB.getInstance(app).jobsDao().all.single { it.objective == "Stock the kiosk" } }
        assertEquals(poiLocalId, job.localPoiId)

        // the job's form filled and the job done on its screen
        val detail = Robolectric.buildActivity(JobActivity::class.java, JobActivity.intent(app, job.toJob())).setup().get()
        waitFor { detail.findViewById<LinearLayout>(R.id.formsLayout).getChildAt(0) }.performClick()
        shadowOf(detail).receiveResult(nextActivity(), Activity.RESULT_OK, Intent().putExtra("id", 2L).putExtra("name", "Vehicle check")
            .putExtra("timestamp", System.currentTimeMillis()).putExtra("extra_responses", """{"responseStack":[{"id":21,"type":"number","response":"1200"}]}"""))
        waitFor { ReflectionHelpers.getField<List<*>>(detail, "formResults").firstOrNull() } // stored off the main thread
        markDone(detail)

        runUploadsUntil { true } // the POI has no server id: neither the job nor its form goes
        assertEquals(0, server.rows("jobs").asJsonArray.count { it.asJsonObject["objective"].asString == "Stock the kiosk" })
        assertEquals(0, server.rows("form_responses").asJsonArray.size())

        runBlocking { app.libraryPoiRepository.storePoi(poi.copy(localId = poiLocalId, serverGroupId = 1)) } // given a group in the editor
        // Waits until the form response has reached the server, after which the job row and the
        // POI's server id are checked.
        runUploadsUntil { server.rows("form_responses").asJsonArray.size() > 0 }
        val poiServerId = runBlocking { app.libraryPoiRepository.getPoi(poiLocalId, null) }!!.serverId
        val sent = server.rows("jobs").asJsonArray.map { it.asJsonObject }.single { it["objective"].asString == "Stock the kiosk" }
        // The job goes up with the POI's new server id, not its local one.
        assertEquals(poiServerId, sent["poi_id"].asLong)
        // The form response points at the job by the id the server gave the job.
        assertEquals(sent["id"], server.rows("form_responses").asJsonArray.single().asJsonObject["job_id"])
        val stored = offMain { AppDB.getInstance(app).jobsDao().getJobByLocalId(job.localId) }!!
        assertEquals(poiServerId, stored.poiId)
        // The job's tracker event must end with status OK, compared through toInt.
        assertEquals(RetryState.Status.OK.toInt(), offMain { app.trackerDB.historyEventRepository.allTrackerEvents() }.single { it.id == stored.trackerEventId }.status)
    }
}
