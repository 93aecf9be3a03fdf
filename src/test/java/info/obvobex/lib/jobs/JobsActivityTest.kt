package info.obvobex.lib.jobs

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.offMain
import com.obvobex.info.androidtracker.runUploadsUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class JobsActivityTest : AppTest() {

    /** The bottom sheet's "new job": the job typed in and saved. */
    private fun createJob(objective: String) {
        val activity = Robolectric.buildActivity(NewJobActivity::class.java, Intent(app, NewJobActivity::class.java)).setup().get()
        activity.findViewById<EditText>(R.id.edtObjective).setText(objective)
        activity.findViewById<android.view.View>(R.id.btnSave).performClick()
        waitFor { activity.isFinishing.takeIf { it } }
    }

    @Test
    fun aNewJobIsListedForTodayAndOpensItsDetail() {
        logIn()
        createJob("Fix the gate")
        val jobs = Robolectric.buildActivity(JobsActivity::class.java, JobsActivity.intent(app, JobsActivity.JobsTab.Today)).setup().get()
        val list = jobs.findViewById<RecyclerView>(R.id.jobsRecyclerView)
        val row = waitFor {
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.txtJobObjective).text.toString() == "Fix the gate" }
        }
        row.performClick()

        val detail = Robolectric.buildActivity(JobActivity::class.java, nextActivity()).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.txtJobObjective).text.takeIf { it == "Fix the gate" } }
    }

    @Test
    fun aNewJobIsUploadedToTheServer() {
        logIn()
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret") // as the login screen stores them
        createJob("Paint the fence")
        runUploadsUntil { true }
        val sent = server.rows("jobs").asJsonArray.map { it.asJsonObject }.single { it["objective"].asString == "Paint the fence" }
        // the stored job now carries the id the server gave it
        assertEquals("Paint the fence", offMain { app.appJobsRepository.getJobByServerId(sent["id"].asLong) }?.objective)
    }
}
