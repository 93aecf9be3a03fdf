/*
 * Fills in a form at runtime by building each page's question widgets into one container, while
 * answers stay in a map keyed by question id across page changes, recreation and the photo picker
 * round trip. Each widget builder returns a reader closure that copies the widget into that map;
 * readAnswers runs the current page's readers and must come before the page is validated, rebuilt,
 * saved or left, or typed input is lost. Photos are added in onActivityResult, signatures are
 * written to the gallery when their reader runs, and finishForm serializes the answers in page
 * order as the result.
 */
package info.obvobex.formslib.wizard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import info.obvobex.formslib.R
import info.obvobex.formslib.models.ExternalJobContact
import info.obvobex.formslib.models.FormDef
import info.obvobex.formslib.models.FormItemDAO
import info.obvobex.formslib.models.FormResponse
import info.obvobex.formslib.models.Question
import info.obvobex.formslib.signatureView.SignatureCallbacks
import info.obvobex.formslib.signatureView.SignatureView
import info.obvobex.formslib.utils.ImageUtils
import info.obvobex.formslib.utils.deleteBitmap
import info.obvobex.formslib.utils.storeBitmapInGallery
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fills in a form page by page. Answers are kept by question id while moving between pages; a page with an
 * unanswered required question cannot be left forward. Finishing returns RESULT_OK with the extras id (form id),
 * name, timestamp (epoch ms) and extra_responses: {"responseStack":[FormItemDAO...],"location":{...}}.
 */
class FormActivity2 : AppCompatActivity() {

    companion object {
        private const val EXTRA_FORM = "extra_form"
        private const val EXTRA_LOCATION = "extra_location"
        private const val EXTRA_EXTERNAL_JOB_CONTACTS = "extra_external_job_contacts"
        private const val STATE_PAGE = "state_page"
        private const val STATE_ANSWERS = "state_answers"
        private const val STATE_PHOTO_QUESTION = "state_photo_question"
        /**
         * Request code that onActivityResult matches for the image picker.
         */
        private const val REQUEST_PHOTO = 1

        /**
         * The form extra is required, since onCreate reads it with !!; location and contacts may
         * be null.
         */
        fun intent(
            context: Context,
            formDef: FormDef,
            location: Location? = null,
            externalJobContacts: ArrayList<ExternalJobContact>? = null
        ): Intent = Intent(context, FormActivity2::class.java)
            .putExtra(EXTRA_FORM, formDef)
            .putExtra(EXTRA_LOCATION, location)
            .putParcelableArrayListExtra(EXTRA_EXTERNAL_JOB_CONTACTS, externalJobContacts)
    }

    private val gson = Gson()
    private lateinit var form: FormDef
    private lateinit var pages: List<List<Question>>
    private var contacts: List<ExternalJobContact> = emptyList()
    private var page = 0
    /**
     * A question has an entry here only while its answer is non-empty; the Next button's required
     * check relies on that.
     */
    private val answers = LinkedHashMap<Long, FormItemDAO>()
    /**
     * Id of the question that opened the picker, -1 when none; saved with the state because the
     * result can reach a recreated activity.
     */
    private var photoQuestionId = -1L

    /** One per question of the shown page: stores what its widget holds into answers. */
    private val readers = mutableListOf<() -> Unit>()

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_forms_activity_form)
        form = intent.getParcelableExtra(EXTRA_FORM)!!
        pages = form.pages()
        contacts = intent.getParcelableArrayListExtra<ExternalJobContact>(EXTRA_EXTERNAL_JOB_CONTACTS).orEmpty()
        // Restoring before the first showPage lets the rebuilt page show the saved answers.
        savedInstanceState?.let { state ->
            page = state.getInt(STATE_PAGE)
            photoQuestionId = state.getLong(STATE_PHOTO_QUESTION)
            val saved: List<FormItemDAO> = gson.fromJson(
                state.getString(STATE_ANSWERS), object : TypeToken<List<FormItemDAO>>() {}.type
            )
            saved.forEach { answers[it.id] = it }
        }
        findViewById<Button>(R.id.lib_forms_btnPrevious).setOnClickListener {
            readAnswers()
            // The button is invisible on the first page, so page does not go below 0; going back
            // needs no validation.
            page--
            showPage()
        }
        findViewById<Button>(R.id.lib_forms_btnNext).setOnClickListener {
            readAnswers()
            // Blank input counts as missing, because answer() removes empty responses: a required
            // text holding only spaces is trimmed to "" and blocks Next.
            val missing = pages[page].firstOrNull { it.required && !answers.containsKey(it.id) }
            if (missing != null) {
                Toast.makeText(this, getString(R.string.lib_forms_required, missing.title), Toast.LENGTH_LONG).show()
            } else {
                // On the last page the same button finishes the form instead of moving on.
                if (page < pages.size - 1) {
                    page++
                    showPage()
                } else {
                    finishForm()
                }
            }
        }
        showPage()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Reads the shown widgets first so unsaved input is captured; this also runs signature
        // readers, which may write an image.
        readAnswers()
        outState.putInt(STATE_PAGE, page)
        outState.putLong(STATE_PHOTO_QUESTION, photoQuestionId)
        // Only the values are saved; onCreate rebuilds the map from each item's id.
        outState.putString(STATE_ANSWERS, gson.toJson(answers.values.toList()))
    }

    private fun readAnswers() = readers.forEach { it() }

    private fun showPage() {
        // The old readers refer to views about to be removed, so they are dropped before new ones
        // are added.
        readers.clear()
        // For example, page index 1 of 3 pages shows "Name (2/3)".
        findViewById<TextView>(R.id.lib_forms_txtTitle).text = "${form.name} (${page + 1}/${pages.size})"
        findViewById<Button>(R.id.lib_forms_btnPrevious).visibility = if (page > 0) View.VISIBLE else View.INVISIBLE
        findViewById<Button>(R.id.lib_forms_btnNext).setText(
            if (page < pages.size - 1) R.string.lib_forms_next else R.string.lib_forms_finish
        )
        val container = findViewById<LinearLayout>(R.id.lib_forms_questions)
        container.removeAllViews()
        pages.getOrNull(page).orEmpty().forEach { question ->
            val item = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
            item.addView(TextView(this).apply { text = if (question.required) "${question.title} *" else question.title })
            // Each builder returns its reader; unknown types get a no-op reader and show only the
            // title. For send_to_contact, a label joins title and contact name with " - "
            // (dropping a null name), and the stored value is the whole contact as JSON.
            readers += when (question.type) {
                "text", "number" -> addTextInput(item, question)
                "choice" -> addChoice(item, question, question.options.orEmpty(), question.options.orEmpty())
                "send_to_contact" -> addChoice(
                    item, question,
                    contacts.map { listOfNotNull(it.title, it.contactName).joinToString(" - ") },
                    contacts.map { gson.toJson(it) }
                )
                "takepicture" -> addPhotos(item, question)
                "signature" -> addSignature(item, question)
                else -> ({})
            }
            container.addView(item)
        }
    }

    /**
     * A null or empty response removes the answer instead of storing it; display defaults to
     * response, and choices pass their label separately.
     */
    private fun answer(question: Question, response: String?, display: String? = response) {
        if (response.isNullOrEmpty()) {
            answers.remove(question.id)
        } else {
            answers[question.id] = FormItemDAO(question.id, question.type, response, display)
        }
    }

    private fun addTextInput(item: ViewGroup, question: Question): () -> Unit {
        val input = EditText(this)
        // Numbers accept decimals and a sign.
        input.inputType = if (question.type == "number") {
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        } else {
            InputType.TYPE_CLASS_TEXT
        }
        // Prefilling from answers shows earlier input when the page is rebuilt.
        input.setText(answers[question.id]?.response)
        item.addView(input)
        return { answer(question, input.text.toString().trim()) }
    }

    private fun addChoice(item: ViewGroup, question: Question, labels: List<String>, values: List<String>): () -> Unit {
        val group = RadioGroup(this)
        labels.forEachIndexed { index, label ->
            group.addView(RadioButton(this).apply {
                // Gives each button its own id, through which RadioGroup tracks the checked one.
                id = View.generateViewId()
                text = label
                // Preselects the button whose value equals the stored response.
                isChecked = answers[question.id]?.response == values[index]
            })
        }
        item.addView(group)
        return {
            // With no checked button, index is null and the answer is removed.
            val index = (0 until group.childCount).firstOrNull { (group.getChildAt(it) as RadioButton).isChecked }
            answer(question, index?.let { values[it] }, index?.let { labels[it] })
        }
    }

    /**
     * Photos are picked from the device; response = {"<index>":{"from_gallery","epoch_taken"}}, responseDisplay
     * = [{"uri","path"}...].
     */
    @Suppress("DEPRECATION")
    private fun addPhotos(item: ViewGroup, question: Question): () -> Unit {
        // The count is the length of the responseDisplay array, 0 when unanswered.
        val count = answers[question.id]?.responseDisplay?.let { JSONArray(it).length() } ?: 0
        item.addView(TextView(this).apply { text = getString(R.string.lib_forms_photos, count) })
        item.addView(Button(this).apply {
            setText(R.string.lib_forms_add_photo)
            setOnClickListener {
                // Reads the page before leaving, because it is rebuilt after the picker returns.
                readAnswers()
                photoQuestionId = question.id
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO)
            }
        })
        // Photos are stored in onActivityResult, so this reader has nothing to copy.
        return {}
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Found again through photoQuestionId, which survives recreation.
        val question = form.questions.orEmpty().firstOrNull { it.id == photoQuestionId }
        // A cancelled pick, a missing uri or an unknown question leaves answers unchanged.
        if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK && uri != null && question != null) {
            val old = answers[question.id]
            // Appends to the existing array; the new photo is keyed by its index, so the second
            // photo becomes "1" in response.
            val shown = JSONArray(old?.responseDisplay ?: "[]")
                .put(JSONObject().put("uri", uri.toString()).put("path", ImageUtils.getRealPathFromUri(this, uri)))
            val info = JSONObject(old?.response ?: "{}").put(
                (shown.length() - 1).toString(),
                JSONObject().put("from_gallery", true).put("epoch_taken", System.currentTimeMillis())
            )
            answer(question, info.toString(), shown.toString())
            // Rebuilds the page so the photo count is updated.
            showPage()
        }
    }

    /**
     * Signed on the page itself; the signature is stored as an image when the page is left.
     * response = {"0":{"from_gallery":false,"epoch_taken"}}, responseDisplay = {"uri","path"}.
     */
    private fun addSignature(item: ViewGroup, question: Question): () -> Unit {
        // True from a stroke's start until the reader stores it or Clear resets it, so an
        // unchanged signature is not written again on each page change or save.
        var changed = false
        val signed = TextView(this).apply { setText(R.string.lib_forms_signed) }
        signed.visibility = if (answers.containsKey(question.id)) View.VISIBLE else View.GONE
        val pad = SignatureView(this)
        pad.setSignatureCallbacks(object : SignatureCallbacks {
            override fun onSignatureStarted() {
                changed = true
            }

            override fun onSignatureFinished() {}
        })
        // 200 dp in pixels.
        val height = (200 * resources.displayMetrics.density).toInt()
        item.addView(signed)
        item.addView(pad, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height))
        item.addView(Button(this).apply {
            setText(R.string.lib_forms_clear)
            setOnClickListener {
                pad.clearCanvas()
                changed = false
                // Clearing deletes the stored image and the answer at once, not when the page is
                // left.
                removeSignature(question)
                signed.visibility = View.GONE
            }
        })
        return {
            // isSigned stays true after storing and changed turns true before the first stroke
            // ends, so both must hold.
            if (changed && pad.isSigned) {
                // The earlier image is deleted first, so one gallery image per signature question
                // is kept; if the new write fails the question becomes unanswered.
                removeSignature(question)
                storeBitmapInGallery(this, pad.signatureBitmap)?.let { uri ->
                    val info = JSONObject().put(
                        "0", JSONObject().put("from_gallery", false).put("epoch_taken", System.currentTimeMillis())
                    )
                    val shown = JSONObject().put("uri", uri.toString()).put("path", ImageUtils.getRealPathFromUri(this, uri))
                    answer(question, info.toString(), shown.toString())
                }
                changed = false
            }
        }
    }

    private fun removeSignature(question: Question) {
        // A signature's responseDisplay is one object, so its uri is read directly.
        answers.remove(question.id)?.responseDisplay?.let {
            deleteBitmap(this, Uri.parse(JSONObject(it).getString("uri")))
        }
    }

    private fun finishForm() {
        // Flattening the pages puts the answers in page order, not in the order they were given.
        val questions = pages.flatten()
        // Built as a JSON tree so that location can be added beside responseStack.
        val response = gson.toJsonTree(FormResponse(questions.mapNotNull { answers[it.id] })).asJsonObject
        // Location is added only when one was passed to intent().
        intent.getParcelableExtra<Location>(EXTRA_LOCATION)?.let {
            response.add("location", JsonObject().apply {
                addProperty("latitude", it.latitude)
                addProperty("longitude", it.longitude)
            })
        }
        setResult(
            Activity.RESULT_OK, Intent()
                .putExtra("id", form.id)
                .putExtra("name", form.name)
                .putExtra("timestamp", System.currentTimeMillis())
                .putExtra("extra_responses", response.toString())
        )
        // The caller reads id, name, timestamp and extra_responses from the result intent.
        finish()
    }
}
