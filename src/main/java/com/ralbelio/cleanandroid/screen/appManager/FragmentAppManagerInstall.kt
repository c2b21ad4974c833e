/*
 * Lists installed apps and lets the user open an app's system details page or start its uninstall
 * from a row. Data comes in through updateData, which copies it into listData and then into the
 * adapter's own list. initView runs from onViewCreated and builds the adapter. It also hooks a
 * removal callback into the shared ServiceManager, so a package name passed to that callback drops
 * the matching row. onDestroyView unhooks the callback.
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
import com.torteren.dataod.service.ServiceManager

class FragmentAppManagerInstall : FragmentBase() {
    companion object {
        /**
         * The bundle is empty, and this class reads no arguments from it.
         */
        fun newInstance(): FragmentAppManagerInstall {
            val args = Bundle()
            val fragment = FragmentAppManagerInstall()
            fragment.arguments = args
            return fragment
        }
    }

    var adapter: AppManagerItemAdapter? = null
    /**
     * This list is separate from the adapter's list: the adapter is built with its own ArrayList,
     * so clearing the adapter's list never empties this one.
     */
    private val listData = ArrayList<AppManagerDto>()
    private var uninstallCallback: ((String) -> Unit)? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_manager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        loadAds()
    }

    private fun initView() {
        // Overwrites any earlier callback on the shared ServiceManager until onDestroyView. Ignored
        // once the fragment has no context; removes only the first entry with that package name.
        uninstallCallback = {
            if (context != null) {
                // Example: with rows for p1 and p2, a callback with p1 leaves only p2 and redraws
                // the list.
                listData.find { item ->
                    item.pkgName == it
                }?.let {
                    listData.remove(it)
                    adapter?.updateData(listData)
                }
            }
        }
        ServiceManager.getInstance()?.mUninstallCallback = uninstallCallback
        view?.findViewById<RecyclerView>(com.torteren.dataod.R.id.appManager_rcv)?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL))

        // The result callback is empty, so the uninstall outcome is not read here; rows are
        // removed through the ServiceManager callback.
        val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), requireActivity().activityResultRegistry) {
        }
        adapter = AppManagerItemAdapter(ArrayList(), object : AppManagerItemAdapter.OnClickItemManagerListener {
            override fun onClickItem(pkgName: String) {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.parse("package:$pkgName")
                startActivity(intent)
            }

            override fun onUninstallApp(pkgName: String) {
                val intent: Intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
                intent.data = Uri.parse("package:$pkgName")
                // Asks the uninstaller to return a result to the launcher above.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                launcher.launch(intent)
            }
        })
        // Set before the adapter is attached, so every first bind already shows the uninstall
        // button.
        adapter?.screenType = 0
        view?.findViewById<RecyclerView>(com.torteren.dataod.R.id.appManager_rcv)?.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases this screen from the shared ServiceManager, unless another has replaced it.
        ServiceManager.getInstance()?.let { if (it.mUninstallCallback === uninstallCallback) it.mUninstallCallback = null }
    }

    fun loadAds() {
    }

    /**
     * Before initView runs, adapter is null and only listData fills. Because the adapter starts
     * empty, those rows appear only after a later updateData or removal.
     */
    fun updateData(list: List<AppManagerDto>) {
        listData.clear()
        listData.addAll(list)
        adapter?.updateData(listData)
    }
}
