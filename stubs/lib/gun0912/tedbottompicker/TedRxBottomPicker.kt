// Stand-in for TedBottomPicker 2.x (gun0912.tedbottompicker): TedRxBottomPicker.with(activity) and the builder calls
// the app makes. The picker is a multi-choice dialog of the image files on the device (MediaStore); OK emits the
// ticked files' Uris, cancel emits nothing. Written from the app's callers.
package gun0912.tedbottompicker

import android.app.AlertDialog
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import io.reactivex.Single
import java.io.File

class TedRxBottomPicker private constructor() {

    class Builder internal constructor(private val activity: FragmentActivity) {
        @StringRes
        private var titleResId = 0
        private var selectedUriList: List<Uri> = emptyList()
        private var selectMaxCount = Int.MAX_VALUE

        // A dialog has no peek height; the call is accepted so the chain stays as the library's.
        fun setPeekHeight(peekHeight: Int): Builder = this

        fun setTitle(@StringRes titleResId: Int): Builder {
            this.titleResId = titleResId
            return this
        }

        fun setSelectedUriList(selectedUriList: List<Uri>): Builder {
            this.selectedUriList = selectedUriList
            return this
        }

        fun setSelectMaxCount(selectMaxCount: Int): Builder {
            this.selectMaxCount = selectMaxCount
            return this
        }

        /**
         * Shows a dialog listing file names, where the library shows a bottom sheet with a
         * thumbnail grid and camera and gallery tiles.
         */
        fun showMultiImage(): Single<List<Uri>> = Single.create { emitter ->
            val labels = LinkedHashMap<Uri, String>()
            selectedUriList.forEach { labels[it] = it.lastPathSegment ?: it.toString() }
            labels.putAll(queryImages())
            val uris = labels.keys.toList()
            val ticked = selectedUriList.toMutableSet()
            val builder = AlertDialog.Builder(activity)
            if (titleResId != 0) builder.setTitle(titleResId)
            val dialog = builder
                    .setMultiChoiceItems(labels.values.toTypedArray(), BooleanArray(uris.size) { uris[it] in ticked }) { dialog, which, isChecked ->
                        if (isChecked && ticked.size >= selectMaxCount) {
                            (dialog as AlertDialog).listView.setItemChecked(which, false)
                            // The text is fixed here, where the library lets the caller set it
                            // with setSelectMaxCountErrorText.
                            Toast.makeText(activity, "You can select up to $selectMaxCount images", Toast.LENGTH_SHORT).show()
                        } else if (isChecked) {
                            ticked.add(uris[which])
                        } else {
                            ticked.remove(uris[which])
                        }
                    }
                    .setPositiveButton(android.R.string.ok) { _, _ -> emitter.onSuccess(uris.filter { it in ticked }) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
            emitter.setCancellable { dialog.dismiss() }
            dialog.show()
        }

        private fun queryImages(): Map<Uri, String> {
            val images = LinkedHashMap<Uri, String>()
            val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA)
            val cursor = try {
                activity.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC")
            } catch (e: SecurityException) {
                null
            } ?: return images
            cursor.use {
                while (it.moveToNext()) {
                    val uri = Uri.fromFile(File(it.getString(2)))
                    images[uri] = it.getString(1) ?: uri.toString()
                }
            }
            return images
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: FragmentActivity): Builder = Builder(activity)
    }
}
