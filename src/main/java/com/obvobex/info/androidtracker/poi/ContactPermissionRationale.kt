/*
 * Builds the contacts permission dialog for SavePoiFragment: OK requests READ_CONTACTS again
 * through the fragment's activity, and Cancel only closes the dialog.
 */
package com.obvobex.info.androidtracker.poi

import android.Manifest
import android.content.DialogInterface
import androidx.core.app.ActivityCompat
import com.obvobex.info.androidtracker.R
import org.jetbrains.anko.AlertBuilder

/**
 * Anko alert builder shown after the contacts permission was denied once: OK asks for it again.
 */
class ContactPermissionRationale(private val fragment: SavePoiFragment) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(dialog: AlertBuilder<out DialogInterface>) = with(dialog) {
        titleResource = R.string.contact
        messageResource = R.string.contacts_permission_rationale
        positiveButton(R.string.ok) {
            // The request goes through the activity, so the activity receives the result under
            // PERMISSIONS_REQUEST_READ_CONTACTS, not the fragment.
            ActivityCompat.requestPermissions(fragment.requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACTS)
        }
        // An empty handler still closes the dialog, with no further action.
        negativeButton(R.string.cancel) {
        }
    }
}
