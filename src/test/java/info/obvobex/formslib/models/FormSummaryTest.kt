/*
 * Parses server payloads into form models under Robolectric. A list response is turned into
 * FormSummary objects, whose nested json can then be built into a FormDef. A stored signature
 * answer is read through ImageProps.parseArray.
 */
package info.obvobex.formslib.models

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FormSummaryTest {

    @Test
    fun readsTheFormsOfAListResponse() {
        val body = """{"success":true,"availableSurveyIds":[3],"data":[{"id":3,"name":"Visit","description":"d",
            "checksum":"c","json":{"id":3,"name":"Visit","questions":[{"id":1,"type":"send_to_contact"}]},
            "poiIds":[5],"deactivated":1}]}"""
        val form = FormSummary.fromJsonSummarized(body)!!.single()
        assertEquals(3L, form.serverID)
        assertEquals(listOf(5L), form.poiIds)
        // The response has no poiGroupIds key, and the summary then holds an empty list rather
        // than null.
        assertEquals(emptyList<Long>(), form.poiGroupIds)
        assertEquals(1, form.deactivated)
        // The nested "json" object is kept as the summary's json, which is enough for
        // FormDef.generateForm to rebuild the questions from it.
        assertEquals("send_to_contact", FormDef.generateForm(form.json)!!.questions!!.single().type)
    }

    @Test
    fun aSignatureIsReadAsAListOfOneImage() {
        // A single JSON object, not an array, is accepted here and comes back as a list of one
        // image.
        val images = ImageProps.parseArray(Gson(), """{"uri":"content://media/1","path":"/p/1.png"}""")
        assertEquals(listOf(ImageProps("content://media/1", "/p/1.png")), images)
    }
}
