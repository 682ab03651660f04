package app.renbero.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Drives a Compose activity the way a person does: reads the texts on screen, clicks a text,
 * types into the field a label names, goes back, and draws the window into a PNG.
 */
class ScreenDriver(private val activity: Activity) {

    /** Lets Compose settle: frames, effects and posted work on the main looper. */
    fun idle(frames: Int = 20) {
        repeat(frames) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    }

    private fun roots(): List<ViewRootForTest> {
        val found = mutableListOf<ViewRootForTest>()
        fun walk(view: View) {
            if (view is ViewRootForTest) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Dialogs have windows of their own; the activity's window comes first.
        val views = mutableListOf(activity.window.decorView)
        views += windowViews().filter { it !== activity.window.decorView }
        views.forEach(::walk)
        return found
    }

    @Suppress("UNCHECKED_CAST")
    private fun windowViews(): List<View> = runCatching {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        (field.get(instance) as List<View>).toList()
    }.getOrDefault(emptyList())

    private fun nodes(): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        roots().forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun textOf(node: SemanticsNode): String? =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
            ?: node.config.getOrNull(SemanticsProperties.EditableText)?.text

    /** Clickable nodes that hold no text (icon buttons), in composition order. */
    private fun unlabelled(): List<SemanticsNode> = nodes().filter { node ->
        node.config.getOrNull(SemanticsActions.OnClick) != null && textOf(node) == null &&
            node.config.getOrNull(SemanticsProperties.ContentDescription) == null &&
            allTexts(node).isEmpty()
    }

    private fun allTexts(node: SemanticsNode): List<String> =
        listOfNotNull(textOf(node)) + node.children.flatMap(::allTexts)

    /** Every text on screen, top to bottom as composed; icon buttons without text as [button N]. */
    fun texts(): List<String> =
        nodes().mapNotNull(::textOf).filter { it.isNotBlank() } + unlabelled().indices.map { "[button $it]" }

    fun shows(text: String): Boolean = texts().any { it.contains(text) }

    /** Clicks the nearest clickable node that holds [text]. */
    fun click(text: String) {
        Regex("\\[button (\\d+)]").matchEntire(text)?.let { match ->
            val node = unlabelled().getOrNull(match.groupValues[1].toInt()) ?: error("No $text on screen")
            node.config[SemanticsActions.OnClick].action?.invoke()
            idle()
            return
        }
        val node = nodes().lastOrNull { textOf(it) == text } ?: nodes().lastOrNull { textOf(it)?.contains(text) == true }
            ?: error("No text \"$text\" on screen: ${texts()}")
        var current: SemanticsNode? = node
        while (current != null && current.config.getOrNull(SemanticsActions.OnClick) == null) current = current.parent
        val action = current?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("\"$text\" is not clickable")
        action()
        idle()
    }

    /** Whether the clickable holding [text] is enabled. */
    fun enabled(text: String): Boolean {
        var current: SemanticsNode? = nodes().lastOrNull { textOf(it) == text } ?: error("No text \"$text\"")
        while (current != null && current.config.getOrNull(SemanticsActions.OnClick) == null) current = current.parent
        return current != null && current.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    /** Types [value] into the text field whose label or current text is [label]. */
    fun type(label: String, value: String) {
        val node = nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (textOf(n)?.contains(label) == true || n.children.any { textOf(it)?.contains(label) == true })
        } ?: nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: error("No text field \"$label\" on screen: ${texts()}")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        idle()
    }

    fun back() {
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Draws the activity's window, and any dialog window over it, into [file] as a PNG. */
    fun png(file: File) {
        val view = activity.window.decorView
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 2340
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        for (window in windowViews().filter { it !== view && it.isShown && it.width > 0 }) {
            val at = IntArray(2).also(window::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
