/*
 * Lets the user crop an image for a keyboard theme and passes the result on to
 * CustomizeThemeFragment. The image is kept as a temp file under the external cache directory. Its
 * name arrives in the arguments from newInstance and is held in tempImagePath. onViewCreated reads
 * the arguments and sizes the crop area to the keyboard frame, onResume loads the file into
 * cropImageView, and onPause clears it. When the arguments allow it, a menu item opens the gallery
 * and onActivityResult swaps in the chosen image, while the decide button crops, saves a new temp
 * file and opens the customize screen.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentTransaction
import com.zenvovan.keyboard.sdk.KeyboardApplication
import com.zenvovan.keyboard.sdk.ProgressDialog
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.app.Fragment
import com.zenvovan.keyboard.sdk.util.ColorUtil
import com.zenvovan.keyboard.sdk.util.FileUtil
import com.zenvovan.keyboard.sdk.util.GalleryUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import com.zenvovan.keyboard.sdk.widget.CropImageView
import java.io.File

class EditImageFragment : Fragment() {
    private var galleryUtil: GalleryUtil? = null
    var cropImageView: CropImageView? = null
    /**
     * Holds a name resolved against the external cache directory, not an absolute path; loadImage
     * and deleteTempFile both build the file that way.
     */
    var tempImagePath: String? = null
    /**
     * Read from the arguments in onViewCreated; it controls both whether the menu is inflated and
     * whether the change_image item is handled.
     */
    private var showChangeButton = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("画像編集")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply is expected to carry a data Intent, and its uri is handed to
                // galleryUtil for decoding.
                val uri = data!!.data
                // The work is posted with a delay of 100 rather than run at once, and the progress
                // dialog is shown inside the delayed block.
                ThreadUtil.callDelayed({
                    val dialog = ProgressDialog.newInstance("画像読み込み中…")
                    dialog.show(fragmentManager!!, "TAG")
                    galleryUtil?.decodeDocumentBitmap(uri) { success, bitmap ->
                        dialog.dismiss()
                        if (!success) {
                            Toast.makeText(
                                context, "画像の取得に失敗しました", Toast.LENGTH_SHORT
                            ).show()
                            return@decodeDocumentBitmap
                        }
                        cropImageView?.setImageBitmap(bitmap)
                        FileUtil.saveToTempFile(
                            bitmap,
                            activity?.externalCacheDir,
                            object : FileUtil.SaveToTempFileCallback {
                                override fun onTempFileSaved(tempImagePath: String?) {
                                    // Deletes the previous temp file before the field is
                                    // overwritten, so only the newest image file is left. Putting
                                    // the name in the arguments as well lets a recreated fragment
                                    // load it again.
                                    deleteTempFile()
                                    this@EditImageFragment.tempImagePath = tempImagePath
                                    arguments?.putString(ARG_TEMP_IMAGE_FILE_PATH, tempImagePath)
                                }
                            })
                    }
                }, 100)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        galleryUtil = GalleryUtil.sharedInstance(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The change menu appears only when the fragment was created with showChangeButton set to
        // true.
        if (showChangeButton) inflater.inflate(R.menu.edit_image_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return super.onCreateView(inflater, container, savedInstanceState)
            ?: inflater.inflate(R.layout.fragment_theme_edit_image, container, false)
    }

    override fun onDestroy() {
        // The file is kept during a configuration change, because the recreated fragment reads the
        // same name from its arguments and loads it again.
        if (activity?.isChangingConfigurations != true) deleteTempFile()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val switchResult: Boolean
        // change_image is handled only when showChangeButton is true; every other case goes to the
        // base class.
        if (showChangeButton) {
            val id = item.itemId
            if (R.id.change_image == id) {
                val intent = galleryUtil!!.getGalleryIntent()
                startActivityForResult(intent, REQUEST_GALLERY)
                switchResult = true
            } else switchResult = super.onOptionsItemSelected(item)
        } else switchResult = super.onOptionsItemSelected(item)
        return switchResult
    }

    override fun onPause() {
        // Drops the displayed bitmap while paused, and onResume decodes it again from the temp
        // file.
        cropImageView?.setImageBitmap(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // tempImagePath is filled in onViewCreated, which runs before onResume, so the first
        // resume already shows the image.
        if (tempImagePath != null) loadImage(tempImagePath!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arg = arguments
        // A missing arguments bundle or a missing key leaves the change button off.
        showChangeButton = arg?.getBoolean(ARG_SHOW_CHANGE_BUTTON, false) ?: false
        cropImageView = findViewById(R.id.crop_image_view) as CropImageView?
        val width = resources.displayMetrics.widthPixels
        val height = resources.getDimensionPixelSize(R.dimen.input_frame_height)
        cropImageView?.setOutputSize(width, height)
        // Scales the ratio so the width is 10000. For a 1080-pixel screen and a 720-pixel frame,
        // ratioY = 720 / 1080 * 10000 ≈ 6666.7, which gives the same 3:2 shape as the output size.
        val ratioY = height.toFloat() / width * 10000f
        cropImageView?.setCustomRatio(10000f, ratioY)
        tempImagePath = arguments?.getString(ARG_TEMP_IMAGE_FILE_PATH)

        val cancelButton = findViewById(R.id.cancel_button) as AppCompatButton?
        if (KeyboardApplication.isPoiKey && cancelButton != null) {
            cancelButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF3AA0A2")))
        }

        cancelButton?.setOnClickListener { onCancelClicked(this) }

        val decideButton =
            findViewById(R.id.decide_button) as AppCompatButton?
        if (KeyboardApplication.isPoiKey && decideButton != null) {
            decideButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF3AA0A2")))
        }

        decideButton?.setOnClickListener { onDecideClicked(this) }

        ColorUtil.setupButton(cancelButton, this)
        ColorUtil.setupButton(decideButton, this)
    }

    private fun loadImage(tempImagePath: String) {
        val file = File(context!!.externalCacheDir, tempImagePath)
        // decodeFile returns null when the file is missing or can't be decoded, and that null is
        // then set on the view.
        val bitmap = BitmapFactory.decodeFile(file.path)
        cropImageView?.setImageBitmap(bitmap)
    }

    fun deleteTempFile() {
        // Deletes only the file named by the current tempImagePath; when no name is set, nothing
        // happens.
        if (tempImagePath != null) File(context?.externalCacheDir, tempImagePath).delete()
    }

    companion object {
        private const val ARG_TEMP_IMAGE_FILE_PATH = "arg_temp_img_file_path"
        private const val ARG_SHOW_CHANGE_BUTTON = "arg_show_change_button"
        private const val REQUEST_GALLERY = 10002
        @JvmStatic
        fun onCancelClicked(fragment: EditImageFragment) {
            fragment.onBackPressed()
        }

        @JvmStatic
        fun onDecideClicked(fragment: EditImageFragment) {
            // The dialog covers the crop and is dismissed when cropping finishes, whether or not
            // it succeeded.
            val dialog = ProgressDialog.newInstance("画像編集中…")
            dialog.show(fragment.fragmentManager!!, "TAG")
            fragment.cropImageView?.startCrop(object : CropImageView.CropCallback {
                override fun onCropped(success: Boolean, bitmap: Bitmap?) {
                    dialog.dismiss()
                    if (!success) {
                        Toast.makeText(
                            fragment.context, "画像の編集に失敗しました", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    FileUtil.saveToTempFile(
                        bitmap,
                        fragment.context?.externalCacheDir,
                        object : FileUtil.SaveToTempFileCallback {
                            override fun onTempFileSaved(tempImagePath: String?) {
                                // The cropped image is saved as a new temp file, separate from
                                // tempImagePath, and that file is what CustomizeThemeFragment
                                // receives.
                                val file = File(
                                    fragment.context?.externalCacheDir,
                                    tempImagePath
                                )
                                val newFragment = CustomizeThemeFragment.newInstance(
                                    file, null
                                )
                                val transaction = fragment.fragmentManager?.beginTransaction()
                                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                transaction?.replace(
                                    R.id.container,
                                    newFragment,
                                    newFragment.javaClass.name
                                )
                                // Adding the transaction to the back stack under the class name
                                // means the back key returns to this editor.
                                transaction?.addToBackStack(newFragment.javaClass.name)
                                transaction?.commit()
                            }
                        })
                }
            })
        }

        /**
         * imgPath is a name within the external cache directory, and showChangeButton controls the
         * gallery menu item.
         */
        fun newInstance(imgPath: String, showChangeButton: Boolean): EditImageFragment {
            val fragment = EditImageFragment()
            val args = Bundle()
            args.putString(ARG_TEMP_IMAGE_FILE_PATH, imgPath)
            args.putBoolean(ARG_SHOW_CHANGE_BUTTON, showChangeButton)
            fragment.arguments = args
            return fragment
        }
    }
}
