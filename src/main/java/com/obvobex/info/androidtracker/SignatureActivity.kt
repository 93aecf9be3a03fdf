/*
 * Lets the user draw a signature and returns it as a gallery image Uri in the activity result.
 * About 500 ms after a stroke ends, the bitmap is saved off the main thread, and the previously
 * saved image is deleted. Clear erases the canvas and the saved file, sets the result to canceled
 * and disables Done. clearedCount acts as a generation number, so a save that finishes after a
 * Clear is thrown away. Missing storage permissions are requested on every resume, and any denial
 * closes the screen.
 */
package com.obvobex.info.androidtracker

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.obvobex.info.androidtracker.utils.PermissionUtils
import info.obvobex.formslib.signatureView.SignatureCallbacks
import info.obvobex.formslib.signatureView.SignatureView
import info.obvobex.formslib.utils.deleteBitmap
import info.obvobex.formslib.utils.storeBitmapInGallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SignatureActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_SIGNATURE_URI = "signature_uri"
    }

    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * is started.
     */
    private lateinit var storagePermissionsLauncher: ActivityResultLauncher<Array<String>>
    private val handler = Handler(Looper.getMainLooper())
    private val scope = MainScope()
    /**
     * Incremented on every Clear. storeImage compares it with a snapshot to detect that a Clear
     * happened while it was saving.
     */
    private var clearedCount = 0

    /**
     * On Android 13 and later the array is empty, so hasStoragePermission is true and nothing is
     * requested.
     */
    private val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        arrayOf()
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(READ_EXTERNAL_STORAGE)
    } else {
        arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        storagePermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissionsGranted ->
            val grantedAll = permissionsGranted.all { it.value }
            // If any permission is refused, the activity finishes with whatever result was last
            // set.
            if (!grantedAll) finish()
        }

        findViewById<SignatureView>(R.id.signatureView).setSignatureCallbacks(object : SignatureCallbacks {

            override fun onSignatureStarted() {
                // Starting a new stroke cancels the pending save, so a save only runs after a
                // pause that follows the last stroke.
                handler.removeCallbacks(storeImageRunnable)
            }

            override fun onSignatureFinished() {
                scheduleStoreImage()
            }
        })

        findViewById<Button>(R.id.btnClear).setOnClickListener {
            findViewById<SignatureView>(R.id.signatureView).clearCanvas()
            // The URI is cleared so that the next save has no old file to delete.
            signatureUri?.deleteFile(this)
            signatureUri = null
            clearedCount++
            setResult(Activity.RESULT_CANCELED)

            // Done stays disabled until a later save succeeds and calls enableButtons.
            this.findViewById<Button>(R.id.btnDone).isEnabled = false
        }

        findViewById<Button>(R.id.btnDone).setOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // This is checked on every resume, so coming back from the settings screen rechecks the
        // permissions.
        if (!hasStoragePermission()) {
            // Request permission.
            storagePermissionsLauncher.launch(permissions)
        }
    }

    override fun onDestroy() {
        // Dropping the pending save and cancelling the scope keeps saves from running against a
        // destroyed activity.
        handler.removeCallbacks(storeImageRunnable)
        scope.cancel()
        super.onDestroy()
    }

    private fun hasStoragePermission() = permissions.all { PermissionUtils.hasPermission(this, it) }

    private fun scheduleStoreImage() {
        // For example, if a stroke ends at 0 ms and another starts at 200 ms, the first save is
        // removed; if that stroke ends at 400 ms, the save runs at 900 ms.
        handler.postDelayed(storeImageRunnable, 500)
    }

    private val storeImageRunnable = Runnable {
        storeImage()
    }

    private fun storeImage() {
        scope.launch {
            // State is captured on the main thread before switching to IO.
            val previousUri = signatureUri
            val clearCount = clearedCount
            val bitmap = findViewById<SignatureView>(R.id.signatureView).signatureBitmap
            val storedUri = withContext(Dispatchers.IO) {
                deleteBitmap(this@SignatureActivity, previousUri)
                storeBitmapInGallery(this@SignatureActivity, bitmap)
            }
            // If the snapshot is 0 but a Clear raised the counter to 1 during IO, the new file is
            // deleted and the canceled result is kept.
            if (clearCount != clearedCount) {
                withContext(Dispatchers.IO) { deleteBitmap(this@SignatureActivity, storedUri) }
                return@launch
            }
            signatureUri = storedUri
            if (signatureUri != null) {
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_SIGNATURE_URI, signatureUri))
                this@SignatureActivity.enableButtons()
            } else {
                setResult(Activity.RESULT_CANCELED)
            }
        }
    }

    private fun enableButtons() {
        this.findViewById<Button>(R.id.btnClear).isEnabled = true
        this.findViewById<Button>(R.id.btnDone).isEnabled = true
    }

    /**
     * Holds the URI of the currently saved signature image, or null when there is none.
     */
    var signatureUri: Uri? = null
}
