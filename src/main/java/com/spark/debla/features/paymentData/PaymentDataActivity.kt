/*
 * Shows the outcome of a payment passed in by the launching Intent: a message, a block of payment
 * details and a success flag. onCreate reads these extras first, then styles the message color,
 * result icon, button tint and button label green or red from the flag. On failure the details
 * text is also hidden. The back key and the done button both end the screen with finish(). The
 * drawer is disabled and the toolbar is shown with a back arrow.
 */
package com.spark.debla.features.paymentData

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import androidx.core.content.ContextCompat
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_payment_data.*

class PaymentDataActivity : BaseDrawerActivity() {

    private lateinit var message: String
    private lateinit var paymentData: String
    private var isSuccess = true

    override fun isDrawerEnabled(): Boolean = false

    override fun isToolbarVisible(): Boolean = true

    // Calls finish() directly instead of super, so leaving always just closes this screen.
    override fun onBackPressed() {
        finish()
    }

    // Adds no menu items and does not call super; returning true still lets the menu be shown.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_payment_data)

        // "Message" and "PaymentData" must be present: if either is missing, !! throws and
        // onCreate fails. "success" falls back to true when it is absent.
        message = intent.getStringExtra("Message") !!
        paymentData = intent.getStringExtra("PaymentData") !!
        isSuccess = intent.getBooleanExtra("success", true)

        if (isSuccess) {
            tvMessage.setTextColor(
                ContextCompat.getColor(
                    this, R.color.green
                )
            )
            ivSuccess.setImageDrawable(
                getDrawable(
                    R.drawable.ic_payment_success
                )
            )
            btnDone.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this, R.color.green
                    )
                )
            )
            btnDone.text = getString(
                R.string.payment_done
            )
        } else {
            tvMessage.setTextColor(
                ContextCompat.getColor(
                    this, R.color.red
                )
            )
            ivSuccess.setImageDrawable(
                getDrawable(
                    R.drawable.ic_payment_fail
                )
            )
            btnDone.setBackgroundTintList(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this, R.color.red
                    )
                )
            )
            // On failure the button label comes from the ads_skip string rather than payment_done.
            btnDone.text = getString(
                R.string.ads_skip
            )
            // Only the failure branch calls hideView on the details; its text is still set below
            // but not shown.
            tvData.hideView()
        }

        showBackArrow()

        tvMessage.text = message

        tvData.text = paymentData
        // Lets long payment data scroll inside the TextView itself.
        tvData.movementMethod = ScrollingMovementMethod()

        btnDone.setOnClickListener {
            finish()
        }
    }
}
