/*
 * Shows a bottom sheet with a tabbed pager built from a list of Tabs. The constructor stores the
 * list in the fragment arguments, and onCreateView reads it back from there, builds the pager
 * adapter over it, links the tab strip to the pager and puts icons on the first three tabs.
 */
package com.pelvemex.mba.tsoperator.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.adapter.BusPagerAdapter
import com.pelvemex.mba.tsoperator.pojo.tabs.Tabs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.dialog_bottom_sheet.view.*

class ActionBottomDialogFragment(var tabsList: List<Tabs> = emptyList()) : BottomSheetDialogFragment() {
    // The framework re-creates a fragment through its empty constructor and hands it these
    // arguments again, so the list is kept in them.
    init {
        arguments = bundleOf("list" to ArrayList(tabsList))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_bottom_sheet, container, false)
        @Suppress("UNCHECKED_CAST")
        tabsList = requireArguments().getSerializable("list") as List<Tabs>
        // If lifecycleActivity is null, the adapter stays null and the pager is left without
        // pages.
        val adapter = lifecycleActivity?.let {
            BusPagerAdapter(
                it,
                tabsList,
                childFragmentManager
            )
        }
        view.viewpager_bus.adapter = adapter

        // The tabs are built from the adapter's pages, so this call must come after the adapter is
        // set.
        view.tabs_bus.setupWithViewPager(view.viewpager_bus)

        // The pager must supply at least three pages. Otherwise getTabAt returns null and the !!
        // throws.
        view.tabs_bus.getTabAt(0)!!.setIcon(R.drawable.ic_source)
        view.tabs_bus.getTabAt(1)!!.setIcon(R.drawable.ic_bookings)
        view.tabs_bus.getTabAt(2)!!.setIcon(R.drawable.ic_destination)
        return view
    }

}
