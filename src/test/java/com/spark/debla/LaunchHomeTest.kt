/*
 * Robolectric tests that drive the app's launch path and home screen against the shop server:
 * splash, language and country choice, ads, the home lists and their paging, the drawer, the cart
 * badge, settings and the crash screen. Each test builds activities with Robolectric and lets
 * server answers arrive through waitFor. It then checks which screen was asked for by reading the
 * shadow's queue of started intents. ShopTest's @Before runs first and points AppPreferences at
 * the new application's preferences, so the values written here by english() land in the
 * preferences the app reads.
 */
package com.spark.debla

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.storage.AppPreferences
import com.google.android.material.navigation.NavigationView
import com.spark.debla.data.network.models.local.Cart
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.data.network.models.response.dynamicPages.Page
import com.spark.debla.features.ads.AdsActivity
import com.spark.debla.features.cart.CartActivity
import com.spark.debla.features.categories.CategoriesActivity
import com.spark.debla.features.category.CategoryActivity
import com.spark.debla.features.commonText.CommonTextActivity
import com.spark.debla.features.competition.CompetitionActivity
import com.spark.debla.features.contactUs.ContactUsActivity
import com.spark.debla.features.exception.ExceptionActivity
import com.spark.debla.features.gallery.GalleryActivity
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.language.LanguageActivity
import com.spark.debla.features.myOrders.MyOrdersActivity
import com.spark.debla.features.offers.OffersActivity
import com.spark.debla.features.productDetails.ProductDetailsActivity
import com.spark.debla.features.sellGold.SoldGoldActivity
import com.spark.debla.features.settings.SettingsActivity
import com.spark.debla.features.splash.SplashActivity
import com.spark.debla.features.usedGold.UsedGoldActivity
import com.spark.debla.features.zakat.ZakatActivity
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.g.BadgeDrawable
import android.graphics.drawable.LayerDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer
import java.util.concurrent.TimeUnit

class LaunchHomeTest : ShopTest() {

    /**
     * Both are getters rather than stored values because every test gets a new application, so a
     * cached one would belong to an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Before
    fun english() {
        // commit returns only after the write, so the language is stored before any activity is
        // built.
        prefs.edit().putString("AppliedLanguage", "en").commit()
        // Id 1 is the value the settings test expects the country preference to show ("1").
        AppPreferences.country = Country(1, "Kuwait", null)
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call consumes one start;
     * peekNextStartedActivity, used in the waits, leaves it queued. An empty queue fails the test
     * with an IllegalStateException naming the activity.
     */
    private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity ?: error("nothing started from $a")

    /**
     * Compares class names; a null intent or one without a component gives null and fails against
     * the expected name.
     */
    private fun assertOpens(cls: Class<*>, intent: Intent?) = assertEquals(cls.name, intent?.component?.className)

    /**
     * The elvis operator binds tighter than >, so a list whose adapter is still null counts as 0
     * items and the wait goes on.
     */
    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { h ->
        waitFor { products(h).adapter?.itemCount ?: 0 > 0 }
    }

    private fun products(a: Activity) = a.findViewById<RecyclerView>(R.id.rvProducts)

    /**
     * Nothing lays the list out on its own here, so it is measured and laid out by hand at 1080 by
     * 8000 px. Holders exist only for laid-out positions, so the !! fails for a row that is not
     * bound. The waits below call this on every round, so rows get bound as new pages arrive.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 8000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The server is shared by every test in the JVM and its request log keeps growing, so tests
     * compare this count before and after an action instead of using fixed numbers.
     */
    private fun homeCalls() = server.requests.count { it.path.endsWith("home_screen_new") }

    private fun badge(a: Activity): String {
        // The cart item's icon must be a LayerDrawable holding a BadgeDrawable under icBadge;
        // otherwise a cast fails.
        val icon = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.miCart).icon as LayerDrawable
        val badge = icon.findDrawableByLayerId(R.id.icBadge) as BadgeDrawable
        // The badge's shown text is private, so it is read by reflection.
        return BadgeDrawable::class.java.getDeclaredField("text").apply { isAccessible = true }.get(badge) as String
    }

    @Test
    fun splashOpensLanguageWithArabicOnFirstRunAndAdsLater() {
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Splash only moves on after looper time passes; 3 s of main-looper time runs its posted
        // work without real waiting.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertOpens(LanguageActivity::class.java, started(first))
        // english() stored "en", so reading "ar" here shows that the first-run splash replaced the
        // language.
        assertEquals("ar", prefs.getString("AppliedLanguage", null))
        assertTrue(first.isFinishing)

        AppPreferences.isShowIntro = false
        val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        // With the intro flag off, the same 3 s lead to the ads screen instead.
        assertOpens(AdsActivity::class.java, started(later))
    }

    @Test
    fun splashPausedOrLeftWithinItsThreeSecondsOpensNoSecondScreen() {
        val resumedTwice = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // 2 s, then pause and resume, then 4 s: 6 s in all, past the 3 s delay both before and
        // after the resume.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        resumedTwice.pause().resume()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertOpens(LanguageActivity::class.java, started(resumedTwice.get()))
        // After the one LanguageActivity start is consumed the queue is empty, so the resume did
        // not schedule a second start.
        assertEquals(null, shadowOf(resumedTwice.get()).nextStartedActivity)

        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        left.get().onBackPressed()
        // The splash is left and destroyed before its 3 s are up; the 4 s that follow must start
        // nothing.
        left.pause().stop().destroy()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(null, shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun languageScreenListsCountriesAndContinuesToHome() {
        val lang = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val spinner = lang.findViewById<Spinner>(R.id.sprCountries)
        waitFor { spinner.adapter != null }
        assertEquals(listOf("Kuwait", "Saudi Arabia", "United Arab Emirates"),
            (0 until spinner.adapter.count).map { (spinner.adapter.getItem(it) as Country).name })
        // The adapter counts 3 countries, yet the selection is the "Select country" placeholder,
        // which sits past them at position 3, as the getView call below uses.
        assertEquals("Select country", (spinner.selectedItem as Country).name)
        // Flag URLs are served from the shop server's root.
        assertTrue((spinner.adapter.getItem(0) as Country).image!!.startsWith(server.root))
        // the placeholder's row, reused for a country, shows the flag again
        val reused = spinner.adapter.getView(0, spinner.adapter.getView(3, null, spinner), spinner)
        assertEquals(View.VISIBLE, reused.findViewById<View>(R.id.ivImage).visibility)

        // Kuwait is already stored by english(), yet continuing without choosing a country shows a
        // toast and starts nothing.
        lang.findViewById<View>(R.id.btnContinue).performClick()
        assertEquals(app.getString(R.string.lang_no_country), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(lang).nextStartedActivity)

        AppPreferences.country = null
        // Position 1 is Saudi Arabia, whose id 2 must be stored on continue.
        spinner.setSelection(1)
        lang.findViewById<View>(R.id.btnContinue).performClick()
        assertOpens(HomeActivity::class.java, started(lang))
        assertEquals(2, AppPreferences.country!!.id)
        assertEquals(false, AppPreferences.isShowIntro)
        assertTrue(lang.isFinishing)
    }

    @Test
    fun languageScreenRetriesAFailedCountryList() {
        // DROP fails the country request; the error view shows the connection message and keeps
        // the spinner without an adapter until the retry.
        server.fault = ShopServer.DROP
        val lang = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val error = lang.findViewById<View>(R.id.llError)
        // isShown also needs every ancestor to be visible, not just the error view.
        waitFor { error.isShown }
        assertTrue(texts(error).contains(lang.getString(R.string.common_check_connection)))
        server.fault = null
        lang.findViewById<View>(R.id.btnRetry).performClick()
        val spinner = lang.findViewById<Spinner>(R.id.sprCountries)
        waitFor { spinner.adapter != null }
        assertEquals(3, spinner.adapter.count)
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun languageButtonsSwitchTheLanguageAndRecreateTheScreen() {
        val controller = Robolectric.buildActivity(LanguageActivity::class.java).setup()
        val before = controller.get()
        assertEquals(R.drawable.bg_lang_selected,
            shadowOf(before.findViewById<View>(R.id.tvEnglish).background).createdFromResId)
        before.findViewById<View>(R.id.tvArabic).performClick()
        // The controller hands back a new instance once the language change recreates the screen,
        // so the wait ends when the identity changes.
        waitFor { controller.get() !== before }
        val after = controller.get()
        assertEquals("ar", prefs.getString("AppliedLanguage", null))
        assertEquals(R.drawable.bg_lang_selected,
            shadowOf(after.findViewById<View>(R.id.tvArabic).background).createdFromResId)
        assertEquals(R.drawable.bg_lang_normal,
            shadowOf(after.findViewById<View>(R.id.tvEnglish).background).createdFromResId)
        // The Arabic label on screen shows that the recreated screen uses the new language's
        // resources.
        assertTrue(texts(after).contains("متابعة"))
    }

    @Test
    fun adsShowsTheImageAndSkipOpensHome() {
        val ads = Robolectric.buildActivity(AdsActivity::class.java).setup().get()
        val skip = ads.findViewById<View>(R.id.btnSkip)
        // Waits for both the ad image and the skip listener; the assertion after it shows the
        // screen does not move on to home while the ad is shown.
        waitFor { ads.findViewById<android.widget.ImageView>(R.id.ivAd).drawable != null && skip.hasOnClickListeners() }
        assertEquals(null, shadowOf(ads).nextStartedActivity)
        skip.performClick()
        assertOpens(HomeActivity::class.java, started(ads))
    }

    @Test
    fun adsWithoutAnAdOrWithAFailedCallOpensHome() {
        // Country 3 covers the case without an ad; each pass then adds a fault: none, a 500
        // answer, then a dropped connection.
        AppPreferences.country = Country(3, "United Arab Emirates", null)
        for (fault in listOf(null, 500, ShopServer.DROP)) {
            server.fault = fault
            val ads = Robolectric.buildActivity(AdsActivity::class.java).setup().get()
            waitFor { shadowOf(ads).peekNextStartedActivity() != null }
            assertOpens(HomeActivity::class.java, started(ads))
            // One more second of looper time must start no second home screen.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            assertEquals(null, shadowOf(ads).nextStartedActivity)
        }
    }

    @Test
    fun homeShowsHeaderCategoriesAndProducts() {
        val h = home()
        val header = h.findViewById<WebView>(R.id.webView)
        assertEquals(View.VISIBLE, header.visibility)
        // The header web view loads the base_prices_link string as its URL.
        assertEquals(h.getString(R.string.base_prices_link), shadowOf(header).lastLoadedUrl)

        val cats = h.findViewById<RecyclerView>(R.id.rvCategories)
        // Five category rows; row 0 is the offers entry, shown as an image with its text hidden.
        assertEquals(5, cats.adapter!!.itemCount)
        val offers = row(cats, 0)
        assertEquals(View.VISIBLE, offers.findViewById<View>(R.id.ivOffer).visibility)
        assertEquals(View.GONE, offers.findViewById<View>(R.id.tvCategory).visibility)
        // Lets posted main-looper work up to 500 ms ahead run before the offer icon's drawable is
        // read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertEquals(R.drawable.ic_offers, shadowOf(offers.findViewById<android.widget.ImageView>(R.id.ivOffer).drawable).createdFromResId)
        offers.performClick()
        assertOpens(OffersActivity::class.java, started(h))
        val rings = row(cats, 1)
        assertTrue(texts(rings).contains("Rings"))
        rings.performClick()
        assertOpens(CategoryActivity::class.java, started(h))

        val grid = products(h)
        val first = row(grid, 0)
        assertTrue(texts(first).contains("Classic ring"))
        first.performClick()
        val details = started(h)
        assertOpens(ProductDetailsActivity::class.java, details)
        // The first product of the grid has id 1, passed as the ProductId extra.
        assertEquals(1, details.getIntExtra("ProductId", 0))
        first.performLongClick()
        assertOpens(ZoomableImageActivity::class.java, started(h))
    }

    @Test
    fun homeGridLoadsNextPagesOnScrollAndStopsAtTheLast() {
        val grid = products(home())
        // 12 products is everything the server pages hold; the list is laid out again on each
        // round so later pages are reached.
        waitFor { row(grid, 0); grid.adapter!!.itemCount == 12 }
        val calls = homeCalls()
        // Real time passes so that a late request from the network threads would show up in the
        // count and item total.
        Thread.sleep(300)
        waitFor { row(grid, 0); true }
        assertEquals(12, grid.adapter!!.itemCount)
        assertEquals(calls, homeCalls())
    }

    @Test
    fun homeErrorViewRetriesAndPullToRefreshReloads() {
        // A 500 answer to the first load shows the no-data message, unlike the connection message
        // a dropped call gives on the language screen.
        server.fault = 500
        val h = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val error = h.findViewById<View>(R.id.llError)
        waitFor { error.visibility == View.VISIBLE }
        assertTrue(texts(error).contains(h.getString(R.string.common_no_data)))
        server.fault = null
        h.findViewById<View>(R.id.btnRetry).performClick()
        waitFor { products(h).adapter?.itemCount ?: 0 > 0 }
        // The first wait only needs some rows; the second re-lays out the list until all 12 are
        // loaded.
        waitFor { row(products(h), 0); products(h).adapter!!.itemCount == 12 }
        assertEquals(View.GONE, error.visibility)

        val swipe = h.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // The swipe gesture is not simulated, so the layout's private refresh listener is read by
        // reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        val calls = homeCalls()
        // Calling the listener does not set the refreshing state, so the test sets it and then
        // waits for the app to clear it.
        swipe.isRefreshing = true
        listener.onRefresh()
        // the refresh starts again from the first page, and the later pages can still be reached
        waitFor { row(products(h), 0); !swipe.isRefreshing && products(h).adapter!!.itemCount == 12 }
        // More home requests than before show the refresh went back to the server rather than
        // reusing the loaded items.
        assertTrue(homeCalls() > calls)
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun homeNextPageFailuresShowTheRetryRowAndRetryTheSamePage() {
        val grid = products(home())
        // the list's last row when it is the retry row
        fun errorRow(): View? = row(grid, 0).let {
            grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)?.itemView?.findViewById(R.id.llError)
        }
        // The fault is set after the first page has loaded, so only a later page fails.
        server.fault = 500
        waitFor { errorRow() != null }
        // With DROP the retry fails too; the wait needs both a new request and the retry row shown
        // again.
        server.fault = ShopServer.DROP
        val calls = homeCalls()
        errorRow()!!.performClick()
        waitFor { homeCalls() > calls && errorRow() != null }
        server.fault = null
        errorRow()!!.performClick()
        waitFor { row(grid, 0); grid.adapter!!.itemCount == 12 }
        Thread.sleep(300)
        waitFor { row(grid, 0); true }
        assertEquals(12, grid.adapter!!.itemCount)
        // 12 different row texts show the retried page was not added twice.
        assertEquals(12, (0 until 12).map { texts(row(grid, it)) }.toSet().size)
    }

    @Test
    fun homeKeepsTheStoredPagesWhenTheServerPagesFail() {
        // Pages saved before the home screen starts must survive a failed pages request.
        AppPreferences.extraPages = listOf(Page("Stored page", "<p>Kept</p>"))
        fun pagesCalls() = server.requests.count { it.path.endsWith("/pages") }
        val calls = pagesCalls()
        server.fault = 500
        val h = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { pagesCalls() > calls && h.findViewById<View>(R.id.llError).isShown }
        // Looper time and real time both pass so that a repeated pages request, if one were made,
        // would be counted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        Thread.sleep(300)
        waitFor { true }
        assertEquals(calls + 1, pagesCalls())
        // The drawer's fixed items fill indices 0 to 11, as the 12 ids checked in the drawer test
        // show, so the first stored page is item 12.
        assertEquals("Stored page", h.findViewById<NavigationView>(R.id.navigationView).menu.getItem(12).title)
    }

    @Test
    fun drawerItemsOpenTheirScreensAndServerPagesOpenTheTextPage() {
        val h = home()
        val menu = h.findViewById<NavigationView>(R.id.navigationView).menu
        // More than 12 items means the server's pages have been added after the fixed ones.
        waitFor { menu.size() > 12 }
        mapOf(R.id.miHome to HomeActivity::class.java, R.id.miCategories to CategoriesActivity::class.java,
            R.id.miGallery to GalleryActivity::class.java, R.id.miOffers to OffersActivity::class.java,
            R.id.miSellGold to SoldGoldActivity::class.java, R.id.miMyOrders to MyOrdersActivity::class.java,
            R.id.miUsedGold to UsedGoldActivity::class.java, R.id.miZakatGold to ZakatActivity::class.java,
            R.id.miCompetition to CompetitionActivity::class.java, R.id.miCart to CartActivity::class.java,
            R.id.miSettings to SettingsActivity::class.java, R.id.miContactUs to ContactUsActivity::class.java
        ).forEach { (id, cls) ->
            menu.performIdentifierAction(id, 0)
            // Every item, Home included, must start its screen; the started intent is consumed
            // before the next item is tried.
            assertOpens(cls, started(h))
        }
        assertEquals("About us", menu.getItem(12).title)
        assertEquals("Terms and conditions", menu.getItem(13).title)
        (menu as MenuBuilder).performItemAction(menu.getItem(12), 0)
        val page = follow(h)
        assertTrue(page is CommonTextActivity)
        // The page's HTML reaches the web view unchanged through loadDataWithBaseURL.
        assertEquals("<h3>About us</h3><p>A gold and jewellery shop in Kuwait.</p>",
            shadowOf(page.findViewById<WebView>(R.id.wvContent)).lastLoadDataWithBaseURL.data)
        // The new page's drawer already has the page title right after setup, with no wait for the
        // network.
        assertEquals("About us", page.findViewById<NavigationView>(R.id.navigationView).menu.getItem(12).title)
    }

    @Test
    fun cartBadgeFollowsTheStoredCartAndOpensTheCart() {
        // Two entries with quantities 1 and 3, and the badge reads "2": it counts entries, not the
        // 4 pieces.
        AppPreferences.cart = Cart().apply { add(1, 1); add(2, 3) }
        Robolectric.buildActivity(AdsActivity::class.java).setup().get()
        val h = home()
        assertEquals("2", badge(h))
        // A third entry with quantity 8 turns the badge to "3", not 12.
        AppPreferences.cart.add(5, 8)
        // The badge follows a change to the stored cart with no call from the test, so it is
        // polled.
        waitFor { badge(h) == "3" }
        h.onOptionsItemSelected(h.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.miCart))
        assertOpens(CartActivity::class.java, started(h))
    }

    @Test
    fun settingsAppliesLanguageRestartsHomeAndSavesTheNewCountry() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = s.supportFragmentManager.findFragmentById(R.id.fragmentSettings) as PreferenceFragmentCompat
        val country = fragment.findPreference<ListPreference>("CountryId")!!
        // The country choices come from the server, so the wait lasts until all 3 have arrived.
        waitFor { country.entries?.size == 3 }
        assertEquals(listOf("Kuwait", "Saudi Arabia", "United Arab Emirates"), country.entries.map { it.toString() })
        // "1" is the id of the Kuwait country stored by english().
        assertEquals("1", country.value)
        assertTrue(fragment.findPreference<androidx.preference.SwitchPreferenceCompat>("ShowPushNotifications")!!.isChecked)

        country.value = "2"
        // Checked with no wait, so setting the preference's value stores the country and its name
        // at once.
        assertEquals(2, AppPreferences.country!!.id)
        assertEquals("Saudi Arabia", AppPreferences.country!!.name)

        fragment.findPreference<ListPreference>("AppliedLanguage")!!.value = "ar"
        // Changing the language makes two starts; the queue hands them back in order, settings
        // first, then home.
        waitFor { shadowOf(s).peekNextStartedActivity() != null }
        assertOpens(SettingsActivity::class.java, shadowOf(s).nextStartedActivity)
        assertOpens(HomeActivity::class.java, shadowOf(s).nextStartedActivity)
        // The first stored page now has its Arabic title, so the pages were fetched again in the
        // new language.
        assertEquals("من نحن", AppPreferences.extraPages[0].title)
    }

    @Test
    fun settingsLeftBeforeTheNewLanguagesPagesArriveStillRestartsHome() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val s = controller.get()
        val fragment = s.supportFragmentManager.findFragmentById(R.id.fragmentSettings) as PreferenceFragmentCompat
        waitFor { fragment.findPreference<ListPreference>("CountryId")!!.entries?.size == 3 }
        fragment.findPreference<ListPreference>("AppliedLanguage")!!.value = "ar"
        // The settings screen is destroyed before the new language's pages arrive, yet both
        // restarts must still be asked for.
        controller.pause().stop().destroy()
        waitFor { shadowOf(s).peekNextStartedActivity() != null }
        assertOpens(SettingsActivity::class.java, shadowOf(s).nextStartedActivity)
        assertOpens(HomeActivity::class.java, shadowOf(s).nextStartedActivity)
    }

    @Test
    fun crashOpensTheCrashScreenAndRestartOpensTheSplashOnAFreshTask() {
        // The uncaught-exception handler is called directly, and the crash screen's start is
        // recorded on the application, not on an activity.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException())
        val crash = shadowOf(app).nextStartedActivity
        assertOpens(ExceptionActivity::class.java, crash)
        // The crash screen is built from the very intent the handler started.
        val screen = Robolectric.buildActivity(ExceptionActivity::class.java, crash).setup().get()
        screen.findViewById<View>(R.id.btnRestart).performClick()
        val restart = started(screen)
        assertOpens(SplashActivity::class.java, restart)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masking with both flags checks that each is set while ignoring any other flags.
        assertEquals(flags, restart.flags and flags)
    }
}
