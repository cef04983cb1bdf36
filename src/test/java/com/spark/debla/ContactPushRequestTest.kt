/*
 * Drives the contact-us screen, the competition screen, push handling and request headers end to
 * end against the stub shop server inherited from ShopTest, checking both what the user sees and
 * what the server received. Screens are built with Robolectric either directly or through the home
 * drawer; each test then waits, via the inherited waitFor, until the network call has finished
 * either way. Form tests fill EditTexts, click buttons and read field errors, toasts and status
 * dialogs. Push tests hand a RemoteMessage straight to AppMessagingService and inspect the
 * NotificationManager shadow. Tests set server.fault to make the stub fail and read
 * server.requests, contactMessages and competitionAnswers to see what arrived.
 */
package com.spark.debla

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.RemoteMessage
import com.spark.debla.data.fcm.AppMessagingService
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.features.competition.CompetitionActivity
import com.spark.debla.features.contactUs.ContactUsActivity
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer

class ContactPushRequestTest : ShopTest() {

    /**
     * These getters re-read the application and its services on every access, so they refer to the
     * application of the test that is running rather than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val manager get() = app.getSystemService(NotificationManager::class.java)
    private val notifications get() = shadowOf(manager)

    @Before
    fun english() = prefs.edit().putString("AppliedLanguage", "en").commit().let { }

    /**
     * Opens the home screen, fires the drawer item as a menu action, and returns the activity that
     * follow(home) yields, which each caller then checks for the expected type.
     */
    private fun fromDrawer(item: Int): Activity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        return follow(home)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.til(id: Int) = findViewById<TextInputLayout>(id)
    /**
     * The error view counts as shown only when llError is VISIBLE; GONE and INVISIBLE both read as
     * false.
     */
    private fun Activity.errorShown() = findViewById<View>(R.id.llError).visibility == View.VISIBLE
    private fun Activity.errorText() = findViewById<TextView>(R.id.tvError).text.toString()
    private fun drawableId(v: ImageView) = shadowOf(v.drawable).createdFromResId
    /**
     * Builds and creates the service, then calls onMessageReceived directly with the given pairs
     * as the data map; the sender passed to the builder only satisfies RemoteMessage.Builder.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(AppMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("shop@gcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * Waits until the send button has a listener or the error view appears, so callers get a
     * screen whose contact-info load has ended in either success or failure.
     */
    private fun contactUs() = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        .also { a -> waitFor { a.findViewById<View>(R.id.btnSend).hasOnClickListeners() || a.errorShown() } }

    /**
     * The question text being non-empty marks a loaded competition; the error view marks a failed
     * load.
     */
    private fun competition() = Robolectric.buildActivity(CompetitionActivity::class.java).setup().get()
        .also { a -> waitFor { a.findViewById<TextView>(R.id.tvQuestion).text.isNotEmpty() || a.errorShown() } }

    /**
     * Measures and lays out the list at 1000 by 2000 by hand, because a RecyclerView that has
     * never been laid out has no child rows and getChildAt would return null.
     */
    private fun answers(a: Activity) = a.findViewById<RecyclerView>(R.id.rvAnswers).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    /**
     * Fills a valid name and an eight-digit phone, picks the answer row at the given index,
     * submits, and returns only once the status dialog shows text, so callers can read the server
     * record and the dialog at once.
     */
    private fun submitAnswer(a: Activity, answer: Int) {
        a.type(R.id.etName, "Sara"); a.type(R.id.etPhone, "55512345")
        answers(a).getChildAt(answer).performClick()
        a.click(R.id.btnSubmit)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvStatus)?.text?.isNotEmpty() == true }
    }

    @Test
    fun competitionFromDrawerPostsTheAnswerAndSuccessLeaves() {
        val a = fromDrawer(R.id.miCompetition)
        assertTrue(a is CompetitionActivity)
        waitFor { a.findViewById<TextView>(R.id.tvQuestion).text.isNotEmpty() }
        assertEquals("Which karat is pure gold?", a.findViewById<TextView>(R.id.tvQuestion).text.toString())
        assertEquals(listOf("18 karat", "21 karat", "22 karat", "24 karat"), texts(answers(a)))
        // Index 3 is the fourth row, "24 karat"; the server record for it ends with 4 and true.
        submitAnswer(a, 3)
        assertEquals(ShopServer.CompetitionAnswer("Sara", "55512345", 1, 4, true), server.competitionAnswers.last())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Correct answer, thank you for taking part", dialog.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(R.drawable.ic_success, drawableId(dialog.findViewById(R.id.ivStatus)))
        // Closing the success dialog finishes the competition activity, unlike the failure dialog
        // in the next test.
        dialog.cancel()
        waitFor { a.isFinishing }
    }

    @Test
    fun competitionChecksFieldsAnswerAndShowsFailure() {
        val a = competition()
        val sent = server.competitionAnswers.size
        val name = a.findViewById<EditText>(R.id.etName)
        val phone = a.findViewById<EditText>(R.id.etPhone)
        // With every field empty, the name is checked first and the phone error stays unset.
        a.click(R.id.btnSubmit)
        assertEquals(app.getString(R.string.competition_name_error), name.error)
        a.type(R.id.etName, "Sara"); a.click(R.id.btnSubmit)
        assertEquals(app.getString(R.string.competition_phone_error), phone.error)
        // Seven digits pass the empty check but fail the length rule with user_no_phone; the eight
        // digits typed next pass.
        a.type(R.id.etPhone, "5551234"); a.click(R.id.btnSubmit)
        assertEquals(app.getString(R.string.user_no_phone), phone.error)
        a.type(R.id.etPhone, "55512345"); a.click(R.id.btnSubmit)
        // Valid fields with no answer selected show the answer error as text and send nothing, as
        // the unchanged count below shows.
        waitFor { texts(a).contains(app.getString(R.string.competition_answer_error)) }
        assertEquals(sent, server.competitionAnswers.size)
        submitAnswer(a, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Wrong answer, try again", dialog.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(R.drawable.ic_fail, drawableId(dialog.findViewById(R.id.ivStatus)))
        // After the failure dialog closes, the activity stays open so the user can try again.
        dialog.cancel()
        waitFor { !dialog.isShowing }
        assertFalse(a.isFinishing)
    }

    @Test
    fun competitionErrorViewRetries() {
        // DROP makes the stub cut the connection; the retry button reloads once the fault is
        // cleared.
        server.fault = ShopServer.DROP
        val a = competition()
        assertEquals(app.getString(R.string.common_check_connection), a.errorText())
        server.fault = null
        a.click(R.id.btnRetry)
        waitFor { a.findViewById<TextView>(R.id.tvQuestion).text.isNotEmpty() }
        assertFalse(a.errorShown())
    }

    @Test
    fun contactUsFromDrawerOpensLinksAndSends() {
        val a = fromDrawer(R.id.miContactUs)
        assertTrue(a is ContactUsActivity)
        waitFor { a.findViewById<View>(R.id.btnSend).hasOnClickListeners() }
        val shadow = shadowOf(a)
        // Clicks the view and returns the next started intent, or null when the click started
        // nothing.
        fun opened(id: Int): Intent? = a.click(id).let { shadow.nextStartedActivity }
        assertEquals(Uri.parse("https://wa.me/96599990000"), opened(R.id.ivMobile)!!.data)
        opened(R.id.ivPhone)!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:22223333", it.dataString) }
        opened(R.id.ivInstagram)!!.let {
            assertEquals("com.instagram.android", it.`package`); assertEquals("https://www.instagram.com/shop.example", it.dataString)
        }
        // The map icon starts nothing until some activity can resolve the maps intent; once a
        // resolve info for it is registered, the click starts an intent with the same geo data.
        assertNull(opened(R.id.ivMap))
        val maps = Intent(Intent.ACTION_VIEW, Uri.parse("geo:29.3759,47.9774?q=29.3759,47.9774")).setPackage("com.google.android.apps.maps")
        shadowOf(app.packageManager).addResolveInfoForIntent(maps, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.google.android.apps.maps"; name = "Maps" }
        })
        assertEquals(maps.data, opened(R.id.ivMap)!!.data)
        // checkActivities(true) makes Robolectric start only intents some activity resolves; the
        // package-bound intent now has no resolver, so the icon falls back to a plain http link,
        // which the browser activity registered below accepts.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("browser", "Browser"))
        shadowOf(app.packageManager).addIntentFilterForActivity(ComponentName("browser", "Browser"),
            android.content.IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("http") })
        assertEquals("http://instagram.com/xxx", opened(R.id.ivInstagram)!!.dataString)
        a.type(R.id.etName, "Ali"); a.type(R.id.etEmail, "ali@mail.example")
        a.type(R.id.etPhone, "99887766"); a.type(R.id.etMessage, "Hello shop")
        a.click(R.id.btnSend)
        // The send only counts as done when the activity finishes; the toast and the server record
        // are checked after that.
        waitFor { a.isFinishing }
        assertEquals("Thank you for contacting us, we will reply soon", ShadowToast.getTextOfLatestToast())
        assertEquals(ShopServer.ContactMessage("Ali", "ali@mail.example", "99887766", "Hello shop"), server.contactMessages.last())
    }

    @Test
    fun contactFormChecksInOrderAndClearsErrors() {
        val a = contactUs()
        val sent = server.contactMessages.size
        // Each press of send must set the given layout error and move focus to the offending
        // field, so the form reports one field at a time in name, email, phone, message order.
        fun check(til: Int, text: Int, field: Int) {
            a.click(R.id.btnSend)
            assertEquals(app.getString(text), a.til(til).error)
            assertTrue(a.findViewById<View>(field).hasFocus())
        }
        check(R.id.tilName, R.string.contact_us_no_name, R.id.etName)
        a.type(R.id.etName, "Ali")
        // Typing into a field clears its layout error by disabling it, not just by blanking the
        // text.
        assertFalse(a.til(R.id.tilName).isErrorEnabled)
        // An address without a dot in the domain is rejected with the same no-email error as an
        // empty one.
        a.type(R.id.etEmail, "ali@mail")
        check(R.id.tilEmail, R.string.contact_us_no_email, R.id.etEmail)
        a.type(R.id.etEmail, "ali@mail.example")
        check(R.id.tilPhone, R.string.contact_us_no_phone, R.id.etPhone)
        a.type(R.id.etPhone, "99887766")
        check(R.id.tilMessage, R.string.contact_us_no_message, R.id.etMessage)
        // A form that fails validation neither finishes the activity nor reaches the server.
        assertFalse(a.isFinishing)
        assertEquals(sent, server.contactMessages.size)
    }

    @Test
    fun pushOpenPostsNotificationThatOpensSplash() {
        // "open" is the one action shown here that posts a notification; title and big text are
        // checked along with the tap target, SplashActivity.
        push("action" to "open", "message" to "New gold offers")
        val n = notifications.allNotifications.single()
        assertEquals("Debla", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New gold offers", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("New gold offers", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        // The channel is registered under the package name; with default preferences it has a
        // sound and vibrates.
        val channel = manager.getNotificationChannel(app.packageName)
        assertTrue(channel.sound != null && channel.shouldVibrate())
    }

    @Test
    fun pushSwitchesAndOtherActions() {
        // Ringing and vibration are off before any notification is posted; the channel created
        // later carries that.
        prefs.edit().putBoolean("EnableRinging", false).putBoolean("EnableVibration", false).commit()
        // An unknown action and a message without an action both post nothing.
        push("action" to "other", "message" to "x")
        push("message" to "x")
        assertTrue(notifications.allNotifications.isEmpty())
        // ShowPushNotifications set to false suppresses even an "open" message; setting it back to
        // true lets the next one through.
        prefs.edit().putBoolean("ShowPushNotifications", false).commit()
        push("action" to "open", "message" to "x")
        assertTrue(notifications.allNotifications.isEmpty())
        prefs.edit().putBoolean("ShowPushNotifications", true).commit()
        push("action" to "open", "message" to "x")
        assertEquals(1, notifications.allNotifications.size)
        val channel = manager.getNotificationChannel(app.packageName)
        assertTrue(channel.sound == null && !channel.shouldVibrate())
    }

    @Test
    fun requestsCarryHeaders() {
        // With no country chosen and no Firebase token stored, both headers are sent as empty
        // strings; the map equality also shows these four are the only headers recorded.
        contactUs()
        assertEquals(mapOf("Platform" to "android", "FirebaseToken" to "", "Country" to "", "Lang" to "en"),
            server.requests.last { it.path.endsWith("contact_info") }.headers)
        // The Country header carries the country id, 2 here, and Lang follows AppliedLanguage.
        AppPreferences.country = Country(2, "x", null)
        prefs.edit().putString("AppliedLanguage", "ar").commit()
        contactUs()
        val headers = server.requests.last { it.path.endsWith("contact_info") }.headers
        assertEquals("2" to "ar", headers["Country"] to headers["Lang"])
    }

    @Test
    fun errorsToastAndShowTheErrorView() {
        // An HTTP 500 is toasted with its code and reason phrase, while the error view shows the
        // generic no-data text.
        server.fault = 500
        var a = contactUs()
        assertEquals(app.getString(R.string.common_service_error, 500, "Internal Server Error"), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.common_no_data), a.errorText())
        // BAD_STATUS is a successful response whose body reports failure; its message is toasted
        // verbatim.
        server.fault = ShopServer.BAD_STATUS
        a = contactUs()
        assertEquals("Server says no", ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.common_no_data), a.errorText())
        // A dropped connection shows the check-connection text in both the toast and the error
        // view, and retry clears the view once the fault is gone.
        server.fault = ShopServer.DROP
        a = contactUs()
        assertEquals(app.getString(R.string.common_check_connection), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.common_check_connection), a.errorText())
        server.fault = null
        a.click(R.id.btnRetry)
        waitFor { !a.errorShown() }
    }
}
