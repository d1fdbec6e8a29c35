/*
 * Backs the bus details pager. The page count and the titles come from tabsList, while the
 * fragment for each position is fixed by index. getTabView builds each tab's custom view from the
 * same list, so titles and icons match the page order.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.BoardingDroppingFragment
import com.pelvemex.mba.tsoperator.fragments.BusAmenitiesFragment
import com.pelvemex.mba.tsoperator.fragments.BusPoliciesFragment
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs

/**
 * The bus information pages, one per tab: boarding and dropping points, amenities and policies.
 */
class BusPagerAdapter(
    private val context: FragmentActivity,
    private val tabsList: List<Tabs>,
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {

    /**
     * Pages are chosen by position alone, not by tabsList content. Every position from 2 up gets a
     * BusPoliciesFragment, so tabsList must keep the order boarding/dropping, amenities, policies.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> BoardingDroppingFragment()
            1 -> BusAmenitiesFragment()
            else -> BusPoliciesFragment()
        }
    }

    override fun getCount(): Int {
        // The page count follows tabsList; with fewer than three tabs, the later fragments are
        // never shown.
        return tabsList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabsList[position].title
    }

    /**
     * The custom view of a tab: its icon above its title.
     */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bus_tab, null)
        // A null icon leaves the layout's image in place; the title is set either way.
        tabsList[position].icon?.let { view.findViewById<ImageView>(R.id.imgTabIcon).setImageResource(it) }
        view.findViewById<TextView>(R.id.tvTabTitle).text = tabsList[position].title
        return view
    }
}
