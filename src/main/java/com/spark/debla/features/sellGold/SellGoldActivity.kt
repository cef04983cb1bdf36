/*
 * Collects a seller's name, phone, ID number, description and up to five picked images, validates
 * them, and uploads them as one multipart request. Picking first checks the storage and camera
 * permissions; if any is missing, a rationale dialog leads to the system request, whose result
 * callback calls the picker again. The picked URIs live in selectedImages, which presets the
 * picker's selection and also feeds the grid adapter and the upload. validateForm assigns the
 * lateinit fields that submitForm reads, so a submit only runs after validation passes.
 */
package com.spark.debla.features.sellGold

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import app.storage.AppPreferences
import app.network.api.RequestHelper
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.features.payment.PaymentActivity
import com.spark.debla.utilities.createFilePart
import com.spark.debla.utilities.createTextBody
import com.spark.debla.utilities.hasPermissions
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.isValidIdNumber
import com.spark.debla.utilities.showView
import gun0912.tedbottompicker.GridSpacingItemDecoration
import gun0912.tedbottompicker.TedRxBottomPicker
import kotlinx.android.synthetic.main.activity_sell_gold.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.startActivity

class SellGoldActivity : BaseDrawerActivity() {

    /**
     * Request code that links requestPermissions to the matching branch in
     * onRequestPermissionsResult.
     */
    private val STORAGE_PERMISSION_CODE = 800

    private lateinit var adapter: SellImageAdapter
    /**
     * These four are assigned only in validateForm, so reading them before a validation pass
     * throws.
     */
    private lateinit var name: String
    private lateinit var phone: String
    private lateinit var civilId: String
    private lateinit var desc: String
    /**
     * The list is replaced on every pick result rather than appended to.
     */
    private var selectedImages: MutableList<Uri> = mutableListOf()

    override fun isDrawerEnabled(): Boolean = true

    override fun isToolbarVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_gold)

        etName.requestFocus()
        populateMenu(AppPreferences.extraPages)
        setupRecyclerView()

        tvImage.setOnClickListener { pickImages() }

        tvSend.setOnClickListener {
            if (validateForm()) submitForm()
        }
    }

    private fun hasStoragePermissions(): Boolean =
            hasPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)

    @SuppressLint("CheckResult")
    private fun pickImages() {
        // Without all three permissions the picker stays closed, and the dialog path may come back
        // here through onRequestPermissionsResult.
        if (!hasStoragePermissions()) {
            showPermissionRationale()
            return
        }

        // Bottom sheet picker: half-screen height, current selection preset, at most 5 images
        TedRxBottomPicker.with(this).setPeekHeight(resources.displayMetrics.heightPixels / 2).setTitle(R.string.sell_pick_images)
            .setSelectedUriList(selectedImages).setSelectMaxCount(5).showMultiImage()
            .subscribe({ imagesList ->
                       selectedImages = imagesList.toMutableList()
                       adapter.updateImages(selectedImages)
                       // An empty result, for example when the user deselects every image,
                       // switches the view back to the empty-state text.
                       if (selectedImages.isEmpty()) showEmptyState()
                       else showImageList()
                   }, { it.printStackTrace() })
    }

    private fun validateForm(): Boolean {
        name = etName.text.toString().trim()
        phone = etPhone.text.toString().trim()
        civilId = etCivilId.text.toString().trim()
        desc = etDesc.text.toString().trim()

        return when {
            name.isEmpty() -> {
                etName.error = getString(R.string.sell_name_error)
                svContainer.smoothScrollTo(0, etName.top)
                etName.requestFocus()
                false
            }
            // Only a length of exactly 8 after trimming passes, and the characters themselves are
            // not checked: "1234567" fails and "12345678" passes.
            phone.isEmpty() || phone.length != 8 -> {
                etPhone.error = getString(R.string.sell_phone_error)
                svContainer.smoothScrollTo(0, etPhone.top)
                etPhone.requestFocus()
                false
            }
            !isValidIdNumber(civilId) -> {
                etCivilId.error = getString(R.string.user_empty_id)
                svContainer.smoothScrollTo(0, etCivilId.top)
                etCivilId.requestFocus()
                false
            }
            desc.isEmpty() -> {
                etDesc.error = getString(R.string.sell_desc_error)
                svContainer.smoothScrollTo(0, etDesc.top)
                etDesc.requestFocus()
                false
            }
            // Images are checked last and shown as a toast, because there is no input field to
            // attach an error to.
            selectedImages.isEmpty() -> {
                Toast.makeText(this, R.string.sell_image_error, Toast.LENGTH_SHORT).show()
                false
            }
            else -> true
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Calls pickImages whatever grantResults holds; if permission is still denied, the check
        // fails again and the rationale dialog comes back.
        if (requestCode == STORAGE_PERMISSION_CODE) pickImages()
    }

    private fun requestPermissions() {
        ActivityCompat.requestPermissions(this,
                arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA), STORAGE_PERMISSION_CODE)
    }

    private fun submitForm() {
        showLoading()
        // Text values go in as parts keyed by these form names, and images go in as separate file
        // parts.
        val body = hashMapOf<String, RequestBody>()
        val files = arrayListOf<MultipartBody.Part>()
        body["name"] = createTextBody(name)
        body["phone"] = createTextBody(phone)
        body["civil_id"] = createTextBody(civilId)
        body["desc"] = createTextBody(desc)
        // Each image is named by its position, so three picks give images[0], images[1] and
        // images[2]; uri.path!! throws for a URI without a path.
        selectedImages.forEachIndexed { index, uri ->
            files.add(createFilePart(uri.path!!, "images[$index]"))
        }

        RequestHelper.submitSellGold(body, files, { rsm ->
            dismissLoading()
            // A null response only hides the loader, while a response whose data is null throws at
            // data!!.
            rsm?.let {
                // The payment screen receives the returned URL under "Link" and the source tag
                // under "From".
                startActivity<PaymentActivity>("Link" to it.data!!.url, "From" to "SellGold")
            }
        }, { dismissLoading() })
    }

    fun showEmptyState() {
        tvImageEmpty.showView()
        rvFiles.hideView()
    }

    private fun setupRecyclerView() {
        rvFiles.apply {
            // Three columns, which matches the span count given to the spacing decoration.
            layoutManager = GridLayoutManager(this@SellGoldActivity, 3)
            addItemDecoration(GridSpacingItemDecoration(3, 50, true))
        }
        // The adapter must be created here before any pick result calls updateImages on it.
        adapter = SellImageAdapter(this, ArrayList())
        rvFiles.adapter = adapter
        rvFiles.setHasFixedSize(true)
    }

    private fun showImageList() {
        tvImageEmpty.hideView()
        rvFiles.showView()
    }

    private fun showPermissionRationale() {
        alert(Appcompat, R.string.sell_permissions, R.string.sell_dialog_title) {
            // The positive button is the only route to the system permission request.
            positiveButton(R.string.sell_grant_permissions, { requestPermissions() })
            negativeButton(R.string.sell_cancel, { it.dismiss() })
        }.show()
    }
}
