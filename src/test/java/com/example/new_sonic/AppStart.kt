/*
 * With no properties set, the run advances 10 000 ms and writes target/screenshot.png. The text
 * walk starts from every composition root, not only the activity's own.
 */
package com.example.new_sonic

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: runs MainActivity (with the backend stand-in) for -Dapp.seconds of app time,
 * then prints the on-screen text and writes a screenshot to -Dapp.screenshot. Not part of `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTestBase() {
    @Test
    fun run() {
        // For example, -Dapp.seconds=3 advances 3000 ms. A value that isn't a number throws
        // NumberFormatException.
        advance((System.getProperty("app.seconds") ?: "10").toLong() * 1000)
        println("Route: ${route()}")
        println("On screen:")
        // With the unmerged tree, each Text node's own text is printed instead of being merged
        // into its parent's.
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true)
        roots.fetchSemanticsNodes().forEach { printTexts(it) }
        val out = File(System.getProperty("app.screenshot") ?: "target/screenshot.png")
        // Creates any missing folders. A bare file name has no parent, so nothing is created.
        out.parentFile?.mkdirs()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The bitmap takes the decor view's measured size, and the drawing runs on the UI thread.
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // PNG is lossless, so the quality value has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun printTexts(node: SemanticsNode) {
        // The walk goes depth first, and editable fields are marked "[field]".
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("  [field] ${it.text}") }
        node.children.forEach { printTexts(it) }
    }
}
