/*
 * Drives the app manager screen under Robolectric from start to finish. It registers two user apps
 * and one system app with the shadow package manager, starts the manager service and then the
 * activity, and gives the loading two seconds of idle time. It then checks the tab titles, row
 * counts and row taps. It also checks how the uninstall callback and package-removed broadcasts
 * shrink the user list. install makes each package both installed and resolvable for a launcher
 * intent, rows finds a tab's list by its fragment class, and row binds one row through the adapter
 * outside any layout pass.
 */
package com.torteren.dataod.screen.appManager

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.ralbelio.cleanandroid.screen.appManager.FragmentAppManagerInstall
import com.ralbelio.cleanandroid.screen.appManager.FragmentAppManagerSystem
import com.torteren.dataod.R
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.service.ServiceManager
import com.torteren.dataod.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ActAppManagerTest {

    /** Installs a launchable app, a system one when system is true. */
    private fun install(pkg: String, system: Boolean) {
        // Writes a 2048-byte file into the cache dir so that sourceDir and publicSourceDir both
        // name an existing file of known size.
        val apk = File(app.cacheDir, "$pkg.apk").apply { writeBytes(ByteArray(2048)) }
        val info = ApplicationInfo().apply {
            packageName = pkg
            name = pkg
            publicSourceDir = apk.path
            sourceDir = apk.path
            // FLAG_SYSTEM alone decides which tab the app is expected in; user apps get no flags
            // at all.
            flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
        // The launcher intent is pinned to this package, so the resolve info answers launcher
        // queries for this app only.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg)
        pm.addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = info }
        })
    }

    /**
     * Takes the first attached fragment of the given class; first throws NoSuchElementException if
     * that tab's fragment is not attached.
     */
    private fun ActAppManager.rows(type: Class<*>): RecyclerView {
        val fragment = supportFragmentManager.fragments.first { type.isInstance(it) }
        return fragment.requireView().findViewById(R.id.appManager_rcv)!!
    }

    /** Binds row position and returns its view, as shown on screen. */
    private fun RecyclerView.row(position: Int): View {
        // The cast lets the untyped holder calls go through; each call creates a fresh holder with
        // view type 0, so clicks on the returned view run the adapter's own listeners.
        @Suppress("UNCHECKED_CAST")
        val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.onCreateViewHolder(this, 0)
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    @Test
    fun userAndSystemAppsInTabsRowsOpenDetailsOrUninstallAndRemovedAppsDrop() {
        install("com.user.one", false)
        install("com.user.two", false)
        install("com.system.one", true)
        Robolectric.setupService(ServiceManager::class.java)
        val activity = Robolectric.buildActivity(ActAppManager::class.java).setup().get()
        idle(2000)

        val tabs = activity.findViewById<TabLayout>(R.id.appManager_tabLayout)!!
        // The user tab title is the user_app format filled with 2, the two packages installed
        // without FLAG_SYSTEM.
        assertEquals(String.format(activity.getString(R.string.user_app), 2), tabs.getTabAt(0)!!.text)
        val user = activity.rows(FragmentAppManagerInstall::class.java)
        val system = activity.rows(FragmentAppManagerSystem::class.java)
        assertEquals(2, user.adapter!!.itemCount)
        // The system title is checked against whatever count the system adapter holds, not a fixed
        // number.
        assertEquals(String.format(activity.getString(R.string.system_app), system.adapter!!.itemCount), tabs.getTabAt(1)!!.text)
        // system rows have no uninstall button
        assertEquals(View.GONE, system.row(0).findViewById<View>(R.id.itemApp_btnUninstall)!!.visibility)

        // Which user app sits at row 0 is not pinned, so the details check below only requires a
        // package: URI starting with com.user.
        val row = user.row(0)
        row.performClick()
        nextStarted()!!.let {
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertTrue(it.data.toString().startsWith("package:com.user."))
        }
        row.findViewById<View>(R.id.itemApp_btnUninstall)!!.performClick()
        val uninstall = nextStarted()!!
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.action)

        // Invokes the service's uninstall callback with the package taken from the uninstall
        // intent's package: URI; the user list then drops from 2 rows to 1.
        ServiceManager.getInstance()!!.mUninstallCallback!!.invoke(uninstall.data!!.schemeSpecificPart)
        assertEquals(1, user.adapter!!.itemCount)

        // an update (removal flagged as replacing) keeps the app listed; a real removal drops it
        PreferenceUtils.setScanUninstallApk(true)
        // Picks the user app still installed: if com.user.one went, com.user.two is left, and the
        // other way round.
        val left = if (uninstall.data!!.schemeSpecificPart == "com.user.one") "com.user.two" else "com.user.one"
        // EXTRA_REPLACING true marks the removal as part of an update; idle delivers the broadcast
        // before the count is read.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$left")).putExtra(Intent.EXTRA_REPLACING, true))
        idle()
        assertEquals(1, user.adapter!!.itemCount)
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$left")))
        idle()
        assertEquals(0, user.adapter!!.itemCount)
    }
}
