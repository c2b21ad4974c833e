package com.torteren.dataod.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of the main screen, in the order they are added, each with its title.
 */
class PagerAdapterCustomFragment(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Only the page on screen is resumed; the others stop at STARTED.
     */
    private val mFragments = ArrayList<Fragment>()
    private val mTitles = ArrayList<String>()

    /**
     * Fragments and titles are added together, so one position indexes both lists.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragments.add(fragment)
        mTitles.add(title)
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size

    override fun getPageTitle(position: Int): CharSequence = mTitles[position]
}
