package app.renbero.start

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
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
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.multi.qrcode.QRCodeMultiReader
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity

/**
 * Drives a Compose activity the way a person does: reads the texts on screen, clicks a text,
 * types into the field a label names, answers a permission dialog, goes back, draws the window
 * into a PNG and reads the QR codes in it; and runs the services the app starts, as the phone does.
 */
class ScreenDriver(private val activity: Activity) {

    /** Lets Compose settle: frames, effects and posted work on the main looper. */
    fun idle(frames: Int = 20) {
        // Each frame advances the main looper 20 ms and runs what falls due; the default 20 frames
        // cover 400 ms.
        repeat(frames) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
    }

    /**
     * Keeps the main thread running as a phone does between taps: what other threads post back to
     * the main looper runs, until the app has been idle for [quietMs] (nothing due on the main
     * looper, no coroutine worker running) or [boundMs] has passed.
     */
    fun settle(quietMs: Long = 200, boundMs: Long = 5000) {
        val start = System.currentTimeMillis()
        var calm = start
        while (System.currentTimeMillis() - start < boundMs) {
            Thread.sleep(20)
            val now = System.currentTimeMillis()
            // Coroutine workers on Dispatchers.Default are named "DefaultDispatcher-worker-N"; one
            // that is RUNNABLE means background work is still going, even if the main looper is
            // empty.
            val busy = !shadowOf(Looper.getMainLooper()).isIdle || Thread.getAllStackTraces().keys.any {
                it.name.startsWith("DefaultDispatcher-worker") && it.state == Thread.State.RUNNABLE
            }
            // A single busy sample restarts the quiet window, so a return needs quietMs of
            // unbroken calm: at 200 ms, about ten 20 ms samples in a row.
            if (busy) calm = now else if (now - calm >= quietMs) return
            // Each pass advances the looper one frame, so work posted back from other threads runs
            // and can end the busy state.
            idle(1)
        }
    }

    private fun roots(): List<ViewRootForTest> {
        val found = mutableListOf<ViewRootForTest>()
        fun walk(view: View) {
            if (view is ViewRootForTest) found += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // Dialogs have windows of their own; the activity's window comes first.
        val views = mutableListOf(activity.window.decorView)
        // The decor view is dropped from the window list so it is not walked twice.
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
        // The unmerged tree keeps a button's text as its own node under the clickable, which
        // pressable then walks up from.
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

    /**
     * This is a substring match: "Ada" also matches "Ada · member · active".
     */
    fun shows(text: String): Boolean = texts().any { it.contains(text) }

    /** Clicks the nearest clickable node that holds [text]. */
    fun click(text: String) {
        // N indexes the same list texts() reports, so "[button 0]" is the first icon button in
        // composition order.
        Regex("\\[button (\\d+)]").matchEntire(text)?.let { match ->
            val node = unlabelled().getOrNull(match.groupValues[1].toInt()) ?: error("No $text on screen")
            node.config[SemanticsActions.OnClick].action?.invoke()
            idle()
            return
        }
        // An exact match wins. Substring matches count only when no node's text equals the text.
        val matches = nodes().filter { textOf(it) == text }.ifEmpty { nodes().filter { textOf(it)?.contains(text) == true } }
        // A text shown twice (a button's and a title's) is pressed where it can be pressed.
        val node = matches.lastOrNull { pressable(it) != null } ?: matches.lastOrNull()
            ?: error("No text \"$text\" on screen: ${texts()}")
        val current = pressable(node)
        val action = current?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: error("\"$text\" is not clickable")
        // A person can't press a disabled control: it stays as it is.
        check(current.config.getOrNull(SemanticsProperties.Disabled) == null) { "\"$text\" is disabled" }
        action()
        idle()
    }

    /** [node] or its nearest ancestor that takes a click. */
    private fun pressable(node: SemanticsNode): SemanticsNode? =
        generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

    /** Swipes the screen's scrolling content up by its height, as a person does to see what is below. */
    fun scroll() {
        val node = nodes().lastOrNull { it.config.getOrNull(SemanticsActions.ScrollBy) != null } ?: error("Nothing scrolls here")
        // The last scrollable node is scrolled by its own height, a page down.
        node.config[SemanticsActions.ScrollBy].action?.invoke(0f, node.boundsInRoot.height)
        idle()
    }

    /** Whether the clickable holding [text] is enabled. */
    fun enabled(text: String): Boolean {
        // Like click, this takes the last node with the text, then walks up to its clickable.
        var current: SemanticsNode? = nodes().lastOrNull { textOf(it) == text } ?: error("No text \"$text\"")
        while (current != null && current.config.getOrNull(SemanticsActions.OnClick) == null) current = current.parent
        return current != null && current.config.getOrNull(SemanticsProperties.Disabled) == null
    }

    /** Types [value] into the text field whose label or current text is [label]. */
    fun type(label: String, value: String) {
        // A field's label is usually a child node, so the children are searched too. With no
        // match, the first text field on screen is used.
        val node = nodes().firstOrNull { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null &&
                (textOf(n)?.contains(label) == true || n.children.any { textOf(it)?.contains(label) == true })
        } ?: nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: error("No text field \"$label\" on screen: ${texts()}")
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        idle()
    }

    private var answered: ShadowActivity.PermissionsRequest? = null

    /**
     * Answers the activity's pending permission request as a person does in the phone's dialog:
     * [allow] grants what it asks for, else it is refused (what was granted before stays granted).
     */
    fun answerPermissions(allow: Boolean) {
        // A request already answered is never answered again; a second call with no new request
        // fails.
        val request = shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered } ?: error("No permission request pending")
        answered = request
        val asked = request.requestedPermissions
        if (allow) shadowOf(activity.application).grantPermissions(*asked)
        // Results come from the current grants, so a refusal still reports earlier grants as
        // granted.
        val results = asked.map { activity.checkSelfPermission(it) }.toIntArray()
        // The dialog's result reaches the activity as on a phone, which then takes a next request.
        shadowOf(activity).receiveResult(
            activity.packageManager.buildRequestPermissionsIntent(asked), Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results),
        )
        idle()
    }

    /**
     * Answers the file picker the activity opened last, as a person does: with [file] as a file:
     * Uri, or, without one, by backing out (no result).
     */
    fun pick(file: File?) {
        if (file != null) check(file.isFile) { "No file $file" }
        // Drains every activity started for a result; permission requests are skipped, and the
        // last other one is taken as the picker.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .lastOrNull { it.intent.action != PackageManager.ACTION_REQUEST_PERMISSIONS } ?: error("No file picker open")
        shadowOf(activity).receiveResult(
            request.intent, if (file == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            file?.let { Intent().setData(Uri.fromFile(it.absoluteFile)) },
        )
        idle()
    }

    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private var startId = 0

    /**
     * Plays the phone's part for the services the app started or stopped since the last call:
     * creates a started one and runs its onStartCommand, and destroys one that was stopped (by the
     * app or by itself).
     */
    fun runServices() {
        val app = shadowOf(activity.application)
        while (true) {
            val intent = app.nextStartedService ?: break
            val name = intent.component!!.className
            @Suppress("UNCHECKED_CAST")
            val controller = services.getOrPut(name) {
                // There is one controller per service class. It is created on the first start and
                // reused for later starts.
                Robolectric.buildService(activity.classLoader.loadClass(name) as Class<Service>, intent).create()
            }
            // Each start gets a new, increasing startId, as each onStartCommand does on a phone.
            controller.withIntent(intent).startCommand(0, ++startId)
            // A service that stopped itself during the command is destroyed at once.
            if (shadowOf(controller.get()).isStoppedBySelf) services.remove(name)?.destroy()
        }
        // Stops for services never started here are ignored.
        while (true) services.remove((app.nextStoppedService ?: break).component!!.className)?.destroy()
        idle()
    }

    fun back() {
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Draws the activity's window, and any dialog window over it, as the screen shows them. */
    private fun screen(): Bitmap {
        val view = activity.window.decorView
        // Sizes fall back to 1080×2340 when the window has not been laid out yet.
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 2340
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        for (window in windowViews().filter { it !== view && it.isShown && it.width > 0 }) {
            // Dialog windows are drawn at their own screen offset over the activity's window.
            val at = IntArray(2).also(window::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        return bitmap
    }

    /** Draws the screen into [file] as a PNG. */
    fun png(file: File) {
        val bitmap = screen()
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality argument has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The texts of the QR codes on screen, top to bottom, read from the drawn screen's pixels as
     * another phone's camera would read them.
     */
    fun qrCodes(): List<String> {
        val bitmap = screen()
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The screen is evenly lit, so one threshold for the whole of it keeps the one- to two-pixel
        // modules of a dense code (a circle invite in 240dp) apart, where local thresholds blur them;
        // TRY_HARDER scans every third row, not every sixth, so their small finder patterns are met.
        val image = BinaryBitmap(GlobalHistogramBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val found = try {
            QRCodeMultiReader().decodeMultiple(image, mapOf(DecodeHintType.TRY_HARDER to true))
        } catch (e: NotFoundException) {
            return emptyList()
        }
        // Codes are ordered by their topmost result point, which reads top to bottom.
        return found.sortedBy { result -> result.resultPoints.minOf { it.y } }.map { it.text }
    }
}
