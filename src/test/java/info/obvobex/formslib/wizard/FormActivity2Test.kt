/*
 * Runs FormActivity2 under Robolectric on a two-page form. Page 0 holds a required text question
 * and page 1 a choice between "ok" and "failed". start() launches the activity through
 * FormActivity2.intent with a fixed location. input() finds the input view of the question
 * currently shown, and click() presses a button by id. One test moves forward and back to check
 * that answers are kept per page. It then finishes and reads the result Intent, whose
 * extra_responses JSON holds a responseStack in question order plus the location. The other test
 * checks that an empty required answer keeps the user on the first page.
 */
package info.obvobex.formslib.wizard

import android.app.Activity
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import info.obvobex.formslib.R
import info.obvobex.formslib.models.FormDef
import info.obvobex.formslib.models.Question
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FormActivity2Test {

    private val form = FormDef(
        7, "Visit", listOf(
            Question(1, "text", "Remarks", required = true, page = 0),
            Question(2, "choice", "Outcome", page = 1, options = listOf("ok", "failed"))
        )
    )

    private fun start(): FormActivity2 {
        val location = Location("gps").apply { latitude = 1.5; longitude = 2.5 }
        val intent = FormActivity2.intent(RuntimeEnvironment.getApplication(), form, location = location)
        return Robolectric.buildActivity(FormActivity2::class.java, intent).setup().get()
    }

    /**
     * The input is the second child of the first question row, so on each page this returns that
     * page's only question, first an EditText and then a RadioGroup.
     */
    private fun FormActivity2.input(): View =
        (findViewById<ViewGroup>(R.id.lib_forms_questions).getChildAt(0) as ViewGroup).getChildAt(1)

    private fun FormActivity2.click(id: Int) = findViewById<Button>(id).performClick()

    @Test
    fun keepsAnswersPerPageAndReturnsThem() {
        val activity = start()
        (activity.input() as EditText).setText("all good")
        activity.click(R.id.lib_forms_btnNext)
        ((activity.input() as RadioGroup).getChildAt(1) as RadioButton).isChecked = true
        activity.click(R.id.lib_forms_btnPrevious)
        assertEquals("all good", (activity.input() as EditText).text.toString())
        activity.click(R.id.lib_forms_btnNext)
        assertTrue(((activity.input() as RadioGroup).getChildAt(1) as RadioButton).isChecked)
        // Next on the last page finishes the activity and sets the result read below.
        activity.click(R.id.lib_forms_btnNext)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(7L, result.getLongExtra("id", 0))
        assertEquals("Visit", result.getStringExtra("name"))
        assertTrue(result.getLongExtra("timestamp", 0) > 0)
        val response = JSONObject(result.getStringExtra("extra_responses")!!)
        val stack = response.getJSONArray("responseStack")
        assertEquals(2, stack.length())
        assertEquals("all good", stack.getJSONObject(0).getString("response"))
        // The second stack entry carries question id 2, and "failed" is the option at index 1 that
        // was checked.
        assertEquals(2L, stack.getJSONObject(1).getLong("id"))
        assertEquals("failed", stack.getJSONObject(1).getString("response"))
        assertEquals(1.5, response.getJSONObject("location").getDouble("latitude"), 0.0)
    }

    @Test
    fun unansweredRequiredQuestionHoldsThePage() {
        val activity = start()
        activity.click(R.id.lib_forms_btnNext)
        // The title stays at the first page, counted from one out of two, and the activity is not
        // finishing.
        assertEquals("Visit (1/2)", activity.findViewById<TextView>(R.id.lib_forms_txtTitle).text.toString())
        assertFalse(activity.isFinishing)
    }
}
