/*
 * Shows a screen whose restart button relaunches the splash screen as the root of a new task,
 * discarding every activity left in the current one.
 */
package com.spark.debla.features.exception

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.spark.debla.R
import com.spark.debla.features.splash.SplashActivity
import kotlinx.android.synthetic.main.activity_exception.*
import org.jetbrains.anko.intentFor

class ExceptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exception)

        btnRestart.setOnClickListener {
            startActivity(intentFor<SplashActivity>().apply {
                // With CLEAR_TASK and NEW_TASK together, the existing task, including this screen,
                // is wiped, so Back from the splash screen cannot return here.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
