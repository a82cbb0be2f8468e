/*
 * Starts the app from its manifest launcher and walks it past the splash screen, printing each
 * screen as it changes. The show helper keeps lastScreen, so a screen is printed again only after
 * it has changed, and every step calls it after acting. The steps run in a fixed order: start the
 * splash, sign in if the login form is visible, wait for the splash to finish or fail, follow the
 * screen it started, optionally log out, then destroy the activities.
 */
package com.talrerel.osmose.android

import android.app.Activity
import android.content.Intent
import android.view.View
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.osmose.android.medley.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The program run by [StartApp]: the app started from the manifest's launcher under Robolectric,
 * each screen printed as it changes, from the login to the screen the app opens after the download.
 * Settings (system properties): osmose.stub.baseUrl (set by StartApp), osmose.login and
 * osmose.password (typed in the login form), osmose.logout=true (signs out at the end).
 */
@RunWith(RobolectricTestRunner::class)
class AppTour {
    /**
     * Dump printed last. It starts empty, so the first dump is printed unless it is empty too.
     */
    private var lastScreen = ""

    /**
     * Compares the new dump with the one printed last. Called inside the wait below, this prints
     * each change once instead of once per check.
     */
    private fun show(activity: Activity) {
        val screen = AppDriver.screen(activity)
        if (screen != lastScreen) {
            println(screen)
            lastScreen = screen
        }
    }

    @Test
    fun tour() {
        // When StartApp has not set the property, a fixed local address is used.
        val driver = AppDriver(System.getProperty("osmose.stub.baseUrl", "http://localhost:8085/"))
        val launcher = driver.launcherIntent()
        println("Launcher: " + launcher.component!!.className)
        val splash = driver.start(launcher)
        show(splash)

        // A visible login form means the splash waits for credentials; otherwise it goes on by
        // itself.
        if (splash.findViewById<View>(R.id.splash_login_form).visibility == View.VISIBLE) {
            val login = System.getProperty("osmose.login")
            val password = System.getProperty("osmose.password")
            // Without both properties the tour returns normally, so JUnit reports success while
            // the app still shows the login form.
            if (login == null || password == null) {
                println("Give -Dosmose.login=... -Dosmose.password=... to sign in (stubs/catalog-server/users.json).")
                return
            }
            driver.type(splash, R.id.splash_login, login)
            driver.type(splash, R.id.splash_password, password)
            show(splash)
            println("> tap " + splash.getString(R.string.splash_sign_in))
            driver.click(splash, R.id.splash_login_button)
        }

        val error = splash.findViewById<View>(R.id.splash_error)
        // The condition passed to waitUntil holds when the splash is finishing (it has handed over
        // to another screen) or when an error shows with the login form again (the sign-in
        // failed).
        driver.waitUntil(120_000) {
            show(splash)
            splash.isFinishing || (error.visibility == View.VISIBLE && splash.findViewById<View>(R.id.splash_login_form).visibility == View.VISIBLE)
        }
        show(splash)
        // Not finishing means the wait ended on the error or on its limit.
        if (!splash.isFinishing) {
            println("The app stays on the splash screen.")
            return
        }
        val opened = driver.followNextStarted(splash)
        if (opened != null) {
            driver.idle()
            show(opened)
        } else {
            println("The splash screen closed without opening another screen.")
        }

        // Boolean.getBoolean is true only when the property's value is "true", in any case.
        if (java.lang.Boolean.getBoolean("osmose.logout")) {
            println("> log out")
            // The new-task and clear-task flags start the splash alone. The extra's key is the
            // package name followed by LOGOUT_MODE.
            val logout = Intent(driver.application, SplashScreenActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .putExtra(driver.application.packageName + SplashScreenActivity.LOGOUT_MODE, true)
            show(driver.start(logout))
        }
        driver.destroyAll()
    }
}
