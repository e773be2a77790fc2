/*
 * Shows an overlay above the keyboard that previews one stamp image and lets the user send it into
 * the focused editor or save it. show() stores the stamp and calls loadImage, which fetches
 * ImageData through ApiClient. The result goes to showImage, which draws a bitmap or loads a GIF
 * and only then enables Send and Save. sendImage commits the image through the InputConnection
 * when the editor declares a matching MIME type; otherwise it sends it to the editor's app with an
 * ACTION_SEND intent, and both paths write a temp file through FileManager first. hide() clears
 * stamp and imageData, which makes pending load callbacks drop their results.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.inputmethodservice.InputMethodService
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputContentInfo
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.zenvovan.keyboard.sdk.KeyboardBaseService
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.database.DatabaseManager
import com.zenvovan.keyboard.sdk.model.Gif
import com.zenvovan.keyboard.sdk.model.ImageData
import com.zenvovan.keyboard.sdk.util.ImageFormat
import com.zenvovan.keyboard.sdk.widget.GifImageView

import java.io.File

import androidx.core.view.inputmethod.InputContentInfoCompat

/**
 * Inflates stamp_preview_dialog into itself and stays in the view tree; showing and hiding only
 * toggle visibility.
 */
class StampPreviewDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    private val gifImageView: GifImageView
    private val progressBar: ProgressBar
    private val copyrightView: AppCompatTextView
    private val reloadButton: AppCompatImageView
    private val sendButton: AppCompatButton
    private val saveButton: AppCompatButton

    /**
     * Both shared instances are nullable and every use goes through ?., so a null instance skips
     * that call without an error.
     */
    private val apiClient: ApiClient? = ApiClient.sharedInstance(context)
    private val fileManager: FileManager? = FileManager.sharedInstance(context)

    private var inputService: KeyboardBaseService? = null
    /**
     * The stamp being previewed, set by show() and cleared by hide(); load callbacks compare
     * against it to detect stale results.
     */
    private var stamp: Stamp? = null
    /**
     * The loaded image, null until a fetch succeeds; the send and save paths read it.
     */
    private var imageData: ImageData? = null

    companion object {
        /**
         * Returning true consumes every touch on the dialog body, so those taps never reach the
         * outer click listener that closes the overlay.
         */
        private fun consumeTouch(view: View, motionEvent: MotionEvent): Boolean {
            return true
        }

        private fun onReloadClick(dialog: StampPreviewDialog, view: View) {
            dialog.loadImage()
        }

        private fun onCancelClick(dialog: StampPreviewDialog, view: View) {
            dialog.hide()
        }

        private fun onSendClick(dialog: StampPreviewDialog, view: View) {
            if (dialog.stamp == null && dialog.imageData != null) {
                return
            }
            dialog.sendImage()
        }

        private fun onSaveClick(dialog: StampPreviewDialog, view: View) {
            if (dialog.stamp == null && dialog.imageData != null) {
                return
            }
            dialog.saveImage()
        }

        private fun onCloseClick(dialog: StampPreviewDialog, view: View) {
            dialog.hide()
        }
    }

    init {
        val databaseManager = DatabaseManager.sharedInstance(context)!!
        val applicationInfo = databaseManager.applicationInfo

        LayoutInflater.from(context).inflate(R.layout.stamp_preview_dialog, this)

        val dialogView = findViewById<View>(R.id.stamp_preview_dialog_view)
        dialogView.setOnTouchListener { view, motionEvent -> consumeTouch(view, motionEvent) }

        gifImageView = findViewById(R.id.stamp_preview_image_view)
        progressBar = findViewById(R.id.stamp_preview_progress_bar)
        copyrightView = findViewById(R.id.copyright_text_view)
        reloadButton = findViewById(R.id.stamp_preview_reload_button)
        reloadButton.setOnClickListener { view -> onReloadClick(this, view) }

        sendButton = findViewById(R.id.stamp_preview_send_button)
        // Save is gated on the same flag as Send. When the flag is missing or false, both buttons
        // are removed from the layout; when shown, both start disabled until showImage has an
        // image.
        val isSendEnabled = applicationInfo?.isStampSendEnabled
        if (isSendEnabled == true) {
            sendButton.isEnabled = false
            sendButton.setOnClickListener { view -> onSendClick(this, view) }
        } else {
            sendButton.visibility = View.GONE
        }

        saveButton = findViewById(R.id.stamp_preview_save_button)
        if (isSendEnabled == true) {
            saveButton.isEnabled = false
            saveButton.setOnClickListener { view -> onSaveClick(this, view) }
        } else {
            saveButton.visibility = View.GONE
        }

        findViewById<View>(R.id.stamp_preview_cancel_button)
            .setOnClickListener { view -> onCancelClick(this, view) }

        // Taps on the area around the dialog body close the overlay.
        setOnClickListener { view -> onCloseClick(this, view) }
    }

    fun isShowing(): Boolean {
        return visibility == View.VISIBLE
    }

    fun init(service: KeyboardBaseService?) {
        // Must be set before sending, or sendImage stops at error [001].
        inputService = service
    }

    fun show(stamp: Stamp?) {
        this.stamp = stamp
        // Loading starts before the overlay is made visible.
        loadImage()
        visibility = View.VISIBLE
    }

    fun hide() {
        // Clearing stamp makes in-flight fetch callbacks fail their identity check, and clearing
        // imageData makes a pending GIF load skip drawing.
        stamp = null
        imageData = null
        visibility = View.GONE
        gifImageView.setImageBitmap(null)
        copyrightView.visibility = View.GONE
        copyrightView.text = null
        sendButton.isEnabled = false
        saveButton.isEnabled = false
        reloadButton.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    /**
     * The whole content area becomes touchable, so taps above the keyboard reach the overlay
     * instead of the app behind it.
     */
    fun setTouchableInsets(outInsets: InputMethodService.Insets, window: Window) {
        // The region covers the content view's current size; for example, a 1080x2200 view gives
        // the rect 0,0,1080,2200.
        val contentView = window.findViewById<View>(android.R.id.content)
        val width = contentView.width
        val height = contentView.height
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION
        outInsets.touchableRegion.set(0, 0, width, height)
    }

    private fun loadImage() {
        val currentStamp = stamp
        if (currentStamp == null) {
            hide()
            return
        }
        // A cached image is shown without refetching, so reload after a success costs no request.
        if (imageData != null) {
            showImage()
            return
        }

        reloadButton.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // Callbacks may arrive after the user closed the overlay or opened another stamp. Each one
        // compares the returned stamp with the current one using equals and drops stale results.
        apiClient?.getStampImage(stamp!!, object : ApiClient.GetStampImageCallback {
            override fun onSuccess(stamp: Stamp, imageData: ImageData) {
                if (stamp != this@StampPreviewDialog.stamp) {
                    return
                }
                this@StampPreviewDialog.imageData = imageData
                updateCopyright()
                showImage()
            }

            override fun onFailure(stamp: Stamp) {
                if (stamp != this@StampPreviewDialog.stamp) {
                    return
                }
                this@StampPreviewDialog.imageData = null
                // On failure, the spinner gives way to the reload button, whose click calls
                // loadImage again.
                reloadButton.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }
        })
    }

    private fun updateCopyright() {
        val copyright = stamp?.copyright
        if (TextUtils.isEmpty(copyright)) {
            copyrightView.visibility = View.GONE
            return
        }
        copyrightView.visibility = View.VISIBLE
        copyrightView.text = copyright
    }

    private fun showImage() {
        val currentImageData = imageData
        // With no cached image this falls back to fetching. loadImage only calls back here once
        // imageData is set, so the two methods don't loop.
        if (currentImageData == null) {
            loadImage()
            return
        }

        // GIF loading is asynchronous: the spinner stays up and both buttons stay disabled until
        // load calls back.
        if (ImageFormat.GIF == currentImageData.format) {
            progressBar.visibility = View.VISIBLE
            currentImageData.gif?.load {
                // Drops the loaded GIF if the dialog was hidden or another image replaced it in
                // the meantime.
                if (imageData != null && it == imageData!!.gif) {
                    progressBar.visibility = View.GONE
                    gifImageView.setImageGif(it as Gif)
                    sendButton.isEnabled = true
                    saveButton.isEnabled = true
                }
            }
            return
        }

        progressBar.visibility = View.GONE
        gifImageView.setImageBitmap(currentImageData.bitmap)
        sendButton.isEnabled = true
        saveButton.isEnabled = true
    }

    private fun sendImage() {
        // Each early exit shows a toast with its own bracketed code: [001] to [003] here, [004]
        // and [005] in commitContent, and [006] in shareImage. This lets the failing step be told
        // apart.
        val service = inputService
        if (service == null) {
            Toast.makeText(context, "スタンプ画像送信失敗 [001]", Toast.LENGTH_SHORT).show()
            return
        }

        val editorInfo: EditorInfo? = service.currentInputEditorInfo
        if (editorInfo == null) {
            Toast.makeText(context, "スタンプ画像送信失敗 [002]", Toast.LENGTH_SHORT).show()
            return
        }

        // Content MIME types accepted by the editor, read from the field or from the compat extras
        var mimeTypes: Array<String> = emptyArray()
        // From API 25 the types come from contentMimeTypes. Older editors publish them in extras
        // under the androidx key or, failing that, the support-library key; with neither, the list
        // stays empty.
        if (Build.VERSION.SDK_INT >= 25) {
            val contentMimeTypes = editorInfo.contentMimeTypes
            if (contentMimeTypes != null) {
                mimeTypes = contentMimeTypes
            }
        } else {
            val extras = editorInfo.extras
            if (extras != null) {
                var contentMimeTypes = extras.getStringArray("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES")
                if (contentMimeTypes == null) {
                    contentMimeTypes = editorInfo.extras.getStringArray("android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES")
                }
                if (contentMimeTypes != null) {
                    mimeTypes = contentMimeTypes
                }
            }
        }

        var matched = false
        for (mimeType in mimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, imageData!!.format.mimeType)) {
                matched = true
                break
            }
        }

        if (matched) {
            val inputConnection = inputService?.currentInputConnection
            if (inputConnection == null) {
                Toast.makeText(context, "スタンプ画像送信失敗 [003]", Toast.LENGTH_SHORT).show()
                return
            }
            commitContent(inputConnection, editorInfo)
        } else {
            shareImage(editorInfo)
        }
    }

    private fun commitContent(inputConnection: InputConnection, editorInfo: EditorInfo) {
        // The temp file is written first; its share URI, not the file path, is what the editor
        // receives.
        val file: File? = fileManager?.saveTempStampImage(stamp, imageData)
        if (file == null) {
            Logger.warn("スタンプ画像一時ファイル作成失敗")
            Toast.makeText(context, "スタンプ画像送信失敗 [004]", Toast.LENGTH_SHORT).show()
            return
        }

        val shareUri: Uri? = fileManager?.getShareUriForFile(file)
        val description = ClipDescription(stamp?.name, arrayOf(imageData?.format?.mimeType))
        val keyboardUri: Uri = shareUri!!
        // The stamp's remote image URL travels as the link URI alongside the local content URI.
        val linkUri = Uri.parse(stamp?.imageURL)

        val contentInfoCompat: InputContentInfoCompat
        val flags: Int
        // INPUT_CONTENT_GRANT_READ_URI_PERMISSION lets the editor read the URI.
        if (Build.VERSION.SDK_INT >= 25) {
            contentInfoCompat = InputContentInfoCompat(keyboardUri, description, linkUri)
            flags = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION
        } else {
            contentInfoCompat = InputContentInfoCompat(keyboardUri, description, linkUri)
            flags = 0
        }

        // Hands the file, the editor's package and the URI to FileManager before the commit is
        // attempted.
        fileManager?.setTempFile(file, editorInfo.packageName, shareUri)

        val committed: Boolean = if (Build.VERSION.SDK_INT >= 25) {
            inputConnection.commitContent(contentInfoCompat.unwrap() as InputContentInfo, flags, null)
        } else {
            // Below API 25 the content is passed through a private command, keyed by the protocol the editor declares
            var hasBothMimeKeys = false
            val hasAndroidXMime = editorInfo.extras?.containsKey("androidx.core.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES") == true
            if (hasAndroidXMime && editorInfo.extras?.containsKey("android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES") == true) {
                hasBothMimeKeys = true
            }

            val protocol = when {
                hasBothMimeKeys -> 4
                hasAndroidXMime -> 3
                editorInfo.extras?.containsKey("android.support.v13.view.inputmethod.EditorInfoCompat.CONTENT_MIME_TYPES") == true -> 2
                else -> 0
            }

            if (protocol == 2 || protocol == 3 || protocol == 4) {
                val useSupportLibKeys = (protocol == 2)
                val bundle = Bundle()
                bundle.putParcelable(
                    if (useSupportLibKeys) "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_URI" else "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_URI",
                    contentInfoCompat.contentUri
                )
                bundle.putParcelable(
                    if (useSupportLibKeys) "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_DESCRIPTION" else "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_DESCRIPTION",
                    contentInfoCompat.description
                )
                bundle.putParcelable(
                    if (useSupportLibKeys) "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_LINK_URI" else "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_LINK_URI",
                    contentInfoCompat.linkUri
                )
                bundle.putInt(
                    if (useSupportLibKeys) "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_FLAGS" else "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_FLAGS",
                    flags
                )
                bundle.putParcelable(
                    if (useSupportLibKeys) "android.support.v13.view.inputmethod.InputConnectionCompat.CONTENT_OPTS" else "androidx.core.view.inputmethod.InputConnectionCompat.CONTENT_OPTS",
                    null
                )
                // The boolean returned by performPrivateCommand becomes the commit result.
                inputConnection.performPrivateCommand(
                    if (useSupportLibKeys) "android.support.v13.view.inputmethod.InputConnectionCompat.COMMIT_CONTENT" else "androidx.core.view.inputmethod.InputConnectionCompat.COMMIT_CONTENT",
                    bundle
                )
            } else {
                false
            }
        }

        // On failure the overlay stays open so the user can try again.
        if (!committed) {
            Logger.warn("スタンプ画像送信失敗")
            Toast.makeText(context, "スタンプ画像送信失敗 [005]", Toast.LENGTH_SHORT).show()
            return
        }

        hide()
    }

    private fun shareImage(editorInfo: EditorInfo) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = imageData?.format?.mimeType
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // A new task is needed because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Limits the intent to the editor's own app. If that app has no activity for ACTION_SEND
        // with this type, nothing is written and a toast reports it.
        intent.setPackage(editorInfo.packageName)
        if (intent.resolveActivity(context.packageManager) == null) {
            Logger.warn("スタンプ画像送信不可能")
            Toast.makeText(context, "この入力フィールドでは画像送信できません", Toast.LENGTH_SHORT).show()
            return
        }

        // The temp file is written only after an activity is known to resolve.
        val file: File? = fileManager?.saveTempStampImage(stamp, imageData)
        if (file == null) {
            Logger.warn("スタンプ画像一時ファイル作成失敗")
            Toast.makeText(context, "スタンプ画像送信失敗 [006]", Toast.LENGTH_SHORT).show()
            return
        }

        // Unlike commitContent, the file is registered here without a package or URI.
        fileManager?.setTempFile(file)
        intent.putExtra(Intent.EXTRA_STREAM, fileManager?.getShareUriForFile(file))
        context.startActivity(intent)
        hide()
    }

    /**
     * A SecurityException from the save shows a toast asking the user to allow access, and a null
     * file shows a save-failure toast. Only a successful save hides the overlay and confirms with
     * a toast.
     */
    private fun saveImage() {
        val file: File?
        try {
            file = fileManager?.saveStampImage(stamp, imageData)
        } catch (e: SecurityException) {
            Toast.makeText(context, "スタンプ画像を保存するには、アクセスを許可してください", Toast.LENGTH_SHORT).show()
            return
        }

        if (file == null) {
            Toast.makeText(context, "スタンプ画像保存失敗", Toast.LENGTH_SHORT).show()
            return
        }

        hide()
        Toast.makeText(context, "スタンプ画像を保存しました", Toast.LENGTH_SHORT).show()
    }
}
