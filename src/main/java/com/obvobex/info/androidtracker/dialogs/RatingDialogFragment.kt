/*
 * Shows a star-rating dialog and records the user's answer in a private preferences file that the
 * companion's shouldShow reads to decide when to offer the dialog again. Labels and colors come
 * from the fragment arguments, with string-resource and theme fallbacks, and are applied once the
 * view exists. A rating at or above the threshold reports to the host, opens the store page and
 * stops future prompts. A lower rating swaps the rating buttons for a feedback form, whose
 * submission pauses prompts until the stored version code changes. shouldShow counts calls and
 * returns true once every targetSession calls.
 */
package com.obvobex.info.androidtracker.dialogs

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.obvobex.info.androidtracker.R

class RatingDialogFragment :
    AppCompatDialogFragment(), RatingBar.OnRatingBarChangeListener, View.OnClickListener {
    /**
     * Implemented by the host activity. thresholdCleared is true only for the store path; feedback
     * is passed only when the form is submitted.
     */
    interface RatingDialogCallbacks {
        fun onRated(rating: Float, thresholdCleared: Boolean, feedback: String? = null)
    }

    private lateinit var title: String
    private lateinit var positiveText: String
    private lateinit var negativeText: String
    private lateinit var formTitle: String
    private lateinit var submitText: String
    private lateinit var cancelText: String
    private lateinit var feedbackFormHint: String
    private var positiveTextColor: Int? = null
    private var negativeTextColor: Int? = null
    private var titleTextColor: Int? = null
    private var ratingBarColor: Int? = null
    private var ratingBarBackgroundColor: Int? = null
    private var feedBackTextColor: Int? = null
    private var positiveBackgroundColor: Int? = null
    private var negativeBackgroundColor: Int? = null
    private var ratingDialogCallbacks: RatingDialogCallbacks? = null
    private var threshold = 1f
    private var thresholdPassed = true
    /**
     * Lazy, so requireContext runs on first use, once the fragment is attached. Uses the same file
     * name as shouldShow, so both see the same keys.
     */
    private val sharedPrefs: SharedPreferences by lazy {
        requireContext().getSharedPreferences(
            PREFS_NAME,
            Context.MODE_PRIVATE
        )
    }

    /**
     * If the host does not implement the callbacks, the early return skips the assignment and the
     * field stays null, so every onRated call is silently skipped.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ratingDialogCallbacks = if (context is RatingDialogCallbacks) {
            context
        } else {
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the style and theme to take
        // effect.
        setStyle(
            STYLE_NO_TITLE,
            android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_rating, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be mapped before init, because init reads the lateinit strings.
        mapArgs()
        init()
    }

    private fun mapArgs() {
        title = arguments?.getString("title") ?: requireContext().getString(R.string.rating_dialog_experience)
        positiveText = arguments?.getString("positiveText") ?: requireContext().getString(R.string.rating_dialog_maybe_later)
        negativeText = arguments?.getString("negativeText") ?: requireContext().getString(R.string.rating_dialog_never)
        formTitle = arguments?.getString("formTitle") ?: requireContext().getString(R.string.rating_dialog_feedback_title)
        submitText = arguments?.getString("submitText") ?: requireContext().getString(R.string.rating_dialog_submit)
        cancelText = arguments?.getString("cancelText") ?: requireContext().getString(R.string.rating_dialog_cancel)
        feedbackFormHint =
            arguments?.getString("feedbackFormHint") ?: requireContext().getString(R.string.rating_dialog_suggestions)
        // Bundle.getInt returns 0 for a missing key, so an absent color becomes 0, which getColor
        // and setColor treat as unset; null only results when there are no arguments at all.
        positiveTextColor = arguments?.getInt("positiveTextColor")
        negativeTextColor = arguments?.getInt("negativeTextColor")
        titleTextColor = arguments?.getInt("titleTextColor")
        ratingBarColor = arguments?.getInt("ratingBarColor")
        ratingBarBackgroundColor = arguments?.getInt("ratingBarBackgroundColor")
        feedBackTextColor = arguments?.getInt("feedBackTextColor")
        positiveBackgroundColor = arguments?.getInt("positiveBackgroundColor")
        negativeBackgroundColor = arguments?.getInt("negativeBackgroundColor")
        // The fallback to 1 applies only when arguments is null; with a bundle lacking the key,
        // getFloat yields 0.
        threshold = arguments?.getFloat("threshold") ?: threshold
    }

    /**
     * Resolves a color resource id to an ARGB value, returning default for null or 0; for example,
     * getColor(null, colorAccent) returns the theme accent.
     */
    @ColorInt
    private fun getColor(
        @ColorRes getColor: Int?,
        @ColorInt default: Int = Color.BLACK
    ) = if (getColor != null && getColor != 0) ContextCompat.getColor(
        requireContext(),
        getColor
    ) else default

    /**
     * Calls setColor only when a resource id was given, leaving the layout's own color untouched
     * otherwise.
     */
    private fun setColor(@ColorRes getColor: Int?, setColor: (Int) -> Unit) {
        if (getColor != null && getColor != 0) {
            getColor.let { color ->
                setColor(ContextCompat.getColor(requireContext(), color))
            }
        }
    }

    private fun init() {
        requireView().findViewById<TextView>(R.id.txtTitle).text = title
        requireView().findViewById<AppCompatButton>(R.id.btnPositive).text = positiveText
        requireView().findViewById<AppCompatButton>(R.id.btnNegative).text = negativeText
        requireView().findViewById<AppCompatButton>(R.id.btnFeedbackSubmit).text = submitText
        requireView().findViewById<AppCompatButton>(R.id.btnFeedbackCancel).text = cancelText
        requireView().findViewById<AppCompatEditText>(R.id.edtFeedback).hint = feedbackFormHint
        val typedValue = TypedValue()
        // resolveRefs is true, so a reference to a color resource is followed and data holds the
        // final color value.
        requireContext().theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val colorAccent = typedValue.data
        val defaultTextColor = ContextCompat.getColor(requireContext(), R.color.grey_500)
        // The title falls back to black, the positive buttons to the accent and the negative
        // buttons to grey_500.
        requireView().findViewById<TextView>(R.id.txtTitle).setTextColor(getColor(titleTextColor))
        requireView().findViewById<AppCompatButton>(R.id.btnPositive)
            .setTextColor(getColor(positiveTextColor, colorAccent))
        requireView().findViewById<AppCompatButton>(R.id.btnNegative)
            .setTextColor(getColor(negativeTextColor, defaultTextColor))
        requireView().findViewById<AppCompatButton>(R.id.btnFeedbackSubmit)
            .setTextColor(getColor(positiveTextColor, colorAccent))
        requireView().findViewById<AppCompatButton>(R.id.btnFeedbackCancel)
            .setTextColor(getColor(negativeTextColor, defaultTextColor))
        setColor(feedBackTextColor) { requireView().findViewById<AppCompatEditText>(R.id.edtFeedback).setTextColor(it) }
        setColor(positiveBackgroundColor) {
            requireView().findViewById<AppCompatButton>(R.id.btnPositive).setBackgroundColor(it)
            requireView().findViewById<AppCompatButton>(R.id.btnFeedbackSubmit).setBackgroundColor(it)
        }
        setColor(negativeBackgroundColor) {
            requireView().findViewById<AppCompatButton>(R.id.btnNegative).setBackgroundColor(it)
            requireView().findViewById<AppCompatButton>(R.id.btnFeedbackCancel).setBackgroundColor(it)
        }
        // The progress drawable is cast to LayerDrawable; layers 2 and 1 (filled and partial
        // stars) take the star color and layer 0 the background color, which defaults to grey_500.
        // The background is tinted only when ratingBarColor is set.
        setColor(ratingBarColor) { colorInt ->
            val ratingStars = requireView().findViewById<RatingBar>(R.id.ratingBar).progressDrawable as LayerDrawable
            ratingStars.getDrawable(2).setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
            ratingStars.getDrawable(1).setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
            val ratingBackground: Drawable = ratingStars.getDrawable(0)
            ratingBackground.setColorFilter(getColor(ratingBarBackgroundColor, defaultTextColor), PorterDuff.Mode.SRC_ATOP)
        }
        requireView().findViewById<RatingBar>(R.id.ratingBar).setOnRatingBarChangeListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnPositive).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnNegative).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnFeedbackSubmit).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(R.id.btnFeedbackCancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnPositive -> {
                dismiss()
            }
            R.id.btnFeedbackSubmit -> {
                // Trimming every char at or below space removes control characters as well as
                // blanks, so a whitespace-only entry counts as empty.
                val review = requireView().findViewById<AppCompatEditText>(R.id.edtFeedback).text.toString().trim { it <= ' ' }
                // An empty review shakes the field and keeps the dialog open without reporting
                // anything.
                if (TextUtils.isEmpty(review)) {
                    val shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.shake)
                    requireView().findViewById<AppCompatEditText>(R.id.edtFeedback).startAnimation(shakeAnimation)
                } else {
                    ratingDialogCallbacks?.onRated(requireView().findViewById<RatingBar>(R.id.ratingBar).rating, false, review)
                    dismiss()
                    // Stops prompts until the stored version code differs; see shouldShow.
                    showUntilNextVersion()
                }
            }
            R.id.btnFeedbackCancel -> {
                dismiss()
            }
            // Setting show_never makes shouldShow return false from then on. The positive and
            // cancel buttons write nothing, so the session cycle simply continues.
            R.id.btnNegative -> {
                dismiss()
                showNever()
            }
        }
    }

    private fun showUntilNextVersion() {
        sharedPrefs.edit().putBoolean(SHOW_UNTIL_NEXT_VERSION, true).apply()
    }

    override fun onRatingChanged(ratingBar: RatingBar, rating: Float, b: Boolean) {
        // Only user touches count; closeForm's programmatic reset to 0 re-enters here with b false
        // and is ignored, avoiding a second report.
        if (!b) return
        if (ratingBar.rating >= threshold) {
            thresholdPassed = true
            ratingDialogCallbacks?.onRated(ratingBar.rating, true)
            openPlayStore(requireContext())
            closeForm()
            showNever()
            dismiss()
        } else {
            thresholdPassed = false
            openForm()
        }
        // Saved for both branches; shouldShow compares it against its own threshold when the
        // version changes.
        lastRating(rating)
    }

    private fun lastRating(rating: Float) {
        sharedPrefs.edit().putFloat(LAST_RATING, rating).apply()
    }

    private fun openForm() {
        requireView().findViewById<AppCompatEditText>(R.id.edtFeedback).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.feedbackButtons).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ratingButtons).visibility = View.GONE
    }

    private fun closeForm() {
        requireView().findViewById<RatingBar>(R.id.ratingBar).rating = 0f
        requireView().findViewById<AppCompatEditText>(R.id.edtFeedback).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.feedbackButtons).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ratingButtons).visibility = View.VISIBLE
    }

    private fun openPlayStore(context: Context) {
        // The market scheme targets an installed store app; without one, startActivity throws and
        // a toast is shown instead.
        val uri = Uri.parse("market://details?id=" + requireContext().packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun showNever() {
        sharedPrefs.edit().putBoolean(SHOW_NEVER, true).apply()
    }

    companion object {

        private const val PREFS_NAME = "RatingDialogPrefs"
        private const val SESSION_COUNT = "session_count"
        private const val SHOW_NEVER = "show_never"
        private const val APP_VERSION = "app_version"
        private const val SHOW_UNTIL_NEXT_VERSION = "show_until_new_version"
        private const val LAST_RATING = "last_rating"

        /**
         * Returns true at most once per targetSession calls. For example, with targetSession 3 on
         * fresh prefs: the version differs and the last rating 0 is below the threshold, so the
         * counter resets to 1 and the version is stored; the calls then return false (count 1→2),
         * false (2→3) and true (3 matches, reset to 1).
         */
        fun shouldShow(context: Context, targetSession: Int, threshold: Float): Boolean {
            val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // A target of 1 or less always shows and leaves the prefs untouched.
            if (targetSession <= 1) return true

            // 7001001 is the app's version code
            val hasVersionChanged = sharedPrefs.getInt(APP_VERSION, 0) != 7001001
            val showUntilNextVersion =
                sharedPrefs.getBoolean(SHOW_UNTIL_NEXT_VERSION, false)
            val showNever = sharedPrefs.getBoolean(SHOW_NEVER, false)
            // show_never wins outright; the until-next-version flag blocks only while the stored
            // version still matches.
            if (showNever || (showUntilNextVersion && !hasVersionChanged)) {
                return false
            } else {
                val lastRating = sharedPrefs.getFloat(LAST_RATING, 0f)
                val hasRatedBelowThreshold = lastRating < threshold
                // On a version change, counting restarts only if the last rating was below the
                // threshold or the pause flag was set; otherwise the stored version is not
                // updated.
                if (hasVersionChanged && (hasRatedBelowThreshold || showUntilNextVersion)) {
                    sharedPrefs.edit()
                        .putInt(SESSION_COUNT, 1)
                        .putInt(APP_VERSION, 7001001)
                        .putBoolean(SHOW_UNTIL_NEXT_VERSION, false)
                        .apply()
                }
                // apply updates the in-memory prefs at once, so this read sees the reset above.
                val sessionCount = sharedPrefs.getInt(SESSION_COUNT, 1)
                return if (targetSession == sessionCount) {
                    sharedPrefs.edit().putInt(SESSION_COUNT, 1).apply()
                    true
                } else {
                    if (targetSession > sessionCount) {
                        sharedPrefs.edit().putInt(SESSION_COUNT, sessionCount + 1).apply()
                    } else {
                        // A counter already above the target, for example after the target was
                        // lowered from 5 to 3 with the count at 4, restarts at 2 rather than 1.
                        sharedPrefs.edit().putInt(SESSION_COUNT, 2).apply()
                    }
                    false
                }
            }
        }
    }
}
