package app.renbero.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.zxing.BinaryBitmap
import com.google.zxing.ReaderException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * Reads QR codes from the back camera: frames from a camera2 ImageReader are decoded with ZXing
 * and each decoded text goes to [onResult] on the main thread. Without a camera nothing is read.
 */
@Composable
internal fun QrCameraPreview(onResult: (String) -> Unit, modifier: Modifier) {
    val context = LocalContext.current
    // The scanner is created once per context but always calls the newest onResult, so a changed
    // callback does not reopen the camera.
    val latest = rememberUpdatedState(onResult)
    // This view only takes up layout space; frames go to the ImageReader, not to it.
    AndroidView(factory = { View(it) }, modifier = modifier)
    // Keyed on context: a new context closes the old scanner and opens a fresh one.
    DisposableEffect(context) {
        val scanner = QrFrameScanner(context) { text -> latest.value(text) }
        scanner.open()
        onDispose { scanner.close() }
    }
}

private class QrFrameScanner(private val context: Context, private val onText: (String) -> Unit) {
    private val thread = HandlerThread("qr-scan").apply { start() }
    private val handler = Handler(thread.looper)
    private val main = Handler(context.mainLooper)
    /**
     * With two buffers, acquireLatestImage can drop an older frame and hand out the newest.
     */
    private val reader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.YUV_420_888, 2)
    private var device: CameraDevice? = null
    private var opening = false
    private var closed = false

    /**
     * The camera permission is not checked here. Without it, openCamera throws SecurityException,
     * which the runCatching below absorbs.
     */
    @SuppressLint("MissingPermission")
    fun open() {
        val manager = context.getSystemService(CameraManager::class.java) ?: return
        // If there is no back camera, or listing the cameras fails, this returns before any
        // listener is set, so nothing is read.
        val cameraId = runCatching {
            manager.cameraIdList.firstOrNull {
                manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
            }
        }.getOrNull() ?: return
        reader.setOnImageAvailableListener({ decode(it) }, handler)
        // opening is set before openCamera, so a close() that runs before the callback keeps the
        // thread alive to release the camera.
        opening = true
        runCatching {
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    // If close() already ran, the camera that just opened is released at once, and
                    // release then quits the thread.
                    if (closed) return release(camera)
                    opening = false
                    device = camera
                    startCapture(camera)
                }
                override fun onDisconnected(camera: CameraDevice) = release(camera)
                override fun onError(camera: CameraDevice, error: Int) = release(camera)
            }, handler)
        }.onFailure { opening = false }
    }

    private fun release(camera: CameraDevice) {
        opening = false
        camera.close()
        // The thread quits only once the scanner is closed; a disconnect while the screen is still
        // shown leaves it running.
        if (closed) thread.quitSafely()
    }

    @Suppress("DEPRECATION")
    private fun startCapture(camera: CameraDevice) {
        camera.createCaptureSession(listOf(reader.surface), object : CameraCaptureSession.StateCallback() {
            override fun onConfigured(session: CameraCaptureSession) {
                val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply { addTarget(reader.surface) }.build()
                // Capture results are ignored; frames arrive only through the reader's listener.
                // runCatching covers a session that has closed meanwhile.
                runCatching { session.setRepeatingRequest(request, null, handler) }
            }
            // A failed configuration leaves the camera open, but no frames arrive.
            override fun onConfigureFailed(session: CameraCaptureSession) {}
        }, handler)
    }

    // The luminance plane alone is enough for ZXing.
    private fun decode(reader: ImageReader) {
        val image = reader.acquireLatestImage() ?: return
        try {
            val plane = image.planes[0]
            val bytes = ByteArray(plane.buffer.remaining()).also { plane.buffer.get(it) }
            // rowStride is passed as the data width so padded rows line up, and the crop is cut to
            // image.width. For example, a 1280-wide frame with a rowStride of 1344 still decodes.
            val source = PlanarYUVLuminanceSource(bytes, plane.rowStride, image.height, 0, 0, image.width, image.height, false)
            val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            // Decoding runs on the qr-scan thread and only the result is posted to main. Every
            // frame holding a code posts, so the same text can arrive many times.
            main.post { onText(text) }
        } catch (e: ReaderException) {
            // No readable code in this frame.
        } catch (e: RuntimeException) {
            // An unreadable frame is skipped.
        } finally {
            // Closing every image returns its buffer; with only two buffers, one left open would
            // stall the stream.
            image.close()
        }
    }

    fun close() {
        // The close is posted to the handler so it runs in order with the camera callbacks on the
        // same thread.
        handler.post {
            closed = true
            device?.close()
            reader.close()
            // While a camera is still opening, the thread stays up so the pending callback can
            // release the camera and quit it.
            if (!opening) thread.quitSafely()
        }
    }

    companion object {
        private const val WIDTH = 1280
        private const val HEIGHT = 720
    }
}
