/*
 * Shows the user-installed apps, meaning entries whose isSysApp is false, with the same flow as
 * FragmentSysApp. newInstance stores the full list as a Parcelable ArrayList under the key "data".
 * init reads that list back, filters it, and passes the result to a HomeAdapter on a vertical
 * RecyclerView.
 */
package com.torteren.dataod.lock.activities.main

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torteren.dataod.R
import com.torteren.dataod.lock.adapters.HomeAdapter
import com.torteren.dataod.lock.base.FragmentBase
import com.torteren.dataod.lock.model.LockInfoComm

class FragmentUserApp : FragmentBase() {
    private var list: ArrayList<LockInfoComm> = arrayListOf()
    private var data: ArrayList<LockInfoComm> = arrayListOf()
    private var mRecyclerView: RecyclerView? = null
    private var mMainAdapter: HomeAdapter? = null

    override fun getContentViewId(): Int = R.layout.fragment_lock_app_list

    override fun init(rootView: View) {
        mRecyclerView = findViewById(R.id.recycler_view) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(lifecycleActivity)
        // Missing arguments give an empty list, so nothing is shown.
        data = arguments?.getParcelableArrayList("data") ?: arrayListOf()
        mMainAdapter = HomeAdapter(requireContext())
        mRecyclerView?.adapter = mMainAdapter
        list = ArrayList()
        // This is the complement of the system-app filter: for [A system, B user, C user], list
        // becomes [B, C].
        data.forEach {
            if (!it.isSysApp) {
                list.add(it)
            }
        }
        mMainAdapter?.setLockInfos(list)
    }

    companion object {
        fun newInstance(list: List<LockInfoComm>): FragmentUserApp = FragmentUserApp().apply {
            arguments = Bundle().apply {
                // The unchecked cast fails for a List that is not an ArrayList, so newInstance
                // must be given one.
                putParcelableArrayList("data", list as ArrayList<LockInfoComm>)
            }
        }
    }
}
