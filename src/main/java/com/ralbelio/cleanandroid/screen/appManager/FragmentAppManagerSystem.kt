/*
 * Shows a list of apps in a RecyclerView and sends each row's actions to system screens. The view
 * is set up in onViewCreated, which attaches an AppManagerItemAdapter that starts empty. Rows are
 * filled only when updateData is called from outside. Tapping a row opens that app's system
 * details settings. The uninstall action goes through an activity-result launcher, whose callback
 * redraws the adapter when the uninstall screen returns.
 */
package com.ralbelio.cleanandroid.screen.appManager

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.ralbelio.cleanandroid.R
import com.ralbelio.cleanandroid.adapter.AppManagerItemAdapter
import com.ralbelio.cleanandroid.model.AppManagerDto
import com.torteren.dataod.screen.FragmentBase

class FragmentAppManagerSystem : FragmentBase() {
    companion object {
        fun newInstance(): FragmentAppManagerSystem {
            val args = Bundle()
            val fragment = FragmentAppManagerSystem()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null until initView runs, so updateData calls made before the view exists are dropped.
     */
    var adapter: AppManagerItemAdapter?= null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_app_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadAds()
    }

    private fun initView() {
        view?.findViewById<RecyclerView>(com.torteren.dataod.R.id.appManager_rcv)
            ?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL))

        val activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), requireActivity().activityResultRegistry
        ) {
            // Skips the refresh if the fragment is no longer attached when the result arrives.
            context ?: return@registerForActivityResult
            // Only rebinds the items the adapter already holds and does not reload the app list.
            adapter?.notifyDataSetChanged()
        }

        adapter = AppManagerItemAdapter(arrayListOf(), object : AppManagerItemAdapter.OnClickItemManagerListener {
            override fun onUninstallApp(pkgName: String) {
                val intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                intent.data = Uri.parse("package:$pkgName")
                // Asks the uninstaller to report its outcome so the launcher callback fires.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                activityResultLauncher.launch(intent)
            }

            override fun onClickItem(pkgName: String) {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:$pkgName")
                startActivity(intent)
            }

        })
        // Set before the adapter is attached to the RecyclerView below.
        adapter?.screenType = 1
        view?.findViewById<RecyclerView>(com.torteren.dataod.R.id.appManager_rcv)?.adapter = adapter
    }

    fun updateData(list: List<AppManagerDto>) {
        adapter?.updateData(list)
    }

    fun loadAds() {

    }

}
