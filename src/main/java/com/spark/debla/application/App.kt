/*
 * Keeps a static Application handle and, on any uncaught exception, opens ExceptionActivity in a
 * new cleared task.
 */
package com.spark.debla.application

import android.app.Application
import android.content.Intent
import com.spark.debla.features.exception.ExceptionActivity

class App : Application() {
    companion object {
        private lateinit var instance: App

        /**
         * Throws if called before onCreate has assigned the lateinit field.
         */
        fun getInstance(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Thread.setDefaultUncaughtExceptionHandler { _, _ ->
            startActivity(Intent(this, ExceptionActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }
}
