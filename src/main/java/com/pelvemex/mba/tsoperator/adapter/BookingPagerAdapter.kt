/*
 * Supplies the booking tabs to a ViewPager: always three pages, each a new fragment built on one
 * of the three lists passed in. getItem and getPageTitle use the same order: 0 upcoming, 1
 * completed, 2 cancelled.
 */
package com.pelvemex.mba.tsoperator.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.fragments.CancelledFragment
import com.pelvemex.mba.tsoperator.fragments.FutureFragment
import com.pelvemex.mba.tsoperator.fragments.PreviousFragment
import com.pelvemex.mba.tsoperator.pojo.booking.Transaction

/**
 * The three booking tabs: upcoming, completed and cancelled trips.
 */
class BookingPagerAdapter(
    private val context: Context,
    fm: FragmentManager,
    private val futureList: List<Transaction>,
    private val previousList: List<Transaction>,
    private val cancelledList: List<Transaction>
) : FragmentStatePagerAdapter(fm) {

    /**
     * Every position above 1 falls to the cancelled page, so this when, getPageTitle and getCount
     * have to change together.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> FutureFragment(futureList)
            1 -> PreviousFragment(previousList)
            else -> CancelledFragment(cancelledList)
        }
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "Upcoming"
            1 -> context.getString(R.string.completed)
            else -> "Cancelled"
        }
    }
}
