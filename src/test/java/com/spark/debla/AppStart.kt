/*
 * Starts the app from its splash screen under Robolectric and prints which screen it lands on,
 * with its texts.
 */
package com.spark.debla

import com.spark.debla.features.splash.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app's start (see README): launches the launcher activity against the stand-in server, lets the 3 s splash pass
 * and prints the screen it reaches. Not part of the default test run.
 */
class AppStart : ShopTest() {

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs main-looper tasks due within the next 3 s, so the splash's delayed start fires.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val screen = follow(splash)
        Thread.sleep(1500)
        waitFor { true }
        println("Screen: " + screen.javaClass.name)
        texts(screen).forEach { println("  " + it) }
    }
}
