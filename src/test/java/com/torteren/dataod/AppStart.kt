package com.torteren.dataod

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torteren.dataod.TestSupport.app
import com.torteren.dataod.TestSupport.idle
import com.torteren.dataod.TestSupport.nextStarted
import com.torteren.dataod.TestSupport.serviceBindable
import com.torteren.dataod.screen.splash.ActSplash
import com.torteren.dataod.screen.main.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a user does, outside the normal test run (mvn test -Dtest=AppStart): boots
 * CleanOdApplication, launches the launcher activity, runs until HomeActivity shows, prints the
 * activity reached with the texts on it and saves the screen to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        println("Application: ${app.javaClass.name}")
        // the launcher intent of the app's own icon (the duplicate finder has an icon of its own)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, ActSplash::class.java.name)
        println("Launcher activities: " + app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).map { it.activityInfo.name })
        // ServiceManager has to be bindable before the splash is set up, since the splash binds it
        // while it starts.
        serviceBindable()
        Robolectric.buildActivity(ActSplash::class.java, launch).setup()
        println("Launched: ${ActSplash::class.java.name}")

        var homeIntent: Intent? = null
        // Up to 300 rounds of 100 ms, about 30 s of looper time, for the splash to move on.
        for (i in 0 until 300) {
            idle(100)
            // Each round drains the started intents until HomeActivity's is found; the others are
            // dropped. The sequence ends at the first null.
            homeIntent = generateSequence { nextStarted() }
                .firstOrNull { it.component?.className == HomeActivity::class.java.name }
            if (homeIntent != null) break
        }
        checkNotNull(homeIntent) { "HomeActivity was not started" }
        // Robolectric only records a started activity, so HomeActivity is built here from its
        // intent.
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        // Lets content loaded in the background post to the screen before it is printed and drawn.
        idle(2000)

        println("Activity reached: ${home.javaClass.name}")
        val root = home.window.decorView
        printTexts(root)
        // createBitmap refuses a zero width or height, so a root that was never laid out still
        // gives a 1x1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/home.png")
        // The path is relative to the working directory; mkdirs creates target/screens when it is
        // missing.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen ${root.width}x${root.height} saved to ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // only what is on the screen: the pages beside the current one are laid out off it
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println("  text: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
