/*
 * Starts the app twice in one test, first on a new install and then again after that run. For each
 * start it prints the top fragment's class name and every visible text. Where the graphics mode
 * allows, it also writes a PNG of the whole window under target/start. The two show calls must
 * stay in this order, because the second counts as a repeat start only after the first has run.
 */
package com.pritano

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.pritano.testing.AppHarness
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): `mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the app in Robolectric twice, as a new install and then after the first run, with the stand-in
 * servers running; prints the texts of the screen each start shows and keeps its picture in target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        show("first start (new install)", "first-start.png")
        show("next start", "next-start.png")
    }

    private fun show(title: String, png: String) {
        val controller = AppHarness.launch()
        val root = controller.get().window.decorView
        println("=== $title: ${AppHarness.topFragment(controller.get())!!.javaClass.simpleName}")
        AppHarness.visibleTexts(root).forEach { println("  $it") }
        val file = File("target/start", png)
        try {
            // Drawing needs a laid-out window; any failure here, including a zero width or height,
            // only skips the picture, and the texts printed above still stand.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  (picture: ${file.path})")
        } catch (e: Throwable) {
            println("  (no picture: Robolectric cannot draw here: $e)")
        }
        controller.pause().stop().destroy()
    }
}
