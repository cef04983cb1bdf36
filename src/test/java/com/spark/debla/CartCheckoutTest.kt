/*
 * Robolectric tests of the buying path against ShopServer: cart, checkout form, area picker, my
 * orders and the payment result screens. The helpers chain: openCart puts lines into
 * AppPreferences.cart and reaches the cart through home's toolbar, openForm taps Pay, checkout
 * adds a complete saved profile and taps Checkout, gatewayLeads hands the gateway redirect to the
 * payment page and collects the screens it starts, and resultScreen builds the last of them.
 * Server orders persist between steps, so order asserts compare counts before and after a tap.
 */
package com.spark.debla

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.storage.AppPreferences
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.spark.debla.data.network.models.local.UserData
import com.spark.debla.data.network.models.response.cartCheck.City
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.features.area.AreaActivity
import com.spark.debla.features.cart.CartActivity
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.myOrders.MyOrdersActivity
import com.spark.debla.features.payment.PaymentActivity
import com.spark.debla.features.paymentData.PaymentDataActivity
import com.spark.debla.features.userData.UserDataActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopstub.ShopServer
import java.net.HttpURLConnection
import java.net.URL

// Named in run order: My orders runs before any order of this class is paid, so its pending tab is empty.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class CartCheckoutTest : ShopTest() {

    @Before
    fun english() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("AppliedLanguage", "en").commit().let { }

    /**
     * Area id 4 with a 1.500 fee; the checkout test expects this id back as the posted order's
     * city.
     */
    private val kwd = City(4, "Salmiya", "1.500")

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * Reads a TextView's text as a String; a missing id fails the test with a
     * NullPointerException.
     */
    private fun View.t(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Looks up from the window's decor view, so views anywhere in the window, toolbar included,
     * are found.
     */
    private fun Activity.t(id: Int) = window.decorView.t(id)
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.tap(id: Int) = window.decorView.tap(id)
    /**
     * isShown is true only when the view and every ancestor are visible and attached, unlike a
     * plain visibility check.
     */
    private fun Activity.shown(id: Int) = v<View>(id).isShown
    private fun Activity.type(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun Activity.error(id: Int) = v<EditText>(id).error?.toString()
    /**
     * Simple class names of started screens, sorted so the order they started in does not matter;
     * every intent must name its component.
     */
    private fun names(intents: List<Intent>) = intents.map { it.component!!.className.substringAfterLast('.') }.sorted()

    /**
     * Forces a measure and layout at 1080 by 4000 px, so the rows fitting that height are bound
     * and findViewHolderForAdapterPosition can return them.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    /**
     * Lays out first; the !! fails if row i lies beyond the 4000 px height.
     */
    private fun row(rv: RecyclerView, i: Int) = laidOut(rv).findViewHolderForAdapterPosition(i)!!.itemView

    /** Home, then its toolbar's cart icon, as the user reaches the cart. */
    private fun openCart(vararg lines: Triple<Int, Int, Int>): CartActivity {
        // Each Triple goes to cart.add as product id, size id and quantity; Triple(1, 2, 9) is
        // nine of product 1.
        AppPreferences.cart.apply { lines.forEach { add(it.first, it.second, it.third) } }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.miCart)
        val cart = follow(home) as CartActivity
        // The cart loads from the server, so this waits for either outcome, a list adapter or the
        // error view, which lets error tests use it too.
        waitFor { cart.v<RecyclerView>(R.id.rvProducts).adapter != null || cart.shown(R.id.llError) }
        return cart
    }

    private fun openForm(): UserDataActivity {
        val cart = openCart(Triple(1, 2, 2))
        cart.tap(R.id.btnPay)
        return follow(cart) as UserDataActivity
    }

    /** The saved profile, the cart's Pay, then Checkout: the payment page of a new order. */
    private fun checkout(): PaymentActivity {
        // Fills every field the form test shows as required (first name, 8-digit phone, civil ID,
        // area, block, street, building), so Checkout posts at once.
        AppPreferences.userData = UserData("Sara", "", "99887766", "123456789011", kwd, "5", "", "10", "7")
        val form = openForm()
        form.tap(R.id.tvCheckout)
        // The payment page starts only after the order post returns; peeking leaves the intent for
        // follow to take.
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        return follow(form) as PaymentActivity
    }

    /**
     * The gateway page's redirect, handed to the payment page's WebViewClient as the WebView would. The result's first
     * fetch fails on the network: the error view's retry fetches it again.
     */
    private fun gatewayLeads(payment: PaymentActivity): List<Intent> {
        val web = payment.v<WebView>(R.id.wvPayment)
        // A real HTTP request with redirects off, so the gateway's Location header is read rather
        // than followed.
        val location = (URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection)
            .run { instanceFollowRedirects = false; getHeaderField("Location") }
        // The WebView here does not navigate, so the redirect is handed over as a main-frame GET
        // request built by hand.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(location)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        server.fault = ShopServer.DROP
        // True means the client takes the URL itself instead of letting the WebView load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request))
        waitFor { payment.shown(R.id.llError) }
        assertEquals("Please check your internet connection", payment.t(R.id.tvError))
        assertNull(shadowOf(payment).nextStartedActivity)
        server.fault = null
        payment.tap(R.id.btnRetry)
        // started from the payment page's own thread, the result screen last
        val intents = mutableListOf<Intent>()
        // Intents are drained on every check and kept across checks, as the payment page's thread
        // starts them one by one; checking ends once the result screen's intent arrives.
        waitFor { intents.addAll(generateSequence { shadowOf(payment).nextStartedActivity }); intents.any { it.component!!.className.endsWith("PaymentDataActivity") } }
        return intents
    }

    /**
     * Builds the result screen from the very intent the payment page started, so its extras arrive
     * intact.
     */
    private fun resultScreen(intents: List<Intent>) = Robolectric.buildActivity(PaymentDataActivity::class.java,
        intents.first { it.component!!.className.endsWith("PaymentDataActivity") }).setup().get()

    @Test
    fun cartListsCheckedCart_payOpensForm() {
        val cart = openCart(Triple(1, 2, 2), Triple(9, 14, 1))
        val rv = cart.v<RecyclerView>(R.id.rvProducts)
        assertEquals(2, rv.adapter!!.itemCount)
        val first = row(rv, 0)
        // The row price is the line total: 2 × 98.250 = 196.500, with the currency appended
        // without a space.
        assertEquals(listOf("Classic ring", "196.500KWD", "2"), listOf(first.t(R.id.tvProductName), first.t(R.id.tvPrice), first.t(R.id.tvCount)))
        cart.tap(R.id.btnPay)
        assertTrue((follow(cart) as UserDataActivity).shown(R.id.tvCheckout))
    }

    @Test
    fun cartRows_quantity1To10_removeDropsStoredLine_emptyCartStartsShopping() {
        val cart = openCart(Triple(1, 2, 9), Triple(9, 14, 1))
        val rv = cart.v<RecyclerView>(R.id.rvProducts)
        // Taps that change the cart replace the list's adapter; reloaded waits until it is a
        // different object, compared by identity.
        fun reloaded(change: () -> Unit) = rv.adapter.let { old -> change(); waitFor { rv.adapter !== old } }
        reloaded { row(rv, 0).tap(R.id.btnIncrease) }
        // The row price follows the count: 10 × 98.250 = 982.500.
        assertEquals(listOf("10", "982.500KWD"), listOf(row(rv, 0).t(R.id.tvCount), row(rv, 0).t(R.id.tvPrice)))
        // Increase at 10 and decrease at 1 are refused, so no reload is awaited before the counts
        // are checked.
        row(rv, 0).tap(R.id.btnIncrease)
        row(rv, 1).tap(R.id.btnDecrease)
        assertEquals(listOf("10", "1"), listOf(row(rv, 0).t(R.id.tvCount), row(rv, 1).t(R.id.tvCount)))
        assertEquals(listOf("10", "1"), AppPreferences.cart.products.map { it.quantity })

        reloaded { row(rv, 1).tap(R.id.btnRemove) }
        assertEquals(1, rv.adapter!!.itemCount)
        // Removing a row removes its stored line too, leaving only product 1.
        assertEquals(listOf("1"), AppPreferences.cart.products.map { it.productId })
        row(rv, 0).tap(R.id.btnRemove)
        waitFor { cart.shown(R.id.llError) }
        // An empty cart reuses the error view, with the retry button relabelled to start shopping.
        assertEquals(listOf("Your cart is empty", "Start shopping"), listOf(cart.t(R.id.tvError), cart.t(R.id.btnRetry)))
        cart.tap(R.id.btnRetry)
        assertEquals(listOf("HomeActivity"), names(listOf(shadowOf(cart).nextStartedActivity)))
    }

    @Test
    fun cartPay_alertsWithoutGovernorates_errorViewRetries() {
        // Built by Gson from the id alone, leaving name and image null; with this country, Pay
        // finds no governorates and alerts.
        AppPreferences.country = Gson().fromJson("{\"id\":3}", Country::class.java)
        val cart = openCart(Triple(1, 2, 1))
        cart.tap(R.id.btnPay)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Delivery is not available at the moment"))
        assertNull(shadowOf(cart).nextStartedActivity)

        // With the network dropped, a fresh cart screen shows the connection error.
        server.fault = ShopServer.DROP
        val failed = openCart()
        waitFor { failed.shown(R.id.llError) }
        assertEquals("Please check your internet connection", failed.t(R.id.tvError))
        server.fault = null
        failed.tap(R.id.btnRetry)
        waitFor { failed.v<RecyclerView>(R.id.rvProducts).adapter != null }
        assertFalse(failed.shown(R.id.llError))
    }

    @Test
    fun checkoutFilledFromProfile_postsOrder_opensPaymentPage() {
        AppPreferences.userData = UserData("Sara", "Ali", "99887766", "123456789011", kwd, "5", "", "10", "7")
        val form = openForm()
        assertEquals(listOf("Sara", "Salmiya"), listOf(form.t(R.id.etFName), form.t(R.id.etCity)))
        form.type(R.id.etNotes, "Ring the bell")
        val before = server.orders.size
        form.tap(R.id.tvCheckout)
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        val order = server.orders.last()
        assertEquals(before + 1, server.orders.size)
        // The server records the one cart line with the unit price 98.25 that the cart rows
        // multiply.
        assertEquals(listOf(ShopServer.OrderLine(1, 2, 2, null, 98.25)), order.lines)
        // City id 4 comes from the profile's area, kwd.
        assertEquals(listOf("Sara", "4", "Ring the bell"), listOf(order.firstName, order.cityId.toString(), order.notes))
        val payment = follow(form) as PaymentActivity
        // The payment page loads the server's pay path for the new order's id.
        assertEquals(server.root + "pay/${order.id}", shadowOf(payment.v<WebView>(R.id.wvPayment)).lastLoadedUrl)
    }

    @Test
    fun checkoutForm_checksInOrder_errorsClear_areaSearchReturnsCity() {
        // The form opens with empty fields here, so each Checkout tap stops at the first invalid
        // one.
        val form = openForm()
        val before = server.orders.size
        fun stopsAt(id: Int, message: String) {
            form.tap(R.id.tvCheckout)
            assertEquals(message, form.error(id))
            assertEquals(before, server.orders.size)
        }
        stopsAt(R.id.etFName, "Please enter your first name")
        form.type(R.id.etFName, "Sara")
        // Typing into a field clears its error without another Checkout tap.
        assertNull(form.error(R.id.etFName))
        form.type(R.id.etPhone, "1234567")
        stopsAt(R.id.etPhone, "Please enter an 8-digit phone number")
        form.type(R.id.etPhone, "99887766")
        assertNull(form.error(R.id.etPhone))
        form.type(R.id.etCivilId, "123456789012")
        // The first 12-digit ID is rejected and the next accepted, so length alone is not the
        // check.
        stopsAt(R.id.etCivilId, "Please enter a valid civil ID")
        form.type(R.id.etCivilId, "123456789011")
        stopsAt(R.id.etCity, "Please choose your area")

        form.tap(R.id.etCity)
        val area = follow(form) as AreaActivity
        val rv = area.v<RecyclerView>(R.id.rvArea)
        assertTrue(texts(laidOut(rv)).containsAll(listOf("Capital", "Kuwait City", "Hawalli", "Salmiya", "Fahaheel")))
        area.v<SearchView>(R.id.searchView).setQuery("SAL", false)
        // The search ignores case: SAL leaves two rows, Hawalli then Salmiya, and row 1 is the
        // city tapped next.
        waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("Hawalli", "Salmiya"), texts(laidOut(rv)))
        row(rv, 1).performClick()
        assertTrue(area.isFinishing)
        // Robolectric does not pass the result between these separately built activities, so it is
        // handed to the form by hand.
        shadowOf(form).receiveResult(area.intent, shadowOf(area).resultCode, shadowOf(area).resultIntent)
        assertEquals(listOf("Salmiya", "Delivery fee: 1.500 KWD"), listOf(form.t(R.id.etCity), form.t(R.id.tvDelivery)))
        assertTrue(form.shown(R.id.tvDelivery))

        stopsAt(R.id.etBlock, "Please enter the block")
        form.type(R.id.etBlock, "5")
        stopsAt(R.id.etStreet, "Please enter the street")
        form.type(R.id.etStreet, "10")
        stopsAt(R.id.etBuilding, "Please enter the building")
        form.type(R.id.etBuilding, "7")
        form.tap(R.id.tvCheckout)
        waitFor { server.orders.size == before + 1 }
        // The posted form data is also saved as the profile, area included.
        assertEquals("Salmiya", AppPreferences.userData.city!!.name)
    }

    @Test
    fun myOrdersErrorRetries_tabsWithProducts_emptyTabSaysNoOrders() {
        // Dropping the network before home is built makes the orders screen open on its error
        // view.
        server.fault = ShopServer.DROP
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.v<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.miMyOrders, 0)
        val orders = follow(home) as MyOrdersActivity
        waitFor { orders.shown(R.id.llError) }
        server.fault = null
        orders.tap(R.id.btnRetry)
        val pager = orders.v<ViewPager>(R.id.vpOrders)
        waitFor { pager.adapter != null }
        assertFalse(orders.shown(R.id.llError))
        val tabs = orders.v<TabLayout>(R.id.tabs)
        assertEquals(listOf("Pending", "Delivered", "Cancelled"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Selects a tab page and returns the view of the fragment getItem gives; view!! needs that
        // fragment to be the one the pager attached.
        fun page(i: Int): View {
            pager.currentItem = i
            waitFor { true }
            return (pager.adapter as FragmentPagerAdapter).getItem(i).view!!
        }
        val pending = page(0)
        assertEquals("No orders", pending.t(R.id.tvError))
        // The empty tab shows the error layout with its text, but no retry button.
        assertEquals(listOf(true, false), listOf(R.id.llError, R.id.btnRetry).map { pending.findViewById<View>(it).isShown })
        // Delivered rows read name then price; a quantity above one shows as x2 after the name,
        // and prices have a space before KWD.
        assertEquals(listOf("Classic ring", "98.250 KWD", "Stud earrings x2", "130.000 KWD"),
            texts(laidOut(page(1).findViewById(R.id.rvOrders))))
        assertEquals(listOf("Gold chain", "340.000 KWD"), texts(laidOut(page(2).findViewById(R.id.rvOrders))))
    }

    @Test
    fun paymentUnpaidShowsFailureOverHome_keepsCart() {
        val intents = gatewayLeads(checkout())
        assertEquals(listOf("HomeActivity", "PaymentDataActivity"), names(intents))
        val result = resultScreen(intents)
        assertEquals("The payment was not completed", result.t(R.id.tvMessage))
        assertEquals(ContextCompat.getColor(result, R.color.red), result.v<TextView>(R.id.tvMessage).currentTextColor)
        assertFalse(result.shown(R.id.tvData))
        // The cart keeps its one line of two items; count counts lines, not items.
        assertEquals(1, AppPreferences.cart.count)
        result.onBackPressed()
        assertTrue(result.isFinishing)
    }

    @Test
    fun paymentResults_paidOrderClearsCartOverMyOrders_soldGoldPaymentOverSoldGoldKeepsCart() {
        val payment = checkout()
        val id = server.orders.last().id
        // Marked paid before the redirect, so the gateway reports it captured.
        server.markPaid(id)
        val intents = gatewayLeads(payment)
        assertEquals(listOf("HomeActivity", "MyOrdersActivity", "PaymentDataActivity"), names(intents))
        assertEquals(0, AppPreferences.cart.count)
        val result = resultScreen(intents)
        assertEquals("The payment was successful", result.t(R.id.tvMessage))
        assertEquals(ContextCompat.getColor(result, R.color.green), result.v<TextView>(R.id.tvMessage).currentTextColor)
        assertTrue(result.t(R.id.tvData).startsWith("Result: CAPTURED\nOrder ID: $id\n"))
        assertTrue(result.shown(R.id.tvData))
        result.tap(R.id.btnDone)
        assertTrue(result.isFinishing)

        AppPreferences.cart.add(1, 2)
        // The payment page opened directly with Link and From extras; From SellGold, on the same
        // paid order, leads to the sold-gold screen instead of my orders.
        val sold = Robolectric.buildActivity(PaymentActivity::class.java, Intent(result, PaymentActivity::class.java)
            .putExtra("Link", server.root + "pay/$id").putExtra("From", "SellGold")).setup().get()
        assertEquals(listOf("HomeActivity", "PaymentDataActivity", "SoldGoldActivity"), names(gatewayLeads(sold)))
        assertEquals(1, AppPreferences.cart.count)
    }
}
