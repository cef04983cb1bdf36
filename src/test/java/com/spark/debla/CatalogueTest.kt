/*
 * Robolectric tests of browsing against ShopServer: categories, a category's products, offers,
 * gallery, product details, the video player and the image viewer. Most tests start from the home
 * drawer, and list waits for a RecyclerView to fill and lays it out so its rows exist. Paged lists
 * are checked by laying them out again until the second page's only item appears, and pull acts as
 * a swipe-to-refresh gesture. ShopServer faults drop requests to reach error views, and cleared
 * faults let retry or refresh rebuild the list.
 */
package com.spark.debla

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.storage.AppPreferences
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.data.network.models.response.home.Category
import com.spark.debla.features.categories.CategoriesActivity
import com.spark.debla.features.category.CategoryActivity
import com.spark.debla.features.gallery.GalleryActivity
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.offers.OffersActivity
import com.spark.debla.features.productDetails.ProductDetailsActivity
import com.spark.debla.features.youtube.YoutubeActivity
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer

class CatalogueTest : ShopTest() {

    @Before
    fun english() {
        // commit writes the language synchronously, before any activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("AppliedLanguage", "en").commit()
        AppPreferences.country = Country(1, "Kuwait", null)
    }

    /**
     * Opens a drawer item directly on a fresh home screen and returns the screen it started.
     */
    private fun fromDrawer(item: Int): Activity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(item, 0)
        return follow(home)
    }

    /**
     * Waits for the list to have an adapter with at least one item, then lays it out so its rows
     * get view holders.
     */
    private fun list(a: Activity, id: Int): RecyclerView = a.findViewById<RecyclerView>(id).also {
        waitFor { it.adapter != null && it.adapter!!.itemCount > 0 }
        lay(it)
    }

    /**
     * A fixed 1080 by 4000 px pass; called inside a waitFor check, it re-lays the list each time,
     * so newly loaded rows get bound.
     */
    private fun lay(rv: RecyclerView) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
    }

    /** The grid asks for the next page once its end shows; product 12 is the only one on page 2. */
    private fun waitForLastPage(rv: RecyclerView) {
        // Each check lays the list out again, which shows its end and so lets the next page be
        // asked for; 5 is four first-page items plus product 12.
        waitFor { lay(rv); texts(rv).contains("Solitaire ring") }
        assertEquals(5, rv.adapter!!.itemCount)
    }

    /** A pull: the spinner shows, then the refresh listener is called. */
    private fun pull(swipe: SwipeRefreshLayout): SwipeRefreshLayout {
        // Turns the spinner on first, as a drag would, so the screen can turn it off when the
        // reload ends.
        swipe.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return swipe
    }

    /**
     * Unlike list, there is no layout pass here, so the row must already be bound.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Opens product details straight from an intent with the ProductId extra, waiting for the
     * image pager's adapter.
     */
    private fun details(id: Int): Activity {
        val a = Robolectric.buildActivity(ProductDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity::class.java).putExtra("ProductId", id))
            .setup().get()
        waitFor { a.findViewById<ViewPager>(R.id.vpImages).adapter != null }
        return a
    }

    /**
     * Checks the view's own visibility only, not its parents'.
     */
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Takes the next started intent, checks its class and returns one of its extras.
     */
    private fun opened(a: Activity, cls: Class<*>, key: String): Any? {
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent.extras!!.get(key)
    }

    @Test
    fun categoriesFromDrawerShowGridAndOpenProducts() {
        val a = fromDrawer(R.id.miCategories)
        assertTrue(a is CategoriesActivity)
        val rv = list(a, R.id.rvCategories)
        // Categories are shown two per row.
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        // Each cell gives the name, then the product count.
        assertEquals(listOf("Rings", "5", "Necklaces", "3"), texts(rv).take(4))
        assertTrue(shown(a, R.id.webView))
        row(rv, 0).performClick()
        val category = follow(a)
        assertTrue(category is CategoryActivity)
        // Product rows read name, then price, so the even text positions are names.
        assertEquals(listOf("Classic ring", "Engraved ring"), texts(list(category, R.id.rvProducts)).filterIndexed { i, _ -> i % 2 == 0 }.take(2))
    }

    @Test
    fun categoryProductsPageToLastRefreshAndOpen() {
        val a = fromDrawer(R.id.miCategories)
        row(list(a, R.id.rvCategories), 0).performClick()
        val c = follow(a)
        val rv = list(c, R.id.rvProducts)
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        waitForLastPage(rv)
        // One more layout after the last page still leaves 5 items.
        waitFor { lay(rv); true }
        assertEquals(5, rv.adapter!!.itemCount)
        val swipe = pull(c.findViewById(R.id.swipe))
        waitFor { !swipe.isRefreshing }
        // the refresh replaces the list with page 1, whose end shows, so page 2 follows once
        waitForLastPage(rv)
        row(rv, 0).performClick()
        // A tap opens the product by id; a long press opens its image in the zoom viewer.
        assertEquals(1, opened(c, ProductDetailsActivity::class.java, "ProductId"))
        row(rv, 0).performLongClick()
        assertTrue((opened(c, ZoomableImageActivity::class.java, "URL") as String).endsWith(".png"))
    }

    @Test
    fun categoryErrorRetries() {
        val a = fromDrawer(R.id.miCategories)
        // Row 1 is Necklaces, with 3 products; the fault is set after the tap and before follow
        // builds the category screen, so its first load fails.
        row(list(a, R.id.rvCategories), 1).performClick()
        server.fault = ShopServer.DROP
        val c = follow(a)
        waitFor { shown(c, R.id.llError) }
        val msg = c.getString(R.string.common_check_connection)
        // The failure shows both as a toast and in the error view.
        assertEquals(msg, ShadowToast.getTextOfLatestToast())
        assertTrue(texts(c).contains(msg))
        server.fault = null
        c.findViewById<View>(R.id.btnRetry).performClick()
        // Retry loads the 3 products the grid listed for this category.
        assertEquals(3, list(c, R.id.rvProducts).adapter!!.itemCount)
        assertFalse(shown(c, R.id.llError))
    }

    @Test
    fun refreshAfterAFailedFirstLoadBuildsTheList_refreshAfterTheLastPagePagesAgain() {
        val app = RuntimeEnvironment.getApplication()
        // Built from a Category parcelable extra rather than from the drawer.
        val rings = Intent(app, CategoryActivity::class.java).putExtra("Category", Category(1, "Rings", "", 5))
        // each screen's list with the one item of its second page
        for ((screen, id, last) in listOf(Triple(rings, R.id.rvProducts, "Solitaire ring"),
                Triple(Intent(app, OffersActivity::class.java), R.id.rvOffers, "Solitaire ring"),
                Triple(Intent(app, GalleryActivity::class.java), R.id.rvGallery, "New earrings"))) {
            server.fault = ShopServer.DROP
            // Builds the screen named by the intent's component, with the intent itself.
            val a = Robolectric.buildActivity(Class.forName(screen.component!!.className).asSubclass(Activity::class.java), screen).setup().get()
            waitFor { shown(a, R.id.llError) }
            server.fault = null
            val rv = a.findViewById<RecyclerView>(id)
            // The second pull comes after the last page was reached, so a refresh must page again
            // from the start.
            repeat(2) {
                val swipe = pull(a.findViewById(R.id.swipe))
                waitFor { lay(rv); !swipe.isRefreshing && texts(rv).contains(last) }
                // Full lists after paging: 5 products or offers, 6 gallery items.
                assertEquals(if (id == R.id.rvGallery) 6 else 5, rv.adapter!!.itemCount)
                assertFalse(shown(a, R.id.llError))
            }
        }
    }

    @Test
    fun galleryReturningFromTheViewerReloadsFromTheFirstPage() {
        val controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val rv = list(controller.get(), R.id.rvGallery)
        waitFor { lay(rv); rv.adapter!!.itemCount == 6 }
        fun galleryCalls() = server.requests.count { it.path.endsWith("/gallery") }
        val calls = galleryCalls()
        // Pausing and resuming, as returning from the viewer does, reloads the gallery.
        controller.pause().resume()
        // the first page again, then the second once the list's end shows
        waitFor { lay(rv); galleryCalls() >= calls + 2 && rv.adapter!!.itemCount == 6 }
        // The first row is again the first page's first item.
        assertEquals("Ring collection", texts(rv).first())
    }

    @Test
    fun productDetailsMultiSizeAddToCart() {
        val a = fromDrawer(R.id.miCategories)
        row(list(a, R.id.rvCategories), 0).performClick()
        val c = follow(a)
        row(list(c, R.id.rvProducts), 0).performClick()
        val d = follow(c)
        waitFor { d.findViewById<ViewPager>(R.id.vpImages).adapter != null }
        // Product 1 has two images, so the page indicator shows.
        assertEquals(2, d.findViewById<ViewPager>(R.id.vpImages).adapter!!.count)
        assertTrue(shown(d, R.id.vpiImages))
        val t = texts(d)
        assertTrue(t.toString(), t.containsAll(listOf("Classic ring", "21", "A 21K gold ring of classic design.", "95.500 KWD")))
        val spinner = d.findViewById<AppCompatSpinner>(R.id.sprSizes)
        // The spinner starts on the size hint, which is not a size.
        assertEquals(d.getString(R.string.product_size), spinner.selectedItem.toString())
        d.findViewById<View>(R.id.btnAddToCart).performClick()
        // Adding with the hint selected is refused with a toast.
        assertEquals(d.getString(R.string.product_no_size), ShadowToast.getTextOfLatestToast())
        spinner.setSelection(1)
        waitFor { true }
        // Choosing a size updates the price shown.
        assertEquals("98.250 KWD", d.findViewById<TextView>(R.id.tvPrice).text.toString())
        d.findViewById<View>(R.id.btnAddToCart).performClick()
        assertEquals(d.getString(R.string.product_success), ShadowToast.getTextOfLatestToast())
        // A successful add closes the details screen.
        assertTrue(d.isFinishing)
        val line = AppPreferences.cart.products.single()
        // Spinner position 1 stores size id 2, quantity 1 and no typed size value.
        assertEquals(listOf("1", "2", "1", null), listOf(line.productId, line.sizeId, line.quantity, line.sizeValue))
        val related = list(d, R.id.rvRelated)
        row(related, 0).performClick()
        // The related row opens product 2.
        assertEquals(2, opened(d, ProductDetailsActivity::class.java, "ProductId"))
    }

    @Test
    fun typedSizeNeedsText() {
        val d = details(2)
        // Product 2 shows no page indicator and no spinner, but a text field for a typed size.
        assertFalse(shown(d, R.id.vpiImages))
        assertFalse(shown(d, R.id.sprSizes))
        assertTrue(shown(d, R.id.tilSize))
        d.findViewById<View>(R.id.btnAddToCart).performClick()
        // An empty typed size shows an error on its field and adds nothing.
        assertEquals(d.getString(R.string.product_no_size2), d.findViewById<TextInputLayout>(R.id.tilSize).error)
        assertTrue(AppPreferences.cart.products.isEmpty())
        d.findViewById<EditText>(R.id.etSize).setText(" Sara ")
        d.findViewById<View>(R.id.btnAddToCart).performClick()
        assertTrue(d.isFinishing)
        // The typed size is stored trimmed, with size id 4.
        assertEquals(listOf("2", "4", "Sara"), AppPreferences.cart.products.single().let { listOf(it.productId, it.sizeId, it.sizeValue) })
    }

    @Test
    fun noSizeAndEmptyDescription() {
        val d = details(8)
        assertFalse(shown(d, R.id.sprSizes))
        assertFalse(shown(d, R.id.tilSize))
        assertFalse(shown(d, R.id.tvDesc))
        d.findViewById<View>(R.id.btnAddToCart).performClick()
        assertEquals(d.getString(R.string.product_success), ShadowToast.getTextOfLatestToast())
        // No size control shows, yet the stored line carries size id 13.
        assertEquals("13", AppPreferences.cart.products.single().sizeId)
    }

    @Test
    fun offersFromDrawerPageAndOpen() {
        val a = fromDrawer(R.id.miOffers)
        assertTrue(a is OffersActivity)
        val rv = list(a, R.id.rvOffers)
        // The web view shows above offers, as it does on categories.
        assertTrue(shown(a, R.id.webView))
        waitForLastPage(rv)
        row(rv, 0).performClick()
        // The first offer is product 3.
        assertEquals(3, opened(a, ProductDetailsActivity::class.java, "ProductId"))
        row(rv, 0).performLongClick()
        assertTrue((opened(a, ZoomableImageActivity::class.java, "URL") as String).endsWith(".png"))
    }

    @Test
    fun galleryOpensZoomAndVideoPlayer() {
        val a = fromDrawer(R.id.miGallery)
        assertTrue(a is GalleryActivity)
        val rv = list(a, R.id.rvGallery)
        assertEquals(listOf("Ring collection", "Showroom tour"), texts(rv).take(2))
        row(rv, 0).performClick()
        // An image item opens the zoom viewer on its image.
        assertTrue((opened(a, ZoomableImageActivity::class.java, "URL") as String).endsWith("gallery_rings.png"))
        row(rv, 1).performClick()
        val player = follow(a)
        assertTrue(player is YoutubeActivity)
        // A video item opens the player with the id taken from its link.
        assertEquals("M7lc1UVf-VE", player.findViewById<YouTubePlayerView>(R.id.playerView).videoId)
    }

    @Test
    fun restoredPlayerKeepsItsVideo() {
        val a = Robolectric.buildActivity(YoutubeActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), YoutubeActivity::class.java).putExtra("URL", "https://y/watch?v=abc=1"))
            .setup().get() as YoutubeActivity
        // The id keeps the trailing =1, so only the first = splits it from the link.
        assertEquals("abc=1", a.findViewById<YouTubePlayerView>(R.id.playerView).videoId)
        val loaded = mutableListOf<String>()
        // A player that only records the videos it is asked to load.
        val player = object : YouTubePlayer {
            override fun setFullscreenControlFlags(controlFlags: Int) {}
            override fun setOnFullscreenListener(listener: YouTubePlayer.OnFullscreenListener?) {}
            override fun loadVideo(videoId: String) { loaded.add(videoId) }
        }
        // wasRestored is true, so the player must not load the video again.
        a.onInitializationSuccess(null, player, true)
        assertTrue(loaded.isEmpty())
    }

    @Test
    fun zoomableImageShowsAndCloses() {
        val d = details(1)
        val pager = d.findViewById<ViewPager>(R.id.vpImages)
        // Waits until the pager has built its first image page.
        waitFor { pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        val z = follow(d)
        assertTrue(z is ZoomableImageActivity)
        val image = z.findViewById<SubsamplingScaleImageView>(R.id.ivImg)
        // Waits for the viewer to finish loading its image.
        waitFor { image.hasImage() }
        z.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(z.isFinishing)
        // Closing queues the slide_up enter animation.
        assertEquals(R.anim.slide_up, shadowOf(z).pendingTransitionEnterAnimationResourceId)
        pager.getChildAt(0).performClick()
        val z2 = follow(d)
        // Back also closes a second viewer.
        z2.onBackPressed()
        assertTrue(z2.isFinishing)
    }
}
