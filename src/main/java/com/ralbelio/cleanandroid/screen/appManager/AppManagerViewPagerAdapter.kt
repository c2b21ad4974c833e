/*
 * Feeds a ViewPager2 from a list of ready-made fragments, one page per entry, in list order.
 * createFragment returns the stored instance instead of building a new one.
 */
package com.ralbelio.cleanandroid.screen.appManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class AppManagerViewPagerAdapter(fa: FragmentActivity, var listFm: ArrayList<Fragment>) : FragmentStateAdapter(fa) {
    override fun getItemCount(): Int {
        return listFm.size
    }

    override fun createFragment(position: Int): Fragment {
        return listFm[position]
    }
}
