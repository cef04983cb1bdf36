/*
 * Shows a contact screen that fetches the site's contact details and lets the user send a checked
 * message. onCreate fills the drawer menu from stored pages and starts the fetch. Only a
 * successful fetch wires the link icons, field watchers and send button through setupScreen.
 * Sending runs validateForm, which fills the four lateinit fields that submitContactUs then reads;
 * a reply shows its message and closes the screen.
 */
package com.spark.debla.features.contactUs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import com.spark.debla.R
import com.spark.debla.data.network.models.response.contactInfo.Site
import com.spark.debla.utilities.addTrimmedTextListener
import com.spark.debla.utilities.hideView
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : BaseDrawerActivity() {
    // Set only by validateForm from trimmed field text; reading any of these four before a
    // validation run throws UninitializedPropertyAccessException.
    private lateinit var name: String
    private lateinit var email: String
    private lateinit var phone: String
    private lateinit var message: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        populateMenu(AppPreferences.extraPages)
        loadContactInfo()
    }

    override fun isDrawerEnabled() = true
    override fun isToolbarVisible() = true

    private fun loadContactInfo() {
        showLoading()
        // The first lambda takes a possibly null reply, the second a failure, and both hide the
        // spinner first; the error view each one shows retries this method on tap.
        RequestHelper.fetchContactInfo({ rsm ->
            dismissLoading()
            if (rsm != null) {
                // Hides an error view left by an earlier failed attempt once a retry succeeds.
                llError.hideView()
                setupScreen(rsm.data!!.site!!)
            } else {
                showError(message = getString(R.string.common_no_data),
                        drawable = R.drawable.ic_no_data,
                        onClick = { loadContactInfo() })
            }
        }, { error ->
            dismissLoading()
            showError(throwable = error,
                    drawable = R.drawable.ic_connection,
                    onClick = { loadContactInfo() })
        })
    }

    private fun setupScreen(site: Site) {
        bindSiteLinks(site)
        attachFieldWatchers()
        btnSend.setOnClickListener { sendMessage() }
    }

    private fun bindSiteLinks(site: Site) {
        ivMobile.setOnClickListener {
            val whatsAppUrl = "https://wa.me/${site.mobile}"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppUrl)))
        }
        ivPhone.setOnClickListener {
            // ACTION_DIAL only fills the dialer; the user still places the call.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${site.phone}")))
        }
        ivInstagram.setOnClickListener {
            val uri = Uri.parse(site.instagram)
            val instagramIntent = Intent(Intent.ACTION_VIEW, uri)
            // Pinning the package makes startActivity throw ActivityNotFoundException when
            // Instagram isn't installed, which the catch answers with a plain view intent.
            instagramIntent.setPackage("com.instagram.android")
            try {
                startActivity(instagramIntent)
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/xxx")))
            }
        }
        ivMap.setOnClickListener {
            // Coordinates go in as both point and query so Maps drops a pin, e.g. lat 24.7, lng
            // 46.6 gives geo:24.7,46.6?q=24.7,46.6.
            val gmmIntentUri = Uri.parse("geo:${site.lat},${site.lng}?q=${site.lat},${site.lng}")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            mapIntent.setPackage("com.google.android.apps.maps")
            // With no app to take the intent, the tap does nothing.
            if (mapIntent.resolveActivity(packageManager) != null) {
                startActivity(mapIntent)
            }
        }
    }

    private fun attachFieldWatchers() {
        // Watchers only clear an error once text is non-blank and never set one, so a malformed
        // email loses its error on typing until the next send.
        etName.addTrimmedTextListener {
            if (etName.text.toString().trim().isNotEmpty()) tilName.isErrorEnabled = false
        }
        etEmail.addTrimmedTextListener {
            if (etEmail.text.toString().trim().isNotEmpty()) tilEmail.isErrorEnabled = false
        }
        etPhone.addTrimmedTextListener {
            if (etPhone.text.toString().trim().isNotEmpty()) tilPhone.isErrorEnabled = false
        }
        etMessage.addTrimmedTextListener {
            if (etMessage.text.toString().trim().isNotEmpty()) tilMessage.isErrorEnabled = false
        }
    }

    private fun validateForm(): Boolean {
        name = etName.text.toString().trim()
        email = etEmail.text.toString().trim()
        phone = etPhone.text.toString().trim()
        message = etMessage.text.toString().trim()

        // Checks run in screen order and stop at the first failure, scrolling to and focusing that
        // field, so one error shows per tap.
        if (name.isEmpty()) {
            tilName.error = getString(R.string.contact_us_no_name)
            svContainer.smoothScrollTo(0, tilName.top)
            tilName.requestFocus()
            return false
        }
        // The email pattern must match the whole string.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            tilEmail.error = getString(R.string.contact_us_no_email)
            svContainer.smoothScrollTo(0, tilEmail.top)
            tilEmail.requestFocus()
            return false
        }
        if (phone.isEmpty()) {
            tilPhone.error = getString(R.string.contact_us_no_phone)
            svContainer.smoothScrollTo(0, tilPhone.top)
            tilPhone.requestFocus()
            return false
        }
        if (message.isEmpty()) {
            tilMessage.error = getString(R.string.contact_us_no_message)
            svContainer.smoothScrollTo(0, tilMessage.top)
            tilMessage.requestFocus()
            return false
        }
        return true
    }

    private fun sendMessage() {
        if (!validateForm()) return
        showLoading()
        // A null reply or a failure only hides the spinner and keeps the screen open.
        RequestHelper.submitContactUs(name, email, phone, message, { rsm ->
            dismissLoading()
            if (rsm != null) {
                Toast.makeText(this, rsm.message!!, Toast.LENGTH_LONG).show()
                finish()
            }
        }, { dismissLoading() })
    }
}
