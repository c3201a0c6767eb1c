/*
 * Shows one room of the move-in report held on the Application singleton, lets the user flag
 * issues and take photos for each item, and sends the room to the server through MoveInReportApi.
 * The room is found lazily by the room-id extra in the app-wide report, and its items become a
 * RoomItemsAdapter whose callbacks open the camera or confirm a photo deletion. A capture runs
 * from openCamera through the camera app to onActivityResult, which shows the file and queues an
 * UploadPhotoTask. Save, complete, duplicate and skip requests show savingDialog, and
 * responseHandler swaps in the server's report before the next screen opens.
 */
package com.garberen.android.ui.moveinreport

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.garberen.android.Application
import com.garberen.android.model.MoveInReport
import com.garberen.android.model.MoveInReportRoom
import com.garberen.android.moveinreport.MoveInReportApi
import com.garberen.android.ui.moveinreport.AttachmentGridAdapter.Attachment
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.LambdaCallback
import com.garberen.android.util.toast
import com.garberen.pennrosemanagementcontainer.R
import com.afollestad.materialdialogs.MaterialDialog
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import kotlinx.android.synthetic.main.activity_move_in_report_room.*
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response

class MoveInReportRoomActivity : BaseActivity() {

    /**
     * Defaults to false when the extra is absent; it decides whether the save-and-quit menu
     * appears, whether back opens the previous room, and whether a skip advances or finishes.
     */
    private val firstRunThrough: Boolean by lazy {
        intent.extras?.getBoolean("com.garberen.android.extras.first_run_through") ?: false
    }

    private val api = MoveInReportApi.instance

    /**
     * Throws if the room-id extra is missing or no room in the current report has that id, so
     * Application.moveInReport must be set before this activity starts.
     */
    private val room: MoveInReportRoom by lazy {
        val roomId = intent.extras?.getString("com.garberen.android.extras.room_id")
                ?: throw IllegalStateException("Cannot start MoveInReportRoomActivity without roomId")
        requireReport().moveInReportRooms.firstOrNull { it.id == roomId }
                ?: throw IllegalStateException("Cannot start MoveInReportRoomActivity, could not find room with id: $roomId")
    }

    /**
     * Built once, from the room as first resolved, so later replacements of
     * Application.moveInReport by responseHandler do not rebuild these item states.
     */
    private val roomState: RoomItemsAdapter by lazy {
        RoomItemsAdapter(
                room.moveInReportItems.map {
                    RoomItemsAdapter.RoomItemState(
                            id = it.id,
                            name = it.name,
                            itemAttachments = it.attachments.map { item -> Attachment(item.id, item.url) },
                            issueText = it.issueText,
                            hasIssue = it.hasIssue
                    )
                },
                this::openCamera,
                { roomItemId, attachmentId -> deleteConfirmation(roomItemId, attachmentId) })
    }

    /**
     * Holds every photo file captured in this activity instance, only so that onDestroy can delete
     * them.
     */
    private val photoFiles: MutableList<File> = mutableListOf()

    private val screenTitle = "Move In Report"
    override val trackingName = screenTitle

    /**
     * Not cancelable, so the user cannot act while a request is in flight; responseHandler
     * dismisses it and errorHandler hides it.
     */
    private val savingDialog: MaterialDialog by lazy {
        MaterialDialog(this).apply {
            message(R.string.dialog_content_saving)
            cancelable(false)
        }
    }

    // state
    private var currentPhotoId: String? = null
    /**
     * Set before the permission check, so a granted permission result can reopen the camera for
     * the same item; currentPhotoId is only set once the permission is held.
     */
    private var currentRoomItemId: String? = null

    companion object {
        /**
         * The extra keys here must match the ones read by the lazy firstRunThrough and room
         * properties.
         */
        fun createRoomIntent(context: Context, roomId: String, firstRunThrough: Boolean): Intent {
            val intent = Intent(context, MoveInReportRoomActivity::class.java)
            intent.putExtra("com.garberen.android.extras.room_id", roomId)
            intent.putExtra("com.garberen.android.extras.first_run_through", firstRunThrough)
            return intent
        }

        /**
         * Always starts a first run through; throws if there is no report or it has no rooms.
         */
        fun createFirstRoomIntent(context: Context): Intent {
            val report = Application.getInstance().moveInReport
            val firstRoom = report?.moveInReportRooms?.firstOrNull()
            if (firstRoom != null) {
                return createRoomIntent(context, firstRoom.id, true)
            }
            throw IllegalStateException("Cannot start MoveInReportRoomActivity")
        }

        /**
         * The path depends only on the two ids, so openCamera, onActivityResult and
         * UploadPhotoTask reach the same file without passing it; for item "a" and photo "b" it is
         * filesDir/move_in_report/PHOTO_a_b.jpg, with the directory created if missing.
         */
        private fun buildPhotoFile(context: Context, roomItemId: String, photoId: String): File {
            val photoFileName = "PHOTO_${roomItemId}_${photoId}.jpg"
            val photoFile = File(File(context.filesDir, "move_in_report"), photoFileName)
            photoFile.parentFile.mkdirs()
            return photoFile
        }
    }

    /**
     * Expects params in the order roomItemId, photoId, and keeps the application context rather
     * than the activity.
     */
    class UploadPhotoTask(context: Context, private val moveInReportApi: MoveInReportApi) : AsyncTask<String, Void, Unit>() {
        @SuppressLint("StaticFieldLeak")
        val appContext: Context = context.applicationContext

        fun uploadPhoto(vararg params: String?) {
            val roomItemId = params[0] as String
            val photoId = params[1] as String
            val photoFile = buildPhotoFile(appContext, roomItemId, photoId)

            // inSampleSize 2 halves each dimension, so a 4000x3000 capture decodes to 2000x1500;
            // the decode and its stream finish before FileOutputStream opens, because opening it
            // truncates the same file.
            val bitmapOptions = BitmapFactory.Options().apply { inSampleSize = 2 }
            val bitmap = FileInputStream(photoFile).use { BitmapFactory.decodeStream(it, null, bitmapOptions) }
            val fos = FileOutputStream(photoFile)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 75, fos)
            bitmap?.recycle()
            fos.close()

            // The upload body reads the recompressed file, not the original capture.
            val attachmentData = photoFile.asRequestBody("application/octet-stream".toMediaType())

            // execute blocks this background thread; an IOException becomes null and is reported
            // as a failed upload.
            val response = try {
                moveInReportApi.addAttachment(roomItemId, photoId, attachmentData).execute()
            } catch (e: IOException) {
                null
            }

            // doInBackground runs off the main thread, so the toasts are posted to the main
            // looper.
            Handler(Looper.getMainLooper()).post {
                if (response != null && response.isSuccessful) {
                    Toast.makeText(appContext, R.string.move_in_report_room_photo_upload_success, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(appContext, R.string.move_in_report_room_photo_upload_failure, Toast.LENGTH_LONG).show()
                }
            }
        }

        override fun doInBackground(vararg params: String?) {
            uploadPhoto(*params)
        }
    }

    // region Activity lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_move_in_report_room)

        // The footer adapter wraps the item adapter and routes its buttons to the four room
        // actions below.
        val itemsAdapter = RoomFooterAdapter(
                roomState,
                firstRunThrough,
                room.name,
                room.pluralName,
                room.dupable,
                room.skippable,
                this::completeRoom,
                this::duplicateRoom,
                this::skipRoom,
                this::skipOrCompleteRoom)

        roomItemsRecycler.apply {
            adapter = itemsAdapter
            layoutManager = LinearLayoutManager(this@MoveInReportRoomActivity)
            addItemDecoration(SimpleListDividerDecorator(ContextCompat.getDrawable(this@MoveInReportRoomActivity, R.drawable.list_divider), true))
        }

        toolbar.title = room.nickname
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Save and quit saves the room, then finishes without opening another room.
        if (firstRunThrough) {
            toolbar.inflateMenu(R.menu.activity_move_in_report_room)
            toolbar.setOnMenuItemClickListener { item ->
                when (item?.itemId) {
                    R.id.action_save_and_quit -> {
                        saveRoomThen { finish() }
                        true
                    }
                    else -> super.onOptionsItemSelected(item)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Request code 100 matches the one used in openCamera; a cancelled capture or a
            // missing id does nothing.
            100 -> {
                if (resultCode == Activity.RESULT_OK && currentRoomItemId != null && currentPhotoId != null) {
                    val roomItemId = currentRoomItemId!!
                    val photoId = currentPhotoId!!

                    // keep track of this file for later, so we can delete it
                    val photoFile = buildPhotoFile(this, roomItemId, photoId)
                    photoFiles.add(photoFile)

                    // The local file is shown at once while the upload runs in the background.
                    roomState.addAttachment(roomItemId, photoId, photoFile)

                    UploadPhotoTask(this, api).execute(roomItemId, photoId)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * An incomplete issue blocks leaving. On a first run the room is saved, then the previous room
     * opens; for the first room getOrNull(-1) is null, so the activity only finishes.
     */
    override fun onBackPressed() = when {
        hasIncompleteIssue() -> showIncompleteIssueDialog()
        firstRunThrough -> {
            saveRoomThen {
                // The room index is looked up in the report that responseHandler just stored from
                // the save response.
                val prevRoom = requireReport().moveInReportRooms.getOrNull(getRoomIndex() - 1)
                if (prevRoom != null) {
                    startActivity(createRoomIntent(this, prevRoom.id, firstRunThrough))
                }
                finish()
            }
        }
        else -> skipOrCompleteRoom()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the dialog so it does not outlive the activity window; as the property is
        // lazy, this builds it if it was never shown.
        savingDialog.dismiss()
        // Queued after the photo uploads, which AsyncTask runs one at a time
        AsyncTask.SERIAL_EXECUTOR.execute { photoFiles.forEach { it.delete() } }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Code 1000 matches the permission request in openCamera; an empty result means the
            // request was interrupted.
            1000 -> {
                when {
                    grantResults.isEmpty() -> {
                        toast(R.string.move_in_report_room_permission_not_granted_camera)
                    }
                    grantResults[0] == PackageManager.PERMISSION_DENIED -> {
                        toast(R.string.move_in_report_room_permission_denied_camera)
                    }
                    grantResults[0] == PackageManager.PERMISSION_GRANTED -> {
                        // Once granted, the camera reopens for the item that asked for it.
                        currentRoomItemId?.let { openCamera(it) }
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
    // endregion

    private fun openCamera(roomItemId: String) {
        currentRoomItemId = roomItemId
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Each capture gets a fresh UUID, so several photos of one item never share a file.
            currentPhotoId = UUID.randomUUID().toString()
            // The camera app is given a content URI to write the full-size image straight into the
            // private file.
            val photoURI = FileProvider.getUriForFile(
                    this,
                    "com.garberen.pennrosemanagementcontainer.fileprovider",
                    buildPhotoFile(this, roomItemId, currentPhotoId!!))
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                takePictureIntent.resolveActivity(packageManager)?.also {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    startActivityForResult(takePictureIntent, 100)
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1000)
        }
    }

    // region API calls
    private fun completeRoom() {
        // On success the report is refreshed and the next room, or the summary, opens.
        if (hasIncompleteIssue()) showIncompleteIssueDialog() else {
            savingDialog.show()
            api.completeRoom(room.id, buildRoomRequest()).enqueue(LambdaCallback(responseHandler { openNextRoom() }, errorHandler()))
        }
    }

    /**
     * Sends the same room body as completeRoom but to the duplicate endpoint, then advances the
     * same way.
     */
    private fun duplicateRoom() {
        if (hasIncompleteIssue()) showIncompleteIssueDialog() else {
            savingDialog.show()
            api.duplicateRoom(room.id, buildRoomRequest()).enqueue(LambdaCallback(responseHandler { openNextRoom() }, errorHandler()))
        }
    }

    /**
     * Skipping sends no room body and does not check for incomplete issues; outside a first run it
     * just closes the room.
     */
    private fun skipRoom() {
        savingDialog.show()
        api.skipRoom(room.id).enqueue(LambdaCallback(responseHandler { if (firstRunThrough) openNextRoom() else finish() }, errorHandler()))
    }

    /**
     * A room already skipped with no issue text and no attachments closes with no request; if the
     * user added a photo to a skipped room, it is sent as complete.
     */
    private fun skipOrCompleteRoom() = when {
        hasIncompleteIssue() -> showIncompleteIssueDialog()
        room.skipped && !hasRoomContent() -> finish()
        else -> {
            savingDialog.show()
            api.completeRoom(room.id, buildRoomRequest()).enqueue(LambdaCallback(responseHandler { finish() }, errorHandler()))
        }
    }

    /**
     * The action runs only after a successful save; an error leaves the user on this room.
     */
    private fun saveRoomThen(action: () -> Unit) = when {
        hasIncompleteIssue() -> showIncompleteIssueDialog()
        else -> {
            savingDialog.show()
            api.saveRoom(room.id, buildRoomRequest())
                    .enqueue(LambdaCallback(responseHandler(ActionWrapper(action)), errorHandler()))
        }
    }

    /**
     * After the last room the summary screen opens; this room finishes in both cases.
     */
    private fun openNextRoom() {
        val roomIndex = getRoomIndex()
        val nextRoom = requireReport().moveInReportRooms.getOrNull(roomIndex + 1)
        if (nextRoom != null) {
            startActivity(createRoomIntent(this, nextRoom.id, firstRunThrough))
        } else {
            startActivity(MoveInReportSummaryActivity.createIntent(this))
        }
        finish()
    }

    /**
     * The attachment leaves the adapter only after the server confirms the removal.
     */
    private fun deletePhoto(roomItemId: String, attachmentId: String) {
        api.removeAttachment(roomItemId, attachmentId).enqueue(
                PhotoDeleteCallback(
                        responseHandler {
                            roomState.removeAttachment(roomItemId, attachmentId)
                            toast(R.string.move_in_report_photo_delete_success)
                        },
                        this))
    }

    private fun deleteConfirmation(roomItemId: String, attachmentId: String) {
        AlertDialog.Builder(this)
                .setTitle(R.string.move_in_report_dialog_delete_title)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.move_in_report_dialog_delete, DialogInterface.OnClickListener { _, _ -> deletePhoto(roomItemId, attachmentId) })
                .show()
    }

    /**
     * On success the app-wide report is replaced by the one in the body, and it becomes null if
     * the body is missing, before onSuccess runs; any other response just shows the error toast.
     */
    private fun responseHandler(onSuccess: () -> Unit): (Response<MoveInReportApi.MoveInReportResponse>?) -> Unit = { response ->
        savingDialog.dismiss()
        when {
            response != null && response.isSuccessful -> {
                val application = Application.getInstance()
                application.moveInReport = response.body()?.moveInReport
                onSuccess()
            }
            else -> toast(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
        }
    }

    /**
     * Handles failures that produced no response, such as network errors.
     */
    private fun errorHandler(): (Throwable) -> Unit = {
        savingDialog.hide()
        toast(R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
    }
    // endregion

    // region Helper functions
    private fun requireReport(): MoveInReport {
        return Application.getInstance().moveInReport
                ?: throw IllegalStateException("No MoveInReport found")
    }

    /**
     * Returns -1 when the room id is absent from the current report.
     */
    private fun getRoomIndex() = requireReport().moveInReportRooms.indexOfFirst { it.id == room.id }

    /**
     * An item counts as incomplete when it is flagged with an issue but its text is null or empty,
     * e.g. hasIssue true with issueText "".
     */
    private fun hasIncompleteIssue() =
            roomState.roomItemStates.any { it.issueText.isNullOrEmpty() && it.hasIssue }

    /**
     * A room has content when any item has issue text or at least one attachment.
     */
    private fun hasRoomContent() =
            roomState.roomItemStates.any { !it.issueText.isNullOrEmpty() || it.itemAttachments.isNotEmpty() }

    private fun showIncompleteIssueDialog() = MaterialDialog(this).apply {
        title(R.string.move_in_report_dialog_incomplete_issue)
        message(R.string.move_in_report_dialog_incomplete_issue_message)
        positiveButton(R.string.ok)
    }.show()
    // endregion

    private fun buildRoomRequest(): MoveInReportApi.CompletedMoveInReportRoom {
        // Only the id, issue text and flag of each item are sent; photos travel separately through
        // addAttachment.
        return MoveInReportApi.CompletedMoveInReportRoom(
                roomState.roomItemStates.map {
                    MoveInReportApi.CompletedMoveInReportRoomItem(
                            id = it.id,
                            issueText = it.issueText,
                            hasIssue = it.hasIssue)
                })
    }
}
