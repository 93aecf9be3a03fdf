/*
 * Collects text, colour and threshold settings for a rating dialog through chained setters, then
 * packs them into the arguments Bundle of a new RatingDialogFragment. Each setter stores one value
 * in a private field and returns the same builder, so calls can be chained in any order and a
 * later call for the same setting overwrites an earlier one. build copies every field into a fresh
 * Bundle under the key constants in the companion object. Settings never touched are still
 * written: strings as null, colours as 0 and the threshold as 1f. Calling build again yields a new
 * fragment carrying the builder's current values.
 */
package com.obvobex.info.androidtracker.dialogs

import android.os.Bundle

class RatingDialogFragmentBuilder {

    private var title: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    /**
     * Defaults to 1f and is written with putFloat, so it is present in the Bundle even when
     * threshold is never called.
     */
    private var threshold = 1f

    /**
     * Every colour field starts at 0 and is always written with putInt, so the Bundle holds 0 both
     * for a colour never set and for one explicitly set to 0.
     */
    private var positiveTextColor: Int = 0
    private var negativeTextColor: Int = 0
    private var titleTextColor: Int = 0
    private var positiveBackgroundColor: Int = 0
    private var negativeBackgroundColor: Int = 0
    /**
     * Texts for the feedback form; like the other strings they stay null unless set, and null is
     * stored as is.
     */
    private var formTitle: String? = null
    private var submitText: String? = null
    private var cancelText: String? = null
    private var feedbackFormHint: String? = null
    private var ratingBarColor: Int = 0
    private var ratingBarBackgroundColor: Int = 0
    private var feedBackTextColor: Int = 0

    /**
     * Accepts any Float with no range check; the value reaches the Bundle unchanged.
     */
    fun threshold(threshold:Float):RatingDialogFragmentBuilder {
        this.threshold = threshold
        return this
    }

    fun title(title: String?): RatingDialogFragmentBuilder {
        this.title = title
        return this
    }

    fun positiveButtonText(positiveText: String?): RatingDialogFragmentBuilder {
        this.positiveText = positiveText
        return this
    }

    fun negativeButtonText(negativeText: String?): RatingDialogFragmentBuilder {
        this.negativeText = negativeText
        return this
    }

    fun titleTextColor(titleTextColor: Int): RatingDialogFragmentBuilder {
        this.titleTextColor = titleTextColor
        return this
    }

    fun positiveButtonTextColor(positiveTextColor: Int): RatingDialogFragmentBuilder {
        this.positiveTextColor = positiveTextColor
        return this
    }

    fun negativeButtonTextColor(negativeTextColor: Int): RatingDialogFragmentBuilder {
        this.negativeTextColor = negativeTextColor
        return this
    }

    fun positiveButtonBackgroundColor(positiveBackgroundColor: Int): RatingDialogFragmentBuilder  {
        this.positiveBackgroundColor = positiveBackgroundColor
        return this
    }

    fun negativeButtonBackgroundColor(negativeBackgroundColor: Int): RatingDialogFragmentBuilder  {
        this.negativeBackgroundColor = negativeBackgroundColor
        return this
    }
    fun formTitle(formTitle: String?): RatingDialogFragmentBuilder  {
        this.formTitle = formTitle
        return this
    }
    fun formHint(formHint: String?): RatingDialogFragmentBuilder  {
        this.feedbackFormHint = formHint
        return this
    }
    fun formSubmitText(submitText: String?): RatingDialogFragmentBuilder  {
        this.submitText = submitText
        return this
    }
    fun formCancelText(cancelText: String?): RatingDialogFragmentBuilder  {
        this.cancelText = cancelText
        return this
    }
    fun ratingBarColor(ratingBarColor: Int): RatingDialogFragmentBuilder  {
        this.ratingBarColor = ratingBarColor
        return this
    }
    fun ratingBarBackgroundColor(ratingBarBackgroundColor: Int): RatingDialogFragmentBuilder  {
        this.ratingBarBackgroundColor = ratingBarBackgroundColor
        return this
    }
    fun feedbackTextColor(feedBackTextColor: Int): RatingDialogFragmentBuilder  {
        this.feedBackTextColor = feedBackTextColor
        return this
    }
    /**
     * Makes a new fragment and Bundle on each call, so fragments from earlier builds keep their
     * own arguments even if setters are called afterwards.
     */
    fun build(): RatingDialogFragment  {
        val dialog = RatingDialogFragment()
        val bundle = Bundle()
        bundle.putString(TITLE, title)
        bundle.putString(POSITIVE_TEXT, positiveText)
        bundle.putString(NEGATIVE_TEXT, negativeText)
        bundle.putString(FORM_TITLE, formTitle)
        bundle.putString(SUBMIT_TEXT, submitText)
        bundle.putString(CANCEL_TEXT, cancelText)
        bundle.putString(FEEDBACK_FORM_HINT, feedbackFormHint)
        bundle.putInt(POSITIVE_TEXT_COLOR, positiveTextColor)
        bundle.putInt(NEGATIVE_TEXT_COLOR, negativeTextColor)
        bundle.putInt(TITLE_TEXT_COLOR, titleTextColor)
        bundle.putInt(RATING_BAR_COLOR, ratingBarColor)
        bundle.putInt(RATING_BAR_BACKGROUND_COLOR, ratingBarBackgroundColor)
        bundle.putInt(FEED_BACK_TEXT_COLOR, feedBackTextColor)
        bundle.putInt(POSITIVE_BACKGROUND_COLOR, positiveBackgroundColor)
        bundle.putInt(NEGATIVE_BACKGROUND_COLOR, negativeBackgroundColor)
        bundle.putFloat(THRESHOLD, threshold)
        // Arguments are attached to a fragment that has just been constructed and not yet added
        // anywhere, which is when Fragment allows them to be set.
        dialog.arguments = bundle
        return dialog
    }

    /**
     * These strings are the Bundle keys used by build; each must stay distinct, because a second
     * put under the same key would replace the first value.
     */
    companion object {

        const val POSITIVE_TEXT = "positiveText"
        const val NEGATIVE_TEXT = "negativeText"
        const val TITLE = "title"
        const val POSITIVE_TEXT_COLOR = "positiveTextColor"
        const val NEGATIVE_TEXT_COLOR = "negativeTextColor"
        const val TITLE_TEXT_COLOR = "titleTextColor"
        const val RATING_BAR_COLOR = "ratingBarColor"
        const val RATING_BAR_BACKGROUND_COLOR = "ratingBarBackgroundColor"
        const val POSITIVE_BACKGROUND_COLOR = "positiveBackgroundColor"
        const val NEGATIVE_BACKGROUND_COLOR = "negativeBackgroundColor"
        const val FEED_BACK_TEXT_COLOR = "feedBackTextColor"
        const val FORM_TITLE = "formTitle"
        const val SUBMIT_TEXT = "submitText"
        const val FEEDBACK_FORM_HINT = "feedbackFormHint"
        const val CANCEL_TEXT = "cancelText"
        const val THRESHOLD = "threshold"

    }
}
