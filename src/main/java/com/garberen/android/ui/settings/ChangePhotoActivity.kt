/*
 * Has no layout of its own. On first creation it launches ImageSourceActivity, turns the returned
 * image into a bitmap, uploads it as a Base64 avatar, and stores the returned avatar URL on the
 * current user. A cancelled pick, a missing bitmap, a failed upload and a successful one all end
 * in finish; only the successful upload sets RESULT_OK.
 */
package com.garberen.android.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.garberen.android.Application
import com.garberen.android.api.auth.UploadAvatarRequest
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.ui.sharedcomponents.ImageSourceActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.bitmapToBase64
import com.garberen.android.util.toastNetworkError
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Changes the user's photo: one picked through [ImageSourceActivity], uploaded as the avatar.
 * Finishes with RESULT_OK once the new avatar is the user's.
 */
class ChangePhotoActivity : BaseActivity() {
    override val trackingName = "Change Photo"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped on recreation, since the pick launched earlier is still pending and its result
        // still arrives in onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(ImageSourceActivity.createIntent(this), PICK_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored and leave the activity open.
        if (requestCode != PICK_PHOTO) return
        if (resultCode != Activity.RESULT_OK) {
            finish()
            return
        }
        // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            val bitmap = ImageSourceActivity.getBitmapFromResults(this@ChangePhotoActivity, data)
            // With no bitmap, the screen closes without uploading and without setting a result.
            if (bitmap == null) {
                finish()
                return@launch
            }
            UploadAvatarRequest(bitmapToBase64(bitmap), object : CachedApiRequest.CallbackListener {
                override fun onSuccess(response: JSONObject) {
                    // optString gives an empty string when avatar_url is absent, and that value is
                    // what gets stored.
                    Application.getInstance().currentUser?.avatarUrl = response.optString("avatar_url")
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure(statusCode: Int?, message: String?, request: CachedApiRequest, response: JSONObject?) {
                    // A null message falls back to the generic network error text.
                    toastNetworkError(message)
                    finish()
                }
            }).fetch()
        }
    }

    companion object {
        /**
         * Request code that ties the pick's result back to this activity.
         */
        private const val PICK_PHOTO = 1
    }
}
