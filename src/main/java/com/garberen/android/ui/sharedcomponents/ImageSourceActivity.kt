/*
 * Runs a short-lived picker screen that lets the user take a photo with a camera app or choose one
 * from the gallery, then returns the chosen image to its caller as the activity result. On create
 * it shows a bottom sheet whose two callbacks are launchCamera and launchGallery. Each launch
 * first checks its runtime permission; a grant reported to onRequestPermissionsResult calls the
 * same launch method again, and a denial shows a dialog that ends the activity when dismissed. A
 * camera capture goes into a private temp file whose path is kept in photoFile and saved across
 * recreation, while a gallery pick returns a content Uri. Callers start the screen with
 * createIntent and turn the returned Intent into a Bitmap with getBitmapFromResults.
 */
package com.garberen.android.ui.sharedcomponents

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.createAppSettingsIntent
import com.garberen.android.util.decodeSampledBitmap
import com.garberen.android.util.ensureExists
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class ImageSourceActivity : BaseActivity() {

    /**
     * Target file for the camera app. It is saved in onSaveInstanceState, and a non-null value in
     * onCreate means a capture was already started, so the picker sheet is not shown again.
     */
    private var photoFile: File? = null

    override fun shouldTrackScreen() = false

    override val trackingName: String
        get() = screenName

    companion object {
        /**
         * Four distinct codes let onRequestPermissionsResult and onActivityResult tell the camera
         * flow from the gallery flow.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 279
        private const val GALLERY_PERMISSION_REQUEST_CODE = 280
        private const val CAMERA_REQUEST_CODE = 920
        private const val GALLERY_REQUEST_CODE = 921
        private const val STATE_KEY_PHOTO_FILE = "STATE_KEY_PHOTO_FILE"
        private const val screenName: String = ""

        /**
         * Reads the Intent that onActivityResult set: a File extra from the camera flow or a Uri
         * extra from the gallery flow. It returns null when there are no extras, when neither key
         * is present, when the extra has the wrong type, or when decoding yields nothing. It
         * suspends, so it must be called from a coroutine.
         */
        suspend fun getBitmapFromResults(context: Context, data: Intent?): Bitmap? {
            val extras = data?.extras ?: return null
            if (extras.containsKey("RESULT_DATA_FILE")) {
                return withContext(Dispatchers.IO) {
                    val file = extras.getSerializable("RESULT_DATA_FILE") as? File ?: return@withContext null
                    ensureExists(file)
                    // The temp photo is deleted as soon as decoding returns, whether or not a
                    // bitmap was produced.
                    decodeSampledBitmap(file, 1000, 1000)
                        .also {
                            file.delete()
                        }

                }
            }
            if (extras.containsKey("RESULT_DATA_URI")) {
                return withContext(Dispatchers.Default) {
                    // The value is read as a Parcelable and then cast, so a non-Uri value gives
                    // null instead of throwing.
                    val uri = extras.getParcelable<Parcelable>("RESULT_DATA_URI") as? Uri ?: return@withContext null
                    // If openInputStream returns null, the whole result is null. The use block
                    // closes the stream once decoding finishes. This path decodes the stream with
                    // no sampling arguments, unlike the file path above.
                    context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                }
            }
            return null
        }

        /**
         * These flags suppress the opening animation and keep the screen out of recents. finish()
         * passes 0, 0 for the matching exit transition.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, ImageSourceActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            return intent
        }
    }

    /**
     * Creates an empty .jpg under a photos folder in the app's private files directory.
     * createTempFile adds random characters after the timestamp prefix, so two calls within the
     * same second still get different files. An IOException propagates if the file cannot be
     * created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir = File(filesDir, "photos")
        storageDir.mkdirs()
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        )
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Without camera permission, this method only sends the request and returns. After a grant,
     * onRequestPermissionsResult calls it again and it takes the else branch.
     */
    private fun launchCamera() {
        val permission = Manifest.permission.CAMERA
        if (ContextCompat.checkSelfPermission(this, permission) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            val permissionArray = arrayOf(permission)
            ActivityCompat.requestPermissions(
                this,
                permissionArray,
                CAMERA_PERMISSION_REQUEST_CODE
            )
        } else {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                Timber.e(ex)
            }
            // The field is set before the camera starts so that onActivityResult, and the saved
            // state after a recreation, can find the file the camera app writes.
            this.photoFile = photoFile
            if (photoFile == null) {
                toast(R.string.error_launching_camera)
                finish()
                return
            }

            // A FileProvider content Uri lets the external camera app write into this app's
            // private file. The authority string has to match a provider declared for the app.
            val photoURI =
                FileProvider.getUriForFile(this, "com.garberen.pennrosemanagementcontainer.fileprovider", photoFile)
            val takePictureIntent =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            // resolveActivity returns null when no installed app handles image capture. In that
            // case the user sees a toast and the screen closes.
            takePictureIntent.resolveActivity(packageManager)?.let {
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE)
            } ?: run {
                toast(R.string.error_no_camera_to_open)
                finish()
            }
        }
    }

    /**
     * Follows the same check, request and re-entry pattern as launchCamera, using the read-storage
     * permission and a pick intent limited to image types.
     */
    private fun launchGallery() {
        val readPermission = Manifest.permission.READ_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(this, readPermission) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            val permissionArray = arrayOf(readPermission)
            ActivityCompat.requestPermissions(
                this,
                permissionArray,
                GALLERY_PERMISSION_REQUEST_CODE
            )
        } else {
            val intent = Intent().setType("image/*").setAction(Intent.ACTION_PICK)
            startActivityForResult(intent, GALLERY_REQUEST_CODE)
        }
    }

    /**
     * Worked cases for the camera branch: an OK result with a file of 2048 bytes returns RESULT_OK
     * with the File extra. An OK result with a zero-length file deletes the file and returns
     * RESULT_CANCELED. Any other result code only deletes the file. Every branch reaches finish()
     * below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    photoFile?.takeIf { it.length() > 0 }?.also {
                        setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra("RESULT_DATA_FILE", it)
                        )
                    } ?: run {
                        photoFile?.delete()
                        setResult(Activity.RESULT_CANCELED)
                    }
                } else photoFile?.delete()
            }
            GALLERY_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // The Uri the gallery app returned is forwarded unchanged.
                    // getBitmapFromResults opens it later through the content resolver.
                    data?.data?.also {
                        setResult(Activity.RESULT_OK, Intent().putExtra("RESULT_DATA_URI", it))
                    } ?: run {
                        setResult(Activity.RESULT_CANCELED)
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            photoFile = savedInstanceState.getSerializable(STATE_KEY_PHOTO_FILE) as? File
        }
        // A saved photoFile means the camera app was already launched, so its result will come to
        // onActivityResult and the sheet must not appear on top of it.
        if (photoFile != null) {
            return
        }
        // After recreation, the sheet found by its tag is reused so a second copy is not added.
        // Callbacks are set on every create because the method references are bound to the current
        // activity instance.
        val dialog = supportFragmentManager.findFragmentByTag("PICK_IMAGE") as? PickImageSourceBottomSheetDialogFragment
            ?: PickImageSourceBottomSheetDialogFragment.newInstance().also { it.show(supportFragmentManager, "PICK_IMAGE") }
        dialog.setCallbacks(::launchCamera, ::launchGallery)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // This lambda and galleryDenied differ only in their message. Both end the activity when
        // the dialog is dismissed.
        val cameraDenied = {
            MaterialDialog(this).apply {
                title(R.string.dialog_permission_denied)
                message(R.string.dialog_permission_camera_required)
                positiveButton(R.string.ok)
                setOnDismissListener {
                    finish()
                }
                show()
            }
            Unit
        }
        val galleryDenied = {
            MaterialDialog(this).apply {
                title(R.string.dialog_permission_denied)
                message(R.string.image_picker_permission)
                positiveButton(R.string.ok)
                setOnDismissListener {
                    finish()
                }
                show()
            }
            Unit
        }
        // Empty grant results, as when the request is interrupted, simply end the screen.
        if (grantResults.isEmpty()) return finish()
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> {
                val permission = permissions[0]
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale to show offers the app settings screen.
                    // Dismissing the dialog by either button finishes the activity.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        MaterialDialog(this).apply {
                            title(R.string.dialog_permission_denied)
                            message(R.string.dialog_permission_open_settings_to_grant)
                            positiveButton(R.string.open_settings) {
                                startActivity(createAppSettingsIntent(this@ImageSourceActivity))
                            }
                            negativeButton(R.string.cancel)
                            setOnDismissListener {
                                finish()
                            }
                            show()
                        }
                    } else {
                        cameraDenied()
                    }
                } else {
                    launchCamera()
                }
            }
            GALLERY_PERMISSION_REQUEST_CODE -> {
                val permission = permissions[0]
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        MaterialDialog(this).apply {
                            title(R.string.dialog_permission_denied)
                            message(R.string.dialog_permission_open_settings_to_grant)
                            positiveButton(R.string.open_settings) {
                                startActivity(createAppSettingsIntent(this@ImageSourceActivity))
                            }
                            negativeButton(R.string.cancel)
                            setOnDismissListener {
                                finish()
                            }
                            show()
                        }
                    } else {
                        galleryDenied()
                    }
                } else {
                    launchGallery()
                }
            }
            else -> {
                // Unknown request codes end the screen and are passed on to the base class.
                finish()
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Persisting the path lets a capture result be matched to its file after rotation or
        // process recreation while the camera app is open.
        outState.putSerializable(STATE_KEY_PHOTO_FILE, photoFile)
        super.onSaveInstanceState(outState)
    }
}
