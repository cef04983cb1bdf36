/*
 * Hosts every screen that extends this activity inside a shared drawer layout with a toolbar, a
 * navigation drawer and a cart badge, and gives subclasses helpers for loading, error, title and
 * price-header views. Subclasses decide, through two abstract flags, whether the toolbar shows and
 * whether the drawer can open. Calling setContentView wraps the subclass layout in the base
 * layout, and then wires the toolbar, drawer lock and navigation menu in that order. The cart
 * badge is refreshed when the options menu is built and again whenever the "Cart" preference
 * changes, through a listener registered in onCreate and removed in onDestroy.
 */
package app.drawer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.dynamicPages.Page
import com.spark.debla.data.network.models.response.home.Price
import com.spark.debla.features.cart.CartActivity
import com.spark.debla.features.categories.CategoriesActivity
import com.spark.debla.features.commonText.CommonTextActivity
import com.spark.debla.features.competition.CompetitionActivity
import com.spark.debla.features.contactUs.ContactUsActivity
import com.spark.debla.features.gallery.GalleryActivity
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.myOrders.MyOrdersActivity
import com.spark.debla.features.offers.OffersActivity
import com.spark.debla.features.sellGold.SoldGoldActivity
import com.spark.debla.features.settings.SettingsActivity
import com.spark.debla.features.usedGold.UsedGoldActivity
import com.spark.debla.features.zakat.ZakatActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.LocaleHelper
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.hideKeyboard
import com.spark.debla.utilities.showView
import app.shared.core.ViewIds
import app.storage.AppPreferences
import app.shared.core.base.dialog.LoadingDialog
import java.io.IOException

@SuppressLint("Registered")
abstract class BaseDrawerActivity : AppCompatActivity(),
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Maps view ids to views for findCachedView. Entries are never removed, so they keep pointing
     * at the views from the first setContentView call.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Created on the first showLoading call and reused after that, so at most one loading dialog
     * exists per activity.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Assigned only in setContentView, so onBackPressed, onOptionsItemSelected and the drawer
     * setup all depend on setContentView having run first.
     */
    private lateinit var drawerLayout: DrawerLayout

    /**
     * The cart menu item's icon, which the badge count is drawn into. It is set only once the
     * options menu has been created.
     */
    private lateinit var miCartCounter: LayerDrawable

    /**
     * Returns true for every touch, so the view it is attached to consumes all input. showHeader
     * uses this to keep the price WebView from being scrolled or clicked.
     */
    private object TouchBlockListener : View.OnTouchListener {
        override fun onTouch(
            v: View?,
            event: MotionEvent?
        ): Boolean {
            return true
        }
    }

    /**
     * Wrapping the base context before attachment makes resources and strings resolve in the
     * locale chosen through LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    /**
     * An open drawer is closed first, so a single back press only dismisses the drawer and does
     * not leave the screen.
     */
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START)
        else super.onBackPressed()
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy. Because it runs before the options menu
        // exists, onSharedPreferenceChanged has to check that miCartCounter is initialized.
        AppPreferences.registerListener(this)
        // FLAG_TRANSLUCENT_STATUS is set only on API 21 and above, letting the layout draw behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.cart, menu)
        // The cart item's icon must be a LayerDrawable, because AppUtils.updateBadge draws the
        // count into it. Any other drawable type makes this cast throw.
        miCartCounter = menu?.findItem(R.id.miCart)?.icon as LayerDrawable
        AppUtils.updateBadge(this, miCartCounter, AppPreferences.cart.count)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        AppPreferences.unregisterListener(this)
        // isDestroyed already holds here, so the dialog is dismissed directly.
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // With the drawer enabled, the home button opens the drawer. Otherwise it calls
            // super.onBackPressed directly and skips the drawer check in this class's override,
            // which is harmless because a disabled drawer is locked closed.
            android.R.id.home -> {
                if (isDrawerEnabled())
                    drawerLayout.openDrawer(GravityCompat.START)
                else super.onBackPressed()
            }
            R.id.miCart -> {
                val intent = Intent(this, CartActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing CartActivity in the task and drops
                // the activities above it, so repeated taps do not stack copies of the cart
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        hideKeyboard(currentFocus)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {
        // Only the "Cart" key matters here. The isInitialized guard skips the badge update when
        // the preference changes before onCreateOptionsMenu has run.
        when (key) {
            "Cart" -> if (::miCartCounter.isInitialized) AppUtils.updateBadge(this, miCartCounter, AppPreferences.cart.count)
        }
    }

    // Inflates the given layout into the content container of the drawer layout.
    @SuppressLint("InflateParams")
    override fun setContentView(layoutResID: Int) {
        // The inflate order matters: the base layout must exist before the subclass layout can go
        // into its flContainer, and super.setContentView must run before the setup calls, because
        // they find views through the activity.
        drawerLayout = layoutInflater.inflate(R.layout.activity_base, null) as DrawerLayout
        val frameLayout = drawerLayout.findViewById<View>(R.id.flContainer) as FrameLayout
        layoutInflater.inflate(layoutResID, frameLayout, true)
        super.setContentView(drawerLayout)
        setupToolbar()
        setupDrawerLock()
        setupNavigationMenu()
    }

    // Looks up a view by id, remembering the result for later calls.
    open fun findCachedView(id: Int): View? {
        // A null result from findViewById is stored but still reads back as null, so ids that are
        // missing from the layout are searched for again on every call.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    private fun setupNavigationMenu() {
        (findCachedView(ViewIds.navigationView) as NavigationView)
            .setNavigationItemSelectedListener {
                // The drawer closes before the new screen starts, so it is not left open when the
                // user comes back to this activity.
                drawerLayout.closeDrawers()
                when (it.itemId) {
                    R.id.miCategories -> startActivity(Intent(this, CategoriesActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miHome -> startActivity(Intent(this, HomeActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miGallery -> startActivity(Intent(this, GalleryActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miOffers -> startActivity(Intent(this, OffersActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miSellGold -> startActivity(Intent(this, SoldGoldActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miMyOrders -> startActivity(Intent(this, MyOrdersActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miUsedGold -> startActivity(Intent(this, UsedGoldActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miZakatGold -> startActivity(Intent(this, ZakatActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miCompetition -> startActivity(Intent(this, CompetitionActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miCart -> startActivity(Intent(this, CartActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miSettings -> startActivity(Intent(this, SettingsActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    R.id.miContactUs -> startActivity(Intent(this, ContactUsActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    })
                    else -> {
                        // Pages added by populateMenu use default item ids, so they are matched by
                        // title against the stored extraPages. If two pages share a title, an
                        // activity is started for each match.
                        AppPreferences.extraPages
                            .forEach { page ->
                                if (it.title == page.title)
                                    startActivity(Intent(this, CommonTextActivity::class.java).apply {
                                        putExtra("Header", page.title)
                                        putExtra("Body", page.desc)
                                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    })
                            }
                    }
                }
                // Returning true tells NavigationView the selection was handled, including when no
                // case matched.
                true
            }
    }

    private fun setupDrawerLock() {
        if (isDrawerEnabled()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            // Requires the navigation view's first header to contain ivClose. Otherwise
            // getHeaderView(0) or the findViewById lookup fails when the drawer is enabled.
            findViewById<NavigationView>(R.id.navigationView)
                .getHeaderView(0)
                .findViewById<AppCompatImageView>(R.id.ivClose)
                .setOnClickListener { drawerLayout.closeDrawer(GravityCompat.START) }
        } else {
            // Locked closed means edge swipes cannot open the drawer, and it can only open through
            // code.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun setupToolbar() {
        if (isToolbarVisible()) {
            setSupportActionBar(
                findCachedView(
                    ViewIds.toolbar
                ) as Toolbar?
            )
            // Cleared right after setSupportActionBar so the activity label never shows until a
            // subclass sets its own title.
            setToolbarTitle("")
            // The hamburger icon stands in the navigation slot, and taps on it reach
            // onOptionsItemSelected as android.R.id.home, which opens the drawer.
            if (isDrawerEnabled()) (findCachedView(ViewIds.toolbar) as Toolbar)
                .setNavigationIcon(R.drawable.ic_hamburger)
        } else findCachedView(ViewIds.toolbar)?.hideView()
    }

    protected fun showBackArrow() {
        // Taps on the up arrow go through the android.R.id.home branch of onOptionsItemSelected,
        // so they open the drawer when it is enabled and go back when it is not.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected fun showHeader(prices: List<Price> = emptyList()) {
        // JavaScript is turned on before loadUrl so the price page's scripts run on the first
        // load. The prices argument is not read.
        findCachedView(ViewIds.webView)?.showView()
        (findCachedView(ViewIds.webView) as WebView).settings.javaScriptEnabled = true
        (findCachedView(ViewIds.webView) as WebView).setOnTouchListener(TouchBlockListener)
        (findCachedView(ViewIds.webView) as WebView).loadUrl(getString(R.string.base_prices_link))
    }

    protected fun setToolbarTitle(text: String) {
        supportActionBar?.title = text
    }

    protected abstract fun isToolbarVisible(): Boolean

    protected abstract fun isDrawerEnabled(): Boolean

    protected fun showError(
        @DrawableRes drawable: Int,
        message: String? = null,
        throwable: Throwable? = null,
        onClick: () -> Unit
    ) {
        // An explicit message takes priority. Otherwise the throwable's type picks the text: for
        // example, a SocketTimeoutException is an IOException and gives the check-connection
        // message, an IllegalStateException gives unexpected-response, and a null throwable falls
        // through to server-unreachable.
        findCachedView(ViewIds.llError)?.showView()
        (findCachedView(ViewIds.tvError) as AppCompatTextView).text = message ?: when (throwable) {
            is IOException -> AppUtils.getContext().getString(R.string.common_check_connection)
            is RuntimeException -> AppUtils.getContext().getString(R.string.common_unexpected_response)
            else -> AppUtils.getContext().getString(R.string.common_server_unreachable)
        }
        ImageLoader.with(applicationContext)
            .load(drawable)
            .into(findCachedView(ViewIds.ivError) as AppCompatImageView)
        (findCachedView(ViewIds.btnRetry) as AppCompatButton).setOnClickListener { onClick() }
    }

    fun showLoading() {
        if (null == loadingDialog) loadingDialog = LoadingDialog(this)
        loadingDialog?.show()
    }

    fun dismissLoading() {
        // Once the activity is destroyed the call is skipped, so dismissing here never touches a
        // window that is gone.
        if (isDestroyed) return
        loadingDialog?.dismiss()
    }

    fun populateMenu(list: List<Page>?) {
        // A null list leaves both the stored pages and the menu unchanged.
        if (null == list) return
        // Stored before the menu items are added, because the drawer's else branch finds a page's
        // text by looking up the clicked title here. Each call appends new items, so calling it
        // twice lists every page twice.
        AppPreferences.extraPages = list
        val menu = (findCachedView(ViewIds.navigationView) as NavigationView).menu
        list.forEach { page -> menu.add(page.title) }
    }
}
