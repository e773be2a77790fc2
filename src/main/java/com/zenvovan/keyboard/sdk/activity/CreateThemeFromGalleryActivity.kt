/*
 * Lets the user pick a gallery image, decodes it while a progress dialog shows, saves it to a temp
 * file and opens the image editor on it. onCreate launches the picker only on first creation, and
 * the result stays RESULT_CANCELED; a cancelled pick or a failed decode finishes the activity.
 */
package com.zenvovan.keyboard.sdk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.zenvovan.keyboard.sdk.ProgressDialog
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.util.FileUtil
import com.zenvovan.keyboard.sdk.util.GalleryUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil

class CreateThemeFromGalleryActivity : CreateThemeActivity() {
    private var galleryUtil: GalleryUtil? = null

    private fun launchGallery() {
        // onActivityResult matches 10002 to recognise the result of this pick.
        startActivityForResult(galleryUtil?.getGalleryIntent(), 10002)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 10002) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                // Waits 100 ms before showing the dialog and starting the decode.
                ThreadUtil.callDelayed({
                    val dialog = ProgressDialog.newInstance("画像読み込み中…")
                    dialog.show(supportFragmentManager, "TAG")
                    galleryUtil?.decodeDocumentBitmap(uri) { success, bitmap ->
                        dialog.dismiss()
                        if (!success) {
                            Toast.makeText(this@CreateThemeFromGalleryActivity, "画像の取得に失敗しました", Toast.LENGTH_SHORT).show()
                            finish()
                            return@decodeDocumentBitmap
                        }
                        // The bitmap goes to a temp file under externalCacheDir, and the editor
                        // opens on the saved name with isTempFile set to true.
                        FileUtil.saveToTempFile(bitmap, externalCacheDir, object : FileUtil.SaveToTempFileCallback {
                            override fun onTempFileSaved(fileName: String?) {
                                startEditImage(fileName, true)
                            }
                        })
                    }
                }, 100)
            } else {
                finish()
            }
            return
        }
        // Request codes other than 10002 fall through to the default handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_theme_from_gallery)

        galleryUtil = GalleryUtil.sharedInstance(this)
        setResult(Activity.RESULT_CANCELED)

        if (savedInstanceState == null) launchGallery()
    }
}
