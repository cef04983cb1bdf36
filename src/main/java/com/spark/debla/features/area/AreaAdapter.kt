/*
 * Shows governorates as sections headed by their name, with their cities as rows, using the
 * sectioned RecyclerView adapter library. Every count and bind reads filteredGovernorates, so the
 * list shows whatever the filter last published. getFilter runs a case-insensitive substring
 * search on a background thread and keeps only the cities whose names match. It builds new
 * Governate objects that hold just those cities and drops any governorate left with none.
 * publishResults then swaps the list in and refreshes every row. Tapping a city puts it into the
 * activity's intent as "City", sets RESULT_OK and finishes the activity.
 */
package com.spark.debla.features.area

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter
import com.afollestad.sectionedrecyclerview.SectionedViewHolder
import com.spark.debla.R
import com.spark.debla.data.network.models.response.cartCheck.City
import com.spark.debla.data.network.models.response.cartCheck.Governate
import com.spark.debla.utilities.inflateView
import kotlinx.android.synthetic.main.item_area.view.*
import kotlinx.android.synthetic.main.item_area_header.view.*

class AreaAdapter(
    private val activity: AreaActivity,
    val governorates: List<Governate>
) : SectionedRecyclerViewAdapter<SectionedViewHolder>(), Filterable {
    // Starts as the full list; the filter's results replace it on the main thread, with rebuilt
    // copies, and never change governorates.
    private var filteredGovernorates: List<Governate> = governorates

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionedViewHolder {
        // The library's header view type gets the header layout, and any other view type gets the
        // item layout.
        return if (viewType == VIEW_TYPE_HEADER) {
            HeaderViewHolder(
                parent.inflateView(
                    R.layout.item_area_header
                )
            )
        } else {
            ItemViewHolder(
                parent.inflateView(
                    R.layout.item_area
                )
            )
        }
    }

    override fun getSectionCount(): Int {
        return filteredGovernorates.size
    }

    // Rows come from that governorate's cities, so an unfiltered governorate with no cities still
    // shows its header with no rows.
    override fun getItemCount(section: Int): Int {
        return filteredGovernorates[section].cities.size
    }

    override fun onBindHeaderViewHolder(holder: SectionedViewHolder?, section: Int, expanded: Boolean) {
        val headerHolder = holder as HeaderViewHolder
        headerHolder.bind(filteredGovernorates[section])
    }

    // Footers are left unbound.
    override fun onBindFooterViewHolder(holder: SectionedViewHolder?, section: Int) {

    }

    override fun onBindViewHolder(holder: SectionedViewHolder?, section: Int, relativePosition: Int, absolutePosition: Int) {
        val itemHolder = holder as ItemViewHolder
        // relativePosition counts from 0 within the section, so it indexes that governorate's
        // cities directly.
        itemHolder.bind(filteredGovernorates[section].cities[relativePosition])
    }

    //region: Filter Functions
    /*
    * In order to implement the filter we need data source, result values placeholder, and filter logic
    * */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val query = constraint.toString()
                // Runs on a background thread, so the list the adapter shows is left alone here.
                val filtered: List<Governate>
                // An empty query returns the original list itself, so clearing the search restores
                // every governorate and every city.
                if (query.isEmpty())
                    filtered = governorates
                else {
                    val filteredLists = ArrayList<Governate>()
                    for (governate in governorates) {
                        val filteredData = ArrayList<City>()
                        for (city in governate.cities) {
                            // Both sides are lowercased before a substring test, e.g. the query
                            // "An" matches "Sandy" and "ANT". The !! makes a city with a null name
                            // throw on the filter thread.
                            if (city.name!!.toLowerCase().contains(query.toLowerCase()))
                                filteredData.add(city)
                        }
                        if (filteredData.isNotEmpty())
                            // The copy keeps the id and name but only the matching cities, so the
                            // originals in governorates keep their full lists. A governorate with
                            // no match is left out, and its header disappears.
                            filteredLists.add(
                                Governate(
                                    governate.id,
                                    governate.name,
                                    filteredData
                                )
                            )
                    }
                    filtered = filteredLists
                }
                return FilterResults().apply {
                    values = filtered
                }
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
                // The cast holds because performFiltering above puts a List<Governate> into
                // values.
                filteredGovernorates = filterResults.values as List<Governate>
                // A full refresh is used because the number of sections and each section's size
                // can all change at once.
                this@AreaAdapter.notifyDataSetChanged() // Now we have new data... Notify change
            }
        }
    }
    //endregion

    //region: Item View Holder
    inner class ItemViewHolder(itemView: View) : SectionedViewHolder(itemView) {
        fun bind(city: City) {
            itemView.tvCity.text = city.name

            itemView.setOnClickListener {
                // The result reuses the activity's own launching intent, so its "Areas" extra goes
                // back together with the chosen city.
                val intent = activity.intent
                intent.putExtra("City", city)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

    // It is not inner because binding a header needs nothing from the adapter or the activity.
    class HeaderViewHolder(itemView: View) : SectionedViewHolder(itemView) {
        fun bind(governorate: Governate) {
            itemView.tvGovernorate.text = governorate.name
        }
    }
    //endregion
}
