package com.spark.debla.application

import android.app.Application

class App : Application() {
    companion object {
        private lateinit var instance: App

        /**
         * Throws if called before onCreate has assigned the instance.
         */
        fun getInstance(): App = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
