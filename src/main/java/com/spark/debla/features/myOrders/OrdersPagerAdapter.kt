/*
 * Feeds the orders ViewPager from two parallel lists of fragments and titles. addFragment appends
 * to both lists together, so the same index gives a page and its tab title.
 */
package com.spark.debla.features.myOrders

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * With this behavior, only the visible page is resumed, and the other pages stop at STARTED.
 */
class OrdersPagerAdapter(fm: FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = titles[position]

    override fun getItem(position: Int) = fragments[position]

    fun addFragment(fragment: Fragment, title: String){
        fragments.add(fragment)
        titles.add(title)
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed whenever the data set is
     * notified.
     */
    override fun getItemPosition(o: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
