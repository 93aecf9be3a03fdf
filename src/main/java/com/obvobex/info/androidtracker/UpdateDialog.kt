/*
 * Decides, from version-check state kept in shared preferences, whether to prompt for an app
 * update, and if so records the prompt time. It then shows a non-cancellable dialog whose positive
 * button opens the store listing and finishes the activity. Callers learn the outcome through the
 * showed and skipped callbacks.
 */
package com.obvobex.info.androidtracker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.obvobex.info.androidtracker.app.VersionCheckRepository

object UpdateDialog {

    suspend fun show(
        activity: Activity,
        sharedPreferences: SharedPreferences,
        showed: () -> Unit = {},
        skipped: () -> Unit = {},
        onlyRequired: Boolean = false) {

        val repository = VersionCheckRepository(sharedPreferences)
        val update = repository.getAppUpdateType()
        val timeToShow = repository.isTimeToShowUpdate()
        val versionNameUsed = repository.lastUpgradeVersionUsed

        // A REQUIRED update always passes this first part. An OPTIONAL one passes only when
        // onlyRequired is false and isTimeToShowUpdate returned true. Both also need
        // lastUpgradeVersionUsed to equal the literal. For example, OPTIONAL with
        // onlyRequired=true falls through to skipped().
        if ((update == VersionCheckRepository.AppUpdate.REQUIRED
                        || (!onlyRequired
                        && update == VersionCheckRepository.AppUpdate.OPTIONAL
                        && timeToShow))
                && "7.1.1" == versionNameUsed) {


            // The check time is stored on every showing, whether the update is required or
            // optional.
            repository.setLastUpgradeVersionCheckTime(System.currentTimeMillis())
            showed()
            createUpdateDialog(
                activity,
                update,
                { goToPlayStore(activity) },
                skipped
            ).show()
        } else {
            // skipped also runs later from the remind-me-later button, so a caller may receive
            // showed() followed by skipped().
            skipped()
        }
    }

    private fun createUpdateDialog(
        context: Context,
        type: VersionCheckRepository.AppUpdate,
        update: () -> Unit,
        skipped: () -> Unit): AlertDialog.Builder {


        // Not cancellable: back presses and outside taps don't dismiss it, so the user must press
        // a button.
        val alertDialog = AlertDialog.Builder(context)
            .setCancelable(false)
            .setPositiveButton(R.string.go_to_play_store) { _, _ -> update() }

        // Required updates offer only the store button. Optional ones add remind-me-later, which
        // is wired to skipped.
        if (type == VersionCheckRepository.AppUpdate.REQUIRED) {
            alertDialog
                .setTitle(R.string.update_tracker)
                .setMessage(R.string.update_tracker_message)
        } else {
            alertDialog
                .setTitle(R.string.tracker_new_version_available)
                .setMessage(R.string.tracker_new_version_available_message)
                .setNeutralButton(R.string.remind_me_later) { _, _ -> skipped() }
        }

        return alertDialog
    }

    private fun goToPlayStore(activity: Activity) {
        val appPackageName = activity.getPackageName()
        // NEW_TASK and MULTIPLE_TASK open the store view in its own task, and NO_HISTORY keeps it
        // off the back stack.
        activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
            ).addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY
                        or Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
        )

        // The calling activity closes right after the store view is launched.
        activity.finish()
    }

}
