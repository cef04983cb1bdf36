/*
 * Collects the customer's name, contact and delivery address for checkout and submits the order.
 * onCreate reads the required "Data" extra, fills the form and the matching fields from the stored
 * profile in AppPreferences.userData, and wires the listeners. Tapping the city field opens
 * AreaActivity, and onActivityResult keeps the chosen City and shows its delivery fee. Tapping
 * checkout runs submitOrder with "knet": it re-reads and validates every field, saves them back as
 * the profile, sends the cart in a CheckoutRqm, and routes the response by payment method.
 */
package com.spark.debla.features.userData

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.widget.Toast

import androidx.core.app.TaskStackBuilder

import app.storage.AppPreferences
import app.network.api.RequestHelper
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.local.UserData
import com.spark.debla.data.network.models.request.checkout.CheckoutRqm
import com.spark.debla.data.network.models.response.cartCheck.City
import com.spark.debla.data.network.models.response.cartCheck.Data
import com.spark.debla.features.area.AreaActivity
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.myOrders.MyOrdersActivity
import com.spark.debla.features.payment.PaymentActivity
import com.spark.debla.utilities.addTrimmedTextListener
import com.spark.debla.utilities.isValidIdNumber
import com.spark.debla.utilities.showView
import kotlinx.android.synthetic.main.activity_user_data.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class UserDataActivity : BaseDrawerActivity() {


    /**
     * Checkout data from the "Data" extra, set in onCreate. It supplies the governates handed to
     * the area picker and the currency shown in the delivery text.
     */
    private lateinit var data: Data

    private lateinit var firstName: String
    private lateinit var lastName: String
    private lateinit var phone: String
    private lateinit var civilId: String
    /**
     * The only input not read from a text field. It comes from the saved profile or from the
     * AreaActivity result, and validateInputs rejects null, which is why submitOrder can use
     * city!!.
     */
    private var city: City? = null
    private lateinit var block: String
    private lateinit var street: String
    private lateinit var avenue: String
    private lateinit var building: String
    private lateinit var floor: String
    private lateinit var flat: String
    private lateinit var notes: String

    private fun submitOrder(method: String) {
        if (!validateInputs()) return

        showLoading()
        // The profile is saved before the request is sent, so the entered details are kept for the
        // next prefill even if the checkout call fails.
        AppPreferences.userData = UserData(
            firstName, lastName, phone, civilId, city!!, block, avenue, street,
            building, floor, flat
        )
        // A null response shows the no-data toast. onError only hides the loading indicator.
        RequestHelper.submitCheckout(
            rqm = CheckoutRqm(
                firstName, lastName, phone, civilId, city!!.id, block, avenue, street,
                building, floor, flat, notes, method, AppPreferences.cart.products
            ), onSuccess = { rsm ->
                dismissLoading()
                rsm?.let {
                    navigateAfterCheckout(it, method)
                } ?: Toast.makeText(this, getString(R.string.common_no_data), Toast.LENGTH_LONG)
                    .show()
            }, onError = {
                dismissLoading()
            }
        )
    }

    /**
     * Trims every text field into the member fields, then checks them in screen order and stops at
     * the first failure. That field gets an error, is scrolled into view and is focused. Last
     * name, avenue, floor, flat and notes may be empty.
     */
    private fun validateInputs(): Boolean {
        firstName = etFName.text.toString().trim()
        lastName = etLName.text.toString().trim()
        phone = etPhone.text.toString().trim()
        civilId = etCivilId.text.toString().trim()
        block = etBlock.text.toString().trim()
        street = etStreet.text.toString().trim()
        avenue = etAvenue.text.toString().trim()
        building = etBuilding.text.toString().trim()
        floor = etFloor.text.toString().trim()
        flat = etFlat.text.toString().trim()
        notes = etNotes.text.toString().trim()
        if (firstName.isEmpty()) {
            etFName.error = getString(R.string.user_no_f_name)
            svContainer.smoothScrollTo(0, etFName.top)
            etFName.requestFocus()
            return false
        }
        // After trimming, the phone must be exactly 8 characters, so "5551234" (7) fails. Digits
        // are not checked here.
        if (phone.isEmpty() || phone.length != 8) {
            etPhone.error = getString(R.string.user_no_phone)
            svContainer.smoothScrollTo(0, etPhone.top)
            etPhone.requestFocus()
            return false
        }
        // The civil ID rule is left entirely to isValidIdNumber.
        if (!isValidIdNumber(civilId)) {
            etCivilId.error = getString(R.string.user_empty_id)
            svContainer.smoothScrollTo(0, etCivilId.top)
            etCivilId.requestFocus()
            return false
        }
        // City is picked rather than typed, so the error is shown on etCity, the field that opens
        // the picker.
        if (city == null) {
            etCity.error = getString(R.string.user_no_city)
            svContainer.smoothScrollTo(0, etCity.top)
            etCity.requestFocus()
            return false
        }
        if (block.isEmpty()) {
            etBlock.error = getString(R.string.user_no_block)
            svContainer.smoothScrollTo(0, etBlock.top)
            etBlock.requestFocus()
            return false
        }
        if (street.isEmpty()) {
            etStreet.error = getString(R.string.user_no_street)
            svContainer.smoothScrollTo(0, etStreet.top)
            etStreet.requestFocus()
            return false
        }
        if (building.isEmpty()) {
            etBuilding.error = getString(R.string.user_no_building)
            svContainer.smoothScrollTo(0, etBuilding.top)
            etBuilding.requestFocus()
            return false
        }
        return true
    }

    private fun navigateAfterCheckout(
        rsm: com.spark.debla.data.network.models.response.checkout.CheckoutRsm,
        method: String
    ) {
        // A method other than "cash" or "knet" does nothing more after loading is dismissed. This
        // screen only ever passes "knet".
        when (method) {
            "cash" -> {
                // Only the cash path clears the cart here. The knet path leaves it in place while
                // the payment screen opens.
                AppPreferences.clearCart()
                Toast.makeText(this, rsm.message!!, Toast.LENGTH_LONG).show()
                // Opens the orders screen with the home screen beneath it
                val intent = TaskStackBuilder.create(this)
                intent.addNextIntent(Intent(this, HomeActivity::class.java))
                intent.addNextIntent(Intent(this, MyOrdersActivity::class.java))
                intent.startActivities()
            }

            "knet" -> {
                // The payment screen receives the checkout URL under the "Link" key.
                startActivity<PaymentActivity>("Link" to rsm.data!!.url)
            }
        }
    }

    /**
     * Fills both the views and the member fields, so city is already set from the profile even if
     * the picker is never opened.
     */
    private fun populateFromProfile() {
        etFName.setText(AppPreferences.userData.firstName)
        etLName.setText(AppPreferences.userData.lastName)
        etPhone.setText(AppPreferences.userData.phone)
        etCivilId.setText(AppPreferences.userData.civilId)
        etCity.setText(AppPreferences.userData.city?.name)
        etBlock.setText(AppPreferences.userData.block)
        etStreet.setText(AppPreferences.userData.street)
        etAvenue.setText(AppPreferences.userData.avenue)
        etBuilding.setText(AppPreferences.userData.building)
        etFloor.setText(AppPreferences.userData.floor)
        etFlat.setText(AppPreferences.userData.flat)

        firstName = AppPreferences.userData.firstName
        lastName = AppPreferences.userData.lastName
        phone = AppPreferences.userData.phone
        civilId = AppPreferences.userData.civilId
        city = AppPreferences.userData.city
        block = AppPreferences.userData.block
        street = AppPreferences.userData.street
        avenue = AppPreferences.userData.avenue
        building = AppPreferences.userData.building
        floor = AppPreferences.userData.floor
        flat = AppPreferences.userData.flat
    }

    /**
     * Clears a field's error as soon as its trimmed text is non-empty. Civil ID has no listener,
     * so its error stays until the next submit.
     */
    private fun attachErrorClearing() {
        etFName.addTrimmedTextListener { if (it.isNotEmpty()) etFName.error = null }
        etPhone.addTrimmedTextListener { if (it.isNotEmpty()) etPhone.error = null }
        etCity.addTrimmedTextListener { if (it.isNotEmpty()) etCity.error = null }
        etBlock.addTrimmedTextListener { if (it.isNotEmpty()) etBlock.error = null }
        etStreet.addTrimmedTextListener { if (it.isNotEmpty()) etStreet.error = null }
        etBuilding.addTrimmedTextListener { if (it.isNotEmpty()) etBuilding.error = null }
    }

    override fun isDrawerEnabled(): Boolean = false

    override fun isToolbarVisible(): Boolean = true

    /**
     * Any RESULT_OK is taken as a city pick, since request code 0 is the only one launched here.
     * The delivery text combines the city's delivery fee with the currency from data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            city = data?.getParcelableExtra("City")
            etCity.setText(city?.name)
            tvDelivery.text =
                getString(R.string.user_delivery, city?.delivery, this.data.currency)
            tvDelivery.showView()
        }
    }

    /**
     * Returns true without inflating a menu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_data)

        // The "Data" extra is required, and the !! throws if it is missing.
        data = intent.getParcelableExtra<Data>("Data")!!

        showBackArrow()
        populateFromProfile()
        attachErrorClearing()

        etCity.setOnClickListener {
            // Opens the area picker with request code 0 and the governates under "Areas".
            startActivityForResult<AreaActivity>(0, "Areas" to data.governates)
        }

        tvCheckout.setOnClickListener {
            submitOrder("knet")
        }
    }

    /**
     * Preference changes need no handling on this screen.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}
}
