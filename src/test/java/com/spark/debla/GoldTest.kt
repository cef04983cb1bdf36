/*
 * Drives the used-gold screens against the stub shop server: the list of the user's sold-gold
 * posts, their details, the sell form with its image picker, the used-gold price calculator and
 * the zakat calculator. Each test sets English and a fixed country first, then opens a screen from
 * the home drawer or builds it directly, and waits for its load before acting. The list is
 * compared against the stub's posts owned by "anonymous", and the sell form is fed real temporary
 * image files through a fake MediaStore provider, so the bytes the server receives can be compared
 * with those on disk. Server faults are toggled with server.fault to cover failure dialogs, error
 * views and retries.
 */
package com.spark.debla

import android.Manifest.permission.CALL_PHONE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore.Images.Media
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import com.google.android.material.navigation.NavigationView
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.data.network.models.response.sellGold.Product
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.payment.PaymentActivity
import com.spark.debla.features.sellGold.SellGoldActivity
import com.spark.debla.features.sellGold.SoldGoldAdapter
import com.spark.debla.features.sellGold.SoldGoldListener
import com.spark.debla.features.sellGold.SoldGoldDetailsActivity
import com.spark.debla.features.usedGold.UsedGoldActivity
import com.spark.debla.features.zakat.ZakatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer
import java.io.File
import java.nio.file.Files
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Sold gold list and details, the sell form, the used-gold and zakat calculators. Run in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class GoldTest : ShopTest() {
    /**
     * The default locale is captured when the test instance is made, before any test body can
     * change it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    @Before
    fun user() = language("en")

    /**
     * Restores that captured default so a locale change made during one test does not carry into
     * the next.
     */
    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Besides the language, every test starts with country id 1 selected, which the zakat result's
     * KWD currency goes with.
     */
    private fun language(lang: String) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AppliedLanguage", lang).commit()
        AppPreferences.country = Country(1, "Kuwait", null)
    }

    private fun fromDrawer(item: Int): Activity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        return follow(home)
    }

    /**
     * Runs the main looper for 100 ms of simulated time so posted work such as RecyclerView layout
     * and adapter updates completes before assertions.
     */
    private fun settle() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Returns -1 while no adapter is set, which never equals a real post count, so waits on the
     * count keep waiting until the list is bound.
     */
    private fun Activity.count(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount ?: -1
    private fun started(from: Activity): Intent = shadowOf(from).nextStartedActivity
    /**
     * The sold-gold screen lists only the stub's posts owned by "anonymous", so those are the
     * expected rows.
     */
    private fun myPosts() = server.usedGoldPosts.filter { it.user == "anonymous" }

    /**
     * Settles first so the row's view holder exists; the !! fails the test if the position was not
     * laid out.
     */
    private fun row(list: Activity, i: Int): View {
        settle()
        return list.findViewById<RecyclerView>(R.id.rvSoldGold).findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Waits until the list holds exactly as many rows as the stub has posts for this user.
     */
    private fun openSoldGold(): Activity = fromDrawer(R.id.miSellGold).also { waitFor { it.count(R.id.rvSoldGold) == myPosts().size } }

    /** The device's image files as MediaStore lists them. */
    private fun deviceImages(n: Int): List<File> {
        // File i gets 64 × i bytes, each equal to i, so every file differs in both size and
        // content; file 3, for example, holds 192 bytes of value 3.
        val dir = Files.createTempDirectory("dcim").toFile()
        val files = (1..n).map { i -> File(dir, "gold$i.jpg").apply { writeBytes(ByteArray(64 * i) { i.toByte() }) } }
        // The provider is registered under the "media" authority, which MediaStore URIs use; each
        // query returns one row per file and answers only the requested columns, giving null for
        // any column it does not know.
        ShadowContentResolver.registerProviderInternal("media", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(p).apply {
                files.forEachIndexed { i, f -> addRow(p!!.map { mapOf(Media._ID to i, Media.DISPLAY_NAME to f.name, Media.DATA to f.path)[it] }) }
            }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, v: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        return files
    }

    @Test
    fun soldGoldListFromDrawer() {
        val list = openSoldGold()
        val first = myPosts()[0]
        val view = row(list, 0)
        assertEquals(listOf(first.name, first.desc, first.phone),
            listOf(R.id.itemSoldGoldNameTV, R.id.itemSoldGoldDescTV, R.id.itemSoldGoldPhoneTV).map { view.text(it) })
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.itemSoldGoldDeleteIV).visibility)

        // Without CALL_PHONE the call button toasts a denial and starts nothing; after the grant
        // it starts ACTION_CALL with the row's phone.
        view.click(R.id.itemSoldGoldCallTV)
        assertEquals(list.getString(R.string.sold_gold_permission_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(list).nextStartedActivity)
        shadowOf(app).grantPermissions(CALL_PHONE)
        view.click(R.id.itemSoldGoldCallTV)
        started(list).let { assertEquals(Intent.ACTION_CALL to "tel:${first.phone}", it.action to it.dataString) }

        // Tapping the row itself opens the details screen with the product passed as a parcelable
        // extra.
        view.performClick()
        val product = started(list).let {
            assertEquals(SoldGoldDetailsActivity::class.java.name, it.component!!.className)
            it.getParcelableExtra<Product>("product")!!
        }
        assertEquals(first.id, product.id)
        list.click(R.id.tvSellYourGold)
        assertEquals(SellGoldActivity::class.java.name, started(list).component!!.className)

        // a row reused for a product without images or delete flag shows neither the last picture nor the delete icon
        val adapter = SoldGoldAdapter(listOf(product, Product("d", 9, arrayListOf(), "n", "1", null)), list as SoldGoldListener)
        val holder = adapter.createViewHolder(list.findViewById<RecyclerView>(R.id.rvSoldGold), 0)
        val image = holder.itemView.findViewById<ImageView>(R.id.itemSoldGoldIV)
        adapter.bindViewHolder(holder, 0)
        waitFor { image.drawable is BitmapDrawable }
        val picture = image.drawable
        adapter.bindViewHolder(holder, 1)
        waitFor { image.drawable != null }
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.itemSoldGoldDeleteIV).visibility)
        assertTrue(image.drawable !== picture) // the placeholder, ic_logo, as Glide draws it
    }

    @Test
    fun soldGoldDetailsFromRow() {
        val list = openSoldGold()
        val first = myPosts()[0]
        row(list, 0).performClick()
        val details = follow(list)
        assertEquals(listOf(first.name, first.phone, first.desc), listOf(R.id.tvName, R.id.tvPhone, R.id.tvDesc).map { details.text(it) })
        assertEquals(first.images.size, details.count(R.id.rvImages))

        shadowOf(app).grantPermissions(CALL_PHONE)
        details.click(R.id.tvCall)
        assertEquals("tel:${first.phone}", started(details).dataString)
        details.click(R.id.tvSellYourGold)
        assertEquals(SellGoldActivity::class.java.name, started(details).component!!.className)

        // A product with an empty image list still gives the details screen one image row.
        val bare = Intent(app, SoldGoldDetailsActivity::class.java).putExtra("product", Product("d", 9, arrayListOf(), "n", "1", "yes"))
        assertEquals(1, Robolectric.buildActivity(SoldGoldDetailsActivity::class.java, bare).setup().get().count(R.id.rvImages))
    }

    @Test
    fun sellGoldFormPostsImages() {
        val images = deviceImages(6)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        val list = openSoldGold()
        list.click(R.id.tvSellYourGold)
        val form = follow(list)
        form.type(R.id.etName, "Sara")
        form.type(R.id.etPhone, "55667788")
        form.type(R.id.etCivilId, "123456789011")
        form.type(R.id.etDesc, "An 18K chain")

        // The picker lists the six fake images; the sixth tap is refused with a toast, and
        // confirming keeps five and hides the empty-state label.
        form.click(R.id.tvImage)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        for (i in 0 until 6) shadowOf(picker).clickOnItem(i)
        assertEquals("You can select up to 5 images", ShadowToast.getTextOfLatestToast())
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(5 to false, form.count(R.id.rvFiles) to form.shown(R.id.tvImageEmpty))
        // a second tap on a row that is being removed removes nothing more
        val files = form.findViewById<RecyclerView>(R.id.rvFiles).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 400)
        }
        files.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnRemove).run { performClick(); performClick() }
        settle()
        assertEquals(4, form.count(R.id.rvFiles))

        val before = server.usedGoldPosts.map { it.id }
        form.click(R.id.tvSend)
        waitFor { shadowOf(form).peekNextStartedActivity() != null }
        val post = server.usedGoldPosts.single { it.id !in before }
        assertEquals(listOf("Sara", "55667788", "123456789011", "An 18K chain"), listOf(post.name, post.phone, post.civilId, post.desc))
        // The server gets images 2 to 5 in order: the first was removed and the sixth was never
        // accepted. Names and bytes both match the files on disk.
        assertEquals(images.take(5).drop(1).map { it.name to it.readBytes().toList() }, post.images.map { it.fileName to it.bytes.toList() })
        started(form).let {
            assertEquals(PaymentActivity::class.java.name, it.component!!.className)
            // Sending opens the payment screen with the stub's pay link for the new post's id.
            assertEquals(server.root + "pay/${post.id}", it.getStringExtra("Link"))
        }
    }

    @Test
    fun usedGoldCalculatorFromDrawer() {
        val used = fromDrawer(R.id.miUsedGold)
        val web = shadowOf(used.findViewById<WebView>(R.id.usedWebView))
        waitFor { web.lastLoadedUrl != null }
        assertEquals(used.getString(R.string.used_prices_link), web.lastLoadedUrl)
        // Keys 1, 2, point, 5 give weight 12.5. At the default 24 karat the value 216.250 works
        // out to 17.3 per gram; choosing 21 karat gives 188.750, 15.1 per gram.
        listOf(R.id.tv1, R.id.tv2, R.id.tvDot, R.id.tv5).forEach { used.click(it) }
        assertEquals("12.5" to "216.250", used.text(R.id.etWeight) to used.text(R.id.etValue))
        used.click(R.id.rb21)
        assertEquals("188.750", used.text(R.id.etValue))
        // The selected karat button turns white and the others keep meatBrown.
        assertEquals(Color.WHITE to ContextCompat.getColor(used, R.color.meatBrown),
            used.findViewById<TextView>(R.id.rb21).currentTextColor to used.findViewById<TextView>(R.id.rb24).currentTextColor)
        // Clear empties the weight and restores the used_result placeholder in place of a number.
        used.click(R.id.tvClear)
        assertEquals("" to used.getString(R.string.used_result), used.text(R.id.etWeight) to used.text(R.id.etValue))
        // A second point is ignored, so point, point, 5 gives ".5"; at 24 karat that is 0.5 × 17.3
        // = 8.650.
        listOf(R.id.tvDot, R.id.tvDot, R.id.tv5, R.id.rb24).forEach { used.click(it) }
        assertEquals(".5" to "8.650", used.text(R.id.etWeight) to used.text(R.id.etValue))
        // A lone point is kept as the weight but yields no value, so the placeholder stays.
        listOf(R.id.tvClear, R.id.tvDot, R.id.rb21).forEach { used.click(it) }
        assertEquals("." to used.getString(R.string.used_result), used.text(R.id.etWeight) to used.text(R.id.etValue))
    }

    @Test
    fun zakatFromDrawer() {
        val zakat = fromDrawer(R.id.miZakatGold)
        // The zakat screen shows a dialog while it loads; typing starts only once it has closed.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        zakat.type(R.id.et18, "10")
        zakat.type(R.id.et22, "1")
        zakat.type(R.id.et24, "2")
        zakat.click(R.id.btnCalculate)
        // 10 of 18 karat, 1 of 22 and 2 of 24 give 5.000, shown with the KWD currency.
        assertEquals("5.000" to "KWD", zakat.text(R.id.tvPrice) to zakat.text(R.id.tvCurrency))
        // a lone decimal point counts as nothing; a comma is the decimal separator of some locales
        zakat.type(R.id.et18, "10,0")
        zakat.type(R.id.et21, ".")
        zakat.click(R.id.btnCalculate)
        assertEquals("5.000", zakat.text(R.id.tvPrice))
    }

    @Test
    fun sellFormChecksAndPermissionRationale() {
        val form = Robolectric.buildActivity(SellGoldActivity::class.java).setup().get()
        // Presses send and returns the error now set on the given field; the fields are checked in
        // the order name, phone, civil id, description.
        fun sendMarks(id: Int) = form.click(R.id.tvSend).let { form.findViewById<EditText>(id).error.toString() }
        assertEquals(form.getString(R.string.sell_name_error), sendMarks(R.id.etName))
        form.type(R.id.etName, "Sara")
        // Seven digits fail the phone rule; eight pass.
        form.type(R.id.etPhone, "5566778")
        assertEquals(form.getString(R.string.sell_phone_error), sendMarks(R.id.etPhone))
        form.type(R.id.etPhone, "55667788")
        // This twelve-digit civil id is rejected with user_empty_id, while the one typed after it
        // is accepted.
        form.type(R.id.etCivilId, "123456789012")
        assertEquals(form.getString(R.string.user_empty_id), sendMarks(R.id.etCivilId))
        form.type(R.id.etCivilId, "123456789011")
        assertEquals(form.getString(R.string.sell_desc_error), sendMarks(R.id.etDesc))
        form.type(R.id.etDesc, "A ring")
        // With all fields valid but no image chosen, sending only toasts the image error.
        form.click(R.id.tvSend)
        assertEquals(form.getString(R.string.sell_image_error), ShadowToast.getTextOfLatestToast())

        // Without permissions, tapping the image button first shows a rationale dialog; its
        // positive button asks for storage read, write and camera together.
        form.click(R.id.tvImage)
        val rationale = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(true, texts(rationale.window!!.decorView).contains(form.getString(R.string.sell_permissions)))
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(setOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA),
            shadowOf(form).lastRequestedPermission.requestedPermissions.toSet())
    }

    /**
     * Waits for a showing dialog that has a status text view, then returns its text paired with
     * the resource id its status icon was created from.
     */
    private fun statusDialog(): Pair<String, Int> {
        waitFor { ShadowDialog.getLatestDialog().let { it.isShowing && it.findViewById<View>(R.id.tvStatus) != null } }
        val d = ShadowDialog.getLatestDialog() as AppCompatDialog
        return d.findViewById<TextView>(R.id.tvStatus)!!.text.toString() to
            shadowOf(d.findViewById<ImageView>(R.id.ivStatus)!!.drawable).createdFromResId
    }

    @Test
    fun soldGoldDeleteSuccessAndFailure() {
        val list = openSoldGold()
        val count = list.count(R.id.rvSoldGold)
        // With BAD_STATUS the delete reports the server's message and a fail icon, and the row
        // stays.
        server.fault = ShopServer.BAD_STATUS
        row(list, count - 1).click(R.id.itemSoldGoldDeleteIV)
        assertEquals("Server says no" to R.drawable.ic_fail, statusDialog())
        assertEquals(count, list.count(R.id.rvSoldGold))

        server.fault = null
        ShadowDialog.getLatestDialog().dismiss()
        // The last row maps to the user's last post on the stub, so this id is the one the
        // successful delete must remove on the server.
        val id = myPosts().last().id
        row(list, count - 1).click(R.id.itemSoldGoldDeleteIV)
        assertEquals("The post was deleted" to R.drawable.ic_success, statusDialog())
        assertEquals(null, server.usedGoldPosts.firstOrNull { it.id == id })
        assertEquals(count - 1, list.count(R.id.rvSoldGold))
    }

    @Test
    fun usedGoldArabicDigitsAndRetry() {
        // The first load fails with 500 and retry recovers; under Arabic the same keys still give
        // "216.250", the same value the English test reaches.
        language("ar")
        server.fault = 500
        val used = Robolectric.buildActivity(UsedGoldActivity::class.java).setup().get()
        waitFor { used.shown(R.id.llError) }
        server.fault = null
        used.click(R.id.btnRetry)
        waitFor { !used.shown(R.id.llError) }
        listOf(R.id.tv1, R.id.tv2, R.id.tvDot, R.id.tv5).forEach { used.click(it) }
        assertEquals("216.250", used.text(R.id.etValue))
    }

    @Test
    fun zakatLoadsOnEveryStartAndBeforeCalculating() {
        fun zakatCalls() = server.requests.count { it.path.endsWith("/zakat_gold") }
        server.fault = ShopServer.DROP
        // The controller is kept so the activity can be taken through pause, stop, restart and
        // resume later.
        val controller = Robolectric.buildActivity(ZakatActivity::class.java).setup()
        val zakat = controller.get()
        waitFor { zakat.shown(R.id.llError) }
        server.fault = null
        val calls = zakatCalls()
        // After a failed load, Calculate first reloads the prices, which makes exactly one new
        // zakat request and hides the error view.
        zakat.click(R.id.btnCalculate)
        waitFor { !zakat.shown(R.id.llError) }
        assertEquals(calls + 1, zakatCalls())
        // Restarting the activity triggers another price load, as the growing request count shows.
        controller.pause().stop().restart().resume()
        waitFor { zakatCalls() > calls + 1 }
        zakat.type(R.id.et21, "100")
        zakat.click(R.id.btnCalculate)
        // 100 of 21 karat gives 42.000.
        assertEquals("42.000", zakat.text(R.id.tvPrice))
    }
}
