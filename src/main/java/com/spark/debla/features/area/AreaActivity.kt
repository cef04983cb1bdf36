/*
 * Lets the user pick a city from the governorates passed in the "Areas" intent extra. onCreate
 * reads that list and then calls setupList, which builds the AreaAdapter. It then calls
 * setupSearch, which sends every SearchView query into the adapter's filter. setupList must run
 * first, or the listeners would reach an uninitialized adapter. The chosen city is returned by the
 * adapter's item click, which sets the result and finishes this activity.
 */
package com.spark.debla.features.area

import android.app.SearchManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.cartCheck.Governate
import kotlinx.android.synthetic.main.activity_area.*

class AreaActivity : BaseDrawerActivity() {
    // Set once in onCreate from the intent extra, before setupList reads it.
    private lateinit var governorates: List<Governate>
    // Created in setupList, and the search listeners read it, so it must exist before any query
    // arrives.
    private lateinit var adapter: AreaAdapter

    //region: Setup Functions
    private fun setupList() {
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = AreaAdapter(this@AreaActivity, governorates)

        rvArea.layoutManager = mLayoutManager
        rvArea.adapter = adapter
    }

    private fun setupSearch() {
        // The searchable info is looked up by this activity's own componentName, and
        // getSearchableInfo returns null if none is declared for it.
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                adapter.filter.filter(query) // Filter RecyclerView
                return true
            }

            // Filtering on every change makes the list follow each keystroke, and clearing the
            // text sends an empty query, which brings back the full list.
            override fun onQueryTextChange(newText: String?): Boolean {
                adapter.filter.filter(newText) // Filter RecyclerView
                return true
            }
        })
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area)

        showBackArrow()

        // The !! throws if the caller put no "Areas" list into the intent.
        governorates = intent.getParcelableArrayListExtra<Governate>("Areas")!!

        setupList()
        setupSearch()
    }

    override fun isDrawerEnabled() = false

    override fun isToolbarVisible() = true

    // Every preference change is ignored on this screen.
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {

    }

    // super is not called, so the base class adds no menu items here.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }
}
