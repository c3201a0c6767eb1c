/*
 * Collects the post's text in two fields and an optional photo picked through ImageSourceActivity,
 * holding the photo as base64 in photoBase64 until submit. The submit menu item checks both
 * fields, builds a CommunityPost and fetches CreateCommunityPost. On success it flags the resident
 * as having posted and returns to BulletinActivity. SnackbarErrorListener, anchored on the subject
 * field, handles failures.
 */
package com.garberen.android.ui.home.bulletin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.garberen.android.AppPreferences
import com.garberen.android.feed.CommunityPost
import com.garberen.android.network.SnackbarErrorListener
import com.garberen.android.network.community.CreateCommunityPost
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.ui.views.AddPhotoView2
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.bitmapToBase64
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.coroutines.launch
import org.json.JSONObject

/** A new bulletin post: subject, description and an optional photo. Once posted, the bulletin shows it. */
class CreateCommunityPostActivity : BaseActivity() {
    override val trackingName = "Create Community Post"

    /**
     * Null until a photo is encoded. A later pick replaces it, and a failed or cancelled pick
     * leaves it unchanged.
     */
    private var photoBase64: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_community_post)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<AddPhotoView2>(R.id.createPostPhoto).setOnClickListener {
            // The result comes back to onActivityResult under PICK_PHOTO.
            startActivityForResult(ImageSourceActivity.createIntent(this), PICK_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored, so any earlier photo stays.
        if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK) return
        val preview = findViewById<AddPhotoView2>(R.id.createPostPhoto)
        // Loading is cleared below only when no bitmap results; otherwise the preview is simply
        // replaced.
        preview.setPreviewLoading(true)
        // Runs in lifecycleScope, so the decoding is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val bitmap = ImageSourceActivity.getBitmapFromResults(this@CreateCommunityPostActivity, data)
            if (bitmap == null) {
                preview.setPreviewLoading(false)
                return@launch
            }
            preview.setImagePreview(bitmap)
            // bitmapToBase64 recycles what it encodes, and the preview still draws this bitmap
            photoBase64 = bitmapToBase64(bitmap.copy(bitmap.config, false))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_submit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.action_submit) {
            val subject = findViewById<EditText>(R.id.createPostSubject)
            val description = findViewById<EditText>(R.id.createPostDescription)
            // Both fields are checked before returning, so both errors show at once when both are
            // blank.
            if (subject.text.isBlank()) subject.error = getString(R.string.error_field_required)
            if (description.text.isBlank()) description.error = getString(R.string.error_field_required)
            if (subject.text.isBlank() || description.text.isBlank()) return true
            // Text is trimmed. photoBase64 is read at this moment, so a photo still being encoded
            // is not attached.
            val post = CommunityPost(subject.text.toString().trim(), description.text.toString().trim(), photoBase64)
            CreateCommunityPost(post, object : SnackbarErrorListener(subject) {
                override fun onSuccess(jsonResult: JSONObject) {
                    AppPreferences.residentBulletinPost = true
                    // CLEAR_TOP lets an existing BulletinActivity in the back stack receive the
                    // intent, dropping the screens above it. The intent also passes the
                    // created-post message.
                    startActivity(BulletinActivity.createIntent(this@CreateCommunityPostActivity, R.string.community_post_created)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    finish()
                }
            }).fetch()
        }
        // Every item counts as handled, including items that neither branch matches.
        return true
    }

    companion object {
        private const val PICK_PHOTO = 1

        fun createIntent(context: Context) = Intent(context, CreateCommunityPostActivity::class.java)
    }
}
