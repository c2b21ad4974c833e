/*
 * Shows the system apps from a list of LockInfoComm items in a vertical RecyclerView backed by
 * HomeAdapter. newInstance stores the whole, unfiltered list in the fragment's arguments under the
 * key "data". init reads that list back, keeps only the entries flagged isSysApp, and hands the
 * result to the adapter.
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

class FragmentSysApp : FragmentBase() {
    private var data: ArrayList<LockInfoComm> = arrayListOf()
    private var list: ArrayList<LockInfoComm> = arrayListOf()
    private var mRecyclerView: RecyclerView? = null
    private var mMainAdapter: HomeAdapter? = null

    override fun getContentViewId(): Int = R.layout.fragment_lock_app_list

    override fun init(rootView: View) {
        mRecyclerView = findViewById(R.id.recycler_view) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(lifecycleActivity)
        // If there are no arguments or no "data" entry, this falls back to an empty list, so the
        // adapter receives an empty list rather than null.
        data = arguments?.getParcelableArrayList("data") ?: arrayListOf()
        mMainAdapter = HomeAdapter(requireContext())
        mRecyclerView?.adapter = mMainAdapter
        list = ArrayList()
        // This keeps the input order: for [A system, B user, C system], list becomes [A, C].
        data.forEach {
            if (it.isSysApp) {
                list.add(it)
            }
        }
        mMainAdapter?.setLockInfos(list)
    }

    companion object {
        fun newInstance(list: List<LockInfoComm>): FragmentSysApp = FragmentSysApp().apply {
            arguments = Bundle().apply {
                // Callers must pass an ArrayList, because any other List implementation makes this
                // cast throw ClassCastException.
                putParcelableArrayList("data", list as ArrayList<LockInfoComm>)
            }
        }
    }
}
