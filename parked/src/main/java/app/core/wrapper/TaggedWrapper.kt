/*
 * Gathers unrelated helpers in one class. The constructor that is used sets an integer kind and
 * fills payload with the object the helper acts on, such as a PendingWorkRestorer,
 * SessionController, SelectionController, Parcel, Image.Plane, DomainParams, URL or ForsHasher.
 * Methods cast payload to the type they need, so calling one on an instance built for another
 * purpose fails with a cast exception. Only the kind constructor and onFailure branch on kind;
 * every other method relies on the payload alone. In the companion, splitIntoIndices feeds sign
 * and rootFromSignature, and parsePathData uses a caller's instance as a growable float buffer
 * that it may replace.
 */
package app.core.wrapper

import core.HeldSurface
import core.ManifestSession
import core.QuirkSet

import textrange.OfferContinuation

import app.galrabex.StreamReads

import app.internal.ArrayCopies
import app.internal.Preconditions
import app.renbero.internal.ResultUtils

import android.database.sqlite.SQLiteDatabase
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.DynamicRangeProfiles
import android.media.Image
import android.os.Build
import android.os.Parcel
import android.view.View

import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraSupportedSurfaceCombinationsQuirk

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.nio.ByteBuffer
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import capture.AppDependencies
import capture.ResetPending
import capture.SessionController
import capture.SessionStates

import app.textfield.FieldLayoutState
import app.textfield.HandleMode

import app.signaling.SignalingHttpResponse

import selection.AdjustmentMode
import selection.DragObserver
import selection.SelectionController

import imaging.CreateOfferContinuation

import animation.AnimationSource
import animation.FloatSpec
import animation.SpringFloatSpec
import callbacks.TaskCallback
import cameracompat.CharacteristicsCompat
import clock.TaggedClock
import common.HashAddress
import common.ValueSupplier
import coroutines.PendingContinuation
import credentialerrors.CredentialFailure
import credentials.CredentialCallback
import credentials.CredentialResponse
import curves.Curve
import dynamicrange.DynamicRangeDefaults
import dynamicrange.ProfilesApi33
import ec.DomainParams
import ec.KeyParam
import ec.PublicKeyParam
import focus.FocusHandle
import fors.ForsHasher
import fors.TreeNode
import fors.TreeSignature
import futures.ResultCallback
import http.ConnectionPoolState
import filetransfer.FileId
import inject.InstanceProvider
import insets.InsetsControllerApi30
import insetslegacy.InsetsControllerLegacy
import logging.CameraLog
import manifests.FileManifest
import memory.Wipes
import persistence.CursorReaders
import persistence.EventDatabaseStore
import persistence.SchemaUpgrader
import persistence.StoreConfig
import quirks.DeviceQuirkRegistry
import scheduling.PendingWorkRestorer
import sync.GuardedSection
import tasks.TaskQueueRunner
import textinput.FieldValue
import threads.WorkerThreadFactory
import transport.TransportTarget
import units.TextUnits
import units.UnitTypes
import util.ByteUtil
import vault.Vault
import wots.WotsParams

/**
 * Several small, unrelated helpers share this class; [kind] tells which one an instance is
 * and [payload] holds the object it works on.
 */
class TaggedWrapper : org.bouncycastle.crypto.z_2, GuardedSection, AnimationSource, InstanceProvider, TaskCallback,
    CredentialCallback, ResultCallback, DragObserver {
    /**
     * Reads, inside one database transaction, every transport context that at least one event
     * refers to, then asks the payload's scheduler to schedule each one. The payload must be a
     * PendingWorkRestorer whose store is an EventDatabaseStore, otherwise the casts throw before
     * any query runs.
     */
    override fun execute(): Any? {
        val payload = payload as PendingWorkRestorer
        val database: SQLiteDatabase = (payload.store as EventDatabaseStore).getDb()
        // setTransactionSuccessful is reached only when the query and the list conversion finish.
        // endTransaction in the finally block closes the transaction even if they throw; the
        // exception then propagates and nothing is scheduled.
        database.beginTransaction()
        val contexts = try {
            // The join keeps only contexts named by some event's context_id, and DISTINCT
            // collapses a context with many events into one row, so three events sharing one
            // context yield one entry. The TRANSPORT_CONTEXTS reader turns the cursor rows into
            // the list.
            val result = EventDatabaseStore.tryWithCursor(
                database.rawQuery(
                    "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                    arrayOf<String>()
                ),
                CursorReaders.TRANSPORT_CONTEXTS
            ) as List<*>
            database.setTransactionSuccessful()
            result
        } finally {
            database.endTransaction()
        }
        // Scheduling starts only after endTransaction, so the scheduler never runs while this
        // transaction is open. Each context gets the same arguments 1 and false, and an empty
        // result schedules nothing.
        for (context in contexts) {
            payload.scheduler.schedule(
                context as TransportTarget,
                1,
                false
            )
        }
        // The execute contract returns Any?, and this work produces no value for it.
        return null
    }

    /**
     * Chosen once in a constructor and never changed afterwards. The constructors with a fixed tag
     * set 4, 6, 10, 15, 16, 22 or 25; other values come from the caller.
     */
    @JvmField
    val kind: Int

    /**
     * Mutable because parsePathData replaces a full argument array with a larger one. The
     * constructor taking only kind and flag leaves it null until the caller assigns it.
     */
    @JvmField
    var payload: Any? = null

    /**
     * The end of a drag needs no work here; the selection stays as the last onDrag left it.
     */
    override fun onDragDone() {}

    /**
     * Success values are ignored; only onError and onResult resume the continuation.
     */
    override fun onSuccess(o: Any?) {}

    /**
     * Delivers a credential failure to the continuation waiting in payload; o must be a
     * CredentialFailure.
     */
    override fun onError(o: Any?) {
        val exception = o as CredentialFailure

        val payload = payload as PendingContinuation

        // Resumes only while isActive reports true, so a continuation that has already finished or
        // been cancelled is left alone. ResultUtils.createFailure wraps the exception, so the
        // waiter receives a failed result rather than the exception object as a value.
        if (payload.isActive()) {
            payload.resumeWith(
                ResultUtils.createFailure(
                    exception
                )
            )
        }
    }

    /**
     * Handles a failed future according to kind. Kind 19 expects a SessionController, kind 20 a
     * ResetPending, and any other kind closes a CreateOfferContinuation payload.
     */
    override fun onFailure(e: Throwable) {
        val kind = kind

        when (kind) {
            19 -> {
                val payload = payload as SessionController

                // Stopping the opener, reading the state and closing all happen under the
                // controller's lock. Another thread holding the same lock therefore cannot change
                // the state between the check and finishClose.
                synchronized(payload.lock) {
                    // The opener is stopped in every state, before the state is inspected.
                    payload.opener.stop()

                    val cameraState =
                        SessionStates.ordinalOf(payload.state)

                    // Only state ordinals 3, 5 and 6 lead to the warning and finishClose. A
                    // CancellationException skips both even in those states, and a failure in any
                    // other state only stops the opener.
                    if ((cameraState == 3 || cameraState == 5 || cameraState == 6) && e !is CancellationException) {
                        CameraLog.warn(
                            "CaptureSession",
                            "Opening session with fail ".plus(
                                SessionStates.nameOf(
                                    payload.state
                                )
                            ),
                            e
                        )

                        payload.finishClose()
                    }
                }
            }
            20 -> {
                val payload = payload as ResetPending

                // Releasing the surfaces and clearing the list happen together under the
                // ResetPending lock.
                synchronized(payload.lock) {
                    val surfaces = payload.heldSurfaces
                    // A null list means nothing is held, for example after an earlier failure
                    // already released it.
                    if (surfaces != null) {

                        for (surface: HeldSurface in surfaces) {
                            surface.release()
                        }

                        // Clearing the reference after release means a repeated call finds null
                        // and never releases the same surfaces twice.
                        payload.heldSurfaces = null
                    }
                }

                // The listener, the repository callback and the removal run after the payload lock
                // is released, so none of these calls holds it.
                payload.endListener.onSessionEnd()

                val cameraInfoInternal: AppDependencies = payload.repository

                cameraInfoInternal.onSessionFailed(payload)

                // Removal happens under the repository's own lock, which guards pendingSessions.
                // onSessionFailed runs before the session leaves that collection.
                synchronized(cameraInfoInternal.lock) { cameraInfoInternal.pendingSessions.remove(payload) }
            }
            else -> (payload as CreateOfferContinuation).close()
        }

    }

    /**
     * Builds the payload a kind needs. Kind 17 gets an empty insertion-ordered LinkedHashSet and
     * kind 8 a ConnectionPoolState on TaskQueueRunner.INSTANCE. Kinds 23 and 24 get the registry
     * entries for ExtraSupportedSurfaceCombinationsQuirk and ExtraCroppingQuirk.
     */
    constructor(kind: Int) {
        this.kind = kind

        when (kind) {
            17 -> {
                payload = LinkedHashSet<Any?>()
            }
            8 -> {
                payload = ConnectionPoolState(TaskQueueRunner.INSTANCE)
            }
            23 -> {
                payload =
                    DeviceQuirkRegistry.QUIRKS.get(ExtraSupportedSurfaceCombinationsQuirk::class.java)
            }
            24 -> {
                payload =
                    DeviceQuirkRegistry.QUIRKS.get(ExtraCroppingQuirk::class.java)
            }
            else -> {
                // The fallback covers every kind not listed above, including 0 and negative
                // values. A CopyOnWriteArrayList copies its array on each write, so iterating it
                // never sees a concurrent modification.
                payload = CopyOnWriteArrayList<Any?>()
            }
        }

    }

    /** Sets only [kind]; [flag] is not used. */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Validates a public key, given as an array of byte arrays, and stores it with kind 16. Checks
     * run in this order: null params, then any null element, then the element count against
     * params.length, then each element's size against params.digestSize. The first check that
     * fails throws.
     */
    constructor(params: WotsParams?, publicKey: Array<ByteArray?>) {
        kind = 16
        if (params == null) {
            throw NullPointerException("params == null")
        }
        // Every element is checked for null before the count check, so a key that has both a null
        // element and the wrong length reports the null.
        for (i in publicKey.indices) {
            if (publicKey[i] == null) {
                throw NullPointerException("publicKey byte array == null")
            }
        }
        // For example, params.length 3 with a two-element array throws IllegalArgumentException.
        if (publicKey.size != params.length) {
            throw IllegalArgumentException("wrong publicKey size")
        }
        for (i in publicKey.indices) {
            // The !! cannot throw here because the earlier loop already rejected null elements.
            if (publicKey[i]!!.size != params.digestSize) {
                throw IllegalArgumentException("wrong publicKey format")
            }
        }
        // The stored array comes from ArrayCopies.cloneArray rather than being the caller's array
        // itself.
        payload = ArrayCopies.cloneArray(publicKey)
    }

    /**
     * Stores any payload under any kind without checks. fromCharacteristics uses it with a
     * ProfilesApi33 and kind 21.
     */
    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Kind 22. The payload becomes the quirk's a field when the set holds an
     * AeFpsRangeLegacyQuirk, and null otherwise, so readers of payload must handle null.
     */
    constructor(quirks: QuirkSet) {
        kind = 22
        val quirk = quirks.get(AeFpsRangeLegacyQuirk::class.java) as AeFpsRangeLegacyQuirk?
        if (quirk == null) {
            payload = null
        } else {
            payload = quirk.a
        }
    }

    constructor(view: View) {
        kind = 6
        // API 30 and later get an InsetsControllerApi30 whose view field is also assigned; earlier
        // releases get InsetsControllerLegacy. Both are built from the same view.
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = InsetsControllerApi30(view)
            controller.view = view
            payload = controller
        } else {
            payload = InsetsControllerLegacy(view)
        }
    }

    /**
     * Kind 10 simply holds the Vault.
     */
    constructor(vault: Vault) {
        kind = 10
        payload = vault
    }

    /** Accepts only an https endpoint with a host, the path /api/signal and no user info, query or fragment. */
    @Throws(MalformedURLException::class, URISyntaxException::class)
    constructor(endpoint: String) {
        // Kind 25. The URL is stored only after every check below passes.
        kind = 25
        // Malformed syntax throws URISyntaxException here, before any of the checks run.
        val uri = URI(endpoint)
        val host = uri.host
        // Every condition must hold. An http scheme, a missing or blank host, any user info, query
        // or fragment, or a path other than exactly /api/signal (a trailing slash included) ends
        // in IllegalArgumentException. The scheme comparison is exact, so HTTPS in capitals is
        // also rejected.
        if (uri.scheme == "https" && host != null && !host.isBlank() && uri.userInfo == null &&
            uri.query == null && uri.fragment == null && uri.path == "/api/signal"
        ) {
            // Stored as a URL because post opens its connection from it.
            payload = uri.toURL()
        } else {
            throw IllegalArgumentException("invalid signaling endpoint")
        }
    }

    constructor(threadFactory: WorkerThreadFactory) {
        kind = 15
        // Zero core threads, a bound of Int.MAX_VALUE and a SynchronousQueue mean each task goes
        // to an idle thread or starts a new one, never waiting in a queue. Threads idle for 60
        // seconds end, so an unused pool holds no threads.
        payload = ThreadPoolExecutor(0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS, SynchronousQueue<Runnable>(), threadFactory)
    }

    constructor(dampingRatio: Float, stiffness: Float) {
        kind = 4
        // Kind 4. get(index) hands back this same spec for every index; the third argument is
        // always 0.01f.
        payload = SpringFloatSpec(dampingRatio, stiffness, 0.01f)
    }

    /**
     * Updates the SelectionController in payload for a new position, then sets its handle mode.
     * The mode is Cursor when OfferContinuation.isCollapsed reports the resulting selection
     * collapsed, and Selection otherwise; the two false flags are always passed unchanged.
     */
    fun applySelection(value: FieldValue, position: Long, isStartOfSelection: Boolean, adjustment: AdjustmentMode) {
        val mode = if (OfferContinuation.isCollapsed(
                SelectionController.updateSelection(
                    payload as SelectionController,
                    value,
                    position,
                    isStartOfSelection,
                    false,
                    adjustment,
                    false
                )
            )
        ) HandleMode.Cursor else HandleMode.Selection
        (payload as SelectionController).setHandleMode(mode)
    }

    /**
     * Extends the selection to position while dragging. It returns false and changes nothing
     * unless the controller is editable, its text is non-empty, a layout state exists and that
     * state has a layout result.
     */
    override fun onDrag(position: Long, adjustment: AdjustmentMode): Boolean {
        val manager = this.payload as SelectionController
        if (manager.isEditable()) {
            if (manager.currentValue().annotated.text.length != 0) {
                val state: FieldLayoutState? = manager.state
                if (state != null) {
                    if (state.layoutResult() != null) {
                        // isStartOfSelection is false here, unlike in onStart.
                        applySelection(manager.currentValue(), position, false, adjustment)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The index is ignored; every index gets the same SpringFloatSpec built by the (dampingRatio,
     * stiffness) constructor.
     */
    override fun get(index: Int): FloatSpec {
        return payload as SpringFloatSpec
    }

    /**
     * Builds a new EventDatabaseStore on each call from new TaggedClock(28) and TaggedClock(27),
     * StoreConfig.DEFAULT and the schema that the payload's supplier returns. The payload must be
     * a ValueSupplier yielding a SchemaUpgrader.
     */
    override fun get(): Any {
        val firstClock = TaggedClock(28)
        val secondClock = TaggedClock(27)
        val config = StoreConfig.DEFAULT
        val schema = (payload as ValueSupplier).get()
        return EventDatabaseStore(firstClock, secondClock, config, schema as SchemaUpgrader)
    }

    /**
     * Begins a drag under the same four checks as onDrag. When they pass, it requests focus if a
     * focus handle exists, records the start position, resets dragOffsetIndex to -1, shows the
     * handles and applies the selection from the recorded start.
     */
    override fun onStart(position: Long, adjustment: AdjustmentMode): Boolean {
        val manager = this.payload as SelectionController
        if (manager.isEditable()) {
            if (manager.currentValue().annotated.text.length != 0) {
                val state: FieldLayoutState? = manager.state
                if (state != null) {
                    if (state.layoutResult() != null) {
                        val focusHandle = manager.focusHandle
                        if (focusHandle != null) {
                            FocusHandle.requestFocus(focusHandle)
                        }

                        manager.dragBeginPosition = position
                        manager.dragOffsetIndex = -1
                        manager.showHandles(true)
                        // dragBeginPosition was just set to position, so the selection starts
                        // there; isStartOfSelection true marks the first update of a drag.
                        applySelection(manager.currentValue(), manager.dragBeginPosition, true, adjustment)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Hands a credential response to the continuation, again only while it is active; o must be a
     * CredentialResponse.
     */
    override fun onResult(o: Any?) {
        val response = o as CredentialResponse

        val payload = payload as PendingContinuation

        if (payload.isActive()) {
            payload.resumeWith(response)
        }
    }

    /**
     * writeByte and writeFloat require a Parcel payload, and writeTextUnit is built on them.
     */
    fun writeByte(value: Byte) {
        (payload as Parcel).writeByte(value)
    }

    fun writeFloat(value: Float) {
        (payload as Parcel).writeFloat(value)
    }

    /** Writes the unit's type tag (0 when unspecified, else 1 or 2), then the value when the type is specified. */
    fun writeTextUnit(unit: Long) {
        val type = TextUnits.typeOf(unit)
        // An unspecified unit writes only the single 0 byte. For example, a unit whose type equals
        // 8589934592L writes byte 2 followed by its float value.
        val unspecified = UnitTypes.same(type, 0L)
        var code = 0
        if (!unspecified) {
            if (UnitTypes.same(type, 4294967296L)) {
                code = 1
            } else if (UnitTypes.same(type, 8589934592L)) {
                code = 2
            }
        }
        writeByte(code.toByte())
        // The type is computed again rather than reusing unspecified; both give the same answer,
        // so the float is written exactly when the type is specified.
        if (!UnitTypes.same(TextUnits.typeOf(unit), 0L)) {
            writeFloat(TextUnits.valueOf(unit))
        }
    }

    /**
     * getBuffer, getPixelStride and getRowStride read from an Image.Plane payload. An Android
     * plane is usable only while its Image is open, and after close these calls throw.
     */
    fun getBuffer(): ByteBuffer { return (payload as Image.Plane).buffer }

    fun getPixelStride(): Int { return (payload as Image.Plane).pixelStride }

    fun getRowStride(): Int { return (payload as Image.Plane).rowStride }

    /**
     * Reads an encoded elliptic-curve public key from stream using the standard point-encoding
     * prefixes: 0x02 and 0x03 compressed, 0x04 uncompressed, 0x06 and 0x07 hybrid. The payload's
     * DomainParams supply the curve and go into the returned key.
     */
    override fun H(stream: ByteArrayInputStream): KeyParam {
        val prefix = stream.read()
        // read returns -1 at the end of the stream, which is reported as EOFException; a zero
        // prefix gets its own message.
        if (prefix < 0) {
            throw EOFException()
        } else if (prefix == 0) {
            throw IOException("Sender's public key invalid.")
        }
        val compressed: Boolean
        // Any other prefix, such as 0x05, is rejected with its hex value in the message.
        when (prefix) {
            0x02, 0x03 -> compressed = true
            0x04, 0x06, 0x07 -> compressed = false
            else -> throw IOException(
                "Sender's public key has invalid point encoding 0x" + Integer.toString(
                    prefix,
                    16
                )
            )
        }
        val wrapper = payload as DomainParams

        val curve: Curve = wrapper.curve

        // The length is the prefix byte plus one field element when compressed, or two otherwise.
        // With fieldSize 32 that is 33 or 65 bytes.
        val encoded = ByteArray(1 + (if (compressed) curve.fieldSize() else curve.fieldSize() * 2))
        encoded[0] = prefix.toByte()
        // A short read, where the stream ends before all remaining bytes arrive, becomes
        // EOFException instead of decoding a partial point.
        if (StreamReads.readFully(
                stream,
                encoded,
                1,
                encoded.size - 1
            ) != encoded.size - 1
        ) {
            throw EOFException()
        }
        // decodePoint receives the prefix and the coordinates together.
        val Q = curve.decodePoint(encoded)
        return PublicKeyParam(Q, wrapper)
    }

    /**
     * Sends bytes as one JSON POST to the URL payload and returns the content type, status and
     * body. The connection is disconnected in finally, including when the write, the read or the
     * size check throws.
     */
    fun post(bytes: ByteArray): SignalingHttpResponse {
        val endpoint = payload as URL
        val connection = endpoint.openConnection() as HttpURLConnection
        // Redirects are not followed, so a 3xx reply reaches the caller as its own status instead
        // of being sent on elsewhere.
        connection.instanceFollowRedirects = false
        // Connecting may take up to 10 seconds, and each read up to 15 seconds, before a timeout
        // exception is thrown.
        connection.connectTimeout = 10_000
        connection.readTimeout = 15_000
        connection.requestMethod = "POST"
        connection.doOutput = true
        // Fixed-length mode sends a Content-Length equal to bytes.size instead of buffering or
        // chunking the body.
        connection.setFixedLengthStreamingMode(bytes.size)
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Cache-Control", "no-store")
        try {
            connection.outputStream.use { output -> output.write(bytes) }

            val status = connection.responseCode
            // Status 200 to 299 reads the normal stream and any other status the error stream.
            // getErrorStream can return null, and the elvis then yields an empty body.
            val stream = if (status in 200..299) {
                connection.inputStream
            } else {
                connection.errorStream
            }

            val body =
                stream?.use { input ->
                    val buffer = ByteArrayOutputStream()
                    val chunk = ByteArray(8192)
                    while (true) {
                        val read = input.read(chunk)
                        if (read < 0) {
                            break
                        }
                        // The running total may not exceed 528384 bytes. A 600000-byte reply
                        // throws IllegalArgumentException on the read that would cross the cap,
                        // and nothing is returned.
                        require(buffer.size() + read <= 528384) { "signaling response is too large" }
                        buffer.write(chunk, 0, read)
                    }
                    Wipes.zero(chunk)
                    buffer.toByteArray()
                } ?: ByteArray(0)

            // A missing Content-Type becomes an empty string.
            return SignalingHttpResponse(
                connection.contentType.orEmpty(), status, body
            )
        } finally {
            connection.disconnect()
        }

    }

    /**
     * Returns a ManifestSession only when the manifest's fileId has 16 bytes, its digest 32 bytes
     * and key 32 bytes. Any other size gives null rather than an exception.
     */
    fun openManifest(manifest: FileManifest, key: ByteArray): ManifestSession? {
        val fileType = manifest.fileId.takeIf { it.size == 16 }?.let { FileId(it) }
        // The digest and the key are copied, so later changes to the caller's arrays do not reach
        // the session.
        val code = manifest.digest.takeIf { it.size == 32 }?.copyOf()

        return if (fileType != null &&
            code != null &&
            key.size == 32
        ) ManifestSession(this, key.copyOf(), fileType, manifest, code) else null
    }

    /** Rebuilds the tree roots from the per-tree signatures and hashes them into one value. */
    fun rootFromSignature(
        signatures: Array<TreeSignature>, `in`: ByteArray, q: ByteArray, address: HashAddress
    ): ByteArray {
        // temp1[0] holds the current node while climbing, and temp1[1] the parent just computed.
        val temp1 = arrayOfNulls<ByteArray>(2)
        val farray = payload as ForsHasher

        val numSingles = farray.trees

        val seeds = arrayOfNulls<ByteArray>(numSingles)

        val treeHeight = farray.height

        // Gives one leaf index per tree, each treeHeight bits wide, read from the in bytes.
        // signatures must have at least trees entries.
        val leafIndices = splitIntoIndices(treeHeight, numSingles, `in`)

        for (i in 0 until numSingles) {
            val index = leafIndices[i]
            val seed = signatures[i].secretKey
            // The address passed in is changed in place throughout, so the caller's object ends
            // with the last tree's height and index.
            address.setTreeHeight(0)
            // Leaves of all trees share one index space, with tree i starting at leavesPerTree *
            // i. With 8 leaves per tree, leaf 5 of tree 2 is 21.
            val leafIndex = farray.leavesPerTree * i + index
            address.setTreeIndex(leafIndex)
            // The leaf is hashF of the revealed secret at height 0.
            temp1[0] = farray.hashF(address, q, seed)
            val authPath = signatures[i].authPath
            address.setTreeIndex(leafIndex)
            for (j in 0 until treeHeight) {
                address.setTreeHeight(j + 1)
                val addressBytes = address.bytes as ByteArray
                // Bit j of index tells which side the current node is on. A 0 bit makes it a left
                // child with authPath[j] hashed on the right, and a 1 bit the reverse. For index 5
                // (binary 101) and height 3, the sibling lies left, then right, then left.
                if (index / (1 shl j) % 2 == 0) {
                    // The parent index comes from the value ByteUtil.readInt reads at 28 in the
                    // address bytes. It is halved for a left child and decremented then halved for
                    // a right child, so both 20 and 21 lead to 10.
                    address.setTreeIndex(ByteUtil.readInt(28, addressBytes) / 2)
                    temp1[1] = farray.hashH(address, q, temp1[0], authPath[j])
                } else {
                    address.setTreeIndex((ByteUtil.readInt(28, addressBytes) - 1) / 2)
                    temp1[1] = farray.hashH(address, q, authPath[j], temp1[0])
                }
                // The parent becomes the current node for the next level; after treeHeight levels
                // it is this tree's root.
                temp1[0] = temp1[1]
            }
            seeds[i] = temp1[0]
        }
        // All roots are concatenated in tree order and hashed once by hashT. The address for that
        // hash is built from address, with type 4 and the same key-pair address.
        val `fun` = HashAddress(address)
        `fun`.setType(4)
        `fun`.setKeyPairAddress(address.getKeyPairAddress())
        return farray.hashT(`fun`, q, ByteUtil.concat(seeds))

    }

    /** Builds, for every tree, the secret leaf value selected by [q] and its authentication path. */
    fun sign(
        address: HashAddress,
        q: ByteArray,
        sig: ByteArray,
        salt: ByteArray
    ): Array<TreeSignature?> {
        // Every address change during signing is made on this HashAddress built from address.
        val `fun` = HashAddress(address)
        val farray = payload as ForsHasher
        val treeHeight = farray.height
        val numSingles = farray.trees
        // q selects one leaf per tree, read the same way rootFromSignature reads its in bytes.
        val msgIndices = splitIntoIndices(treeHeight, numSingles, q)

        val seeds = arrayOfNulls<TreeSignature>(numSingles)
        for (i in 0 until numSingles) {
            val leafIndex = msgIndices[i]
            `fun`.setType(6)
            `fun`.setKeyPairAddress(address.getKeyPairAddress())
            `fun`.setTreeHeight(0)
            val treeOffset = farray.leavesPerTree * i
            `fun`.setTreeIndex(treeOffset + leafIndex)
            // The revealed secret for tree i is prf at type 6, height 0 and the chosen leaf's
            // global index.
            val secretKey = farray.prf(`fun`, salt, sig)
            ByteUtil.writeInt(3, 16, `fun`.bytes as ByteArray)
            // h2[j] will hold the sibling at height j on the path from the chosen leaf to the tree
            // root.
            val h2 = arrayOfNulls<ByteArray>(treeHeight)
            for (j in 0 until treeHeight) {
                val treeLevelNodes = (1 shl j)
                // The sibling subtree at level j starts at ((leafIndex / 2^j) xor 1) * 2^j plus
                // the tree offset. With leafIndex 5 and offset 0, j=0 gives 4, j=1 gives 6 (leaves
                // 6 and 7) and j=2 gives 0 (leaves 0 to 3).
                val index = ((leafIndex / treeLevelNodes) xor 1) * treeLevelNodes + treeOffset
                // A start index that is not a multiple of 2^j leaves that entry null instead of
                // computing a subtree.
                if (index ushr j shl j != index) {
                    h2[j] = null
                } else {
                    // A stack of nodes paired with their heights; index 0 is the top.
                    val singleBytes = LinkedList<TreeNode>()
                    val nodeAddress = HashAddress(`fun`)
                    // Computes the root of the 2^j leaves starting at index. Each new leaf merges
                    // with equal-height nodes on top of the stack before being pushed, so after
                    // all leaves one node of height j + 1 remains.
                    for (k in 0 until treeLevelNodes) {
                        nodeAddress.setType(6)
                        nodeAddress.setKeyPairAddress(`fun`.getKeyPairAddress())
                        nodeAddress.setTreeHeight(0)
                        var nodeIndex = index + k
                        nodeAddress.setTreeIndex(nodeIndex)
                        val leafSecret = farray.prf(nodeAddress, salt, sig)
                        // The same ByteUtil.writeInt call made after the secret prf is applied
                        // here, so each leaf is hashed with the address bytes in that rewritten
                        // form.
                        ByteUtil.writeInt(3, 16, nodeAddress.bytes as ByteArray)
                        var node = farray.hashF(nodeAddress, salt, leafSecret)
                        // Leaves count as height 1 on this stack, so a leaf merges only with a
                        // stacked leaf.
                        var height = 1
                        nodeAddress.setTreeHeight(height)
                        // Merge with the stacked node of equal height, one level up at a time.
                        while (!singleBytes.isEmpty() && singleBytes[0].height == height) {
                            // The new node is a right child, so its parent index is (nodeIndex -
                            // 1) / 2; leaves 6 and 7 merge into node 3.
                            nodeIndex--
                            nodeIndex /= 2
                            nodeAddress.setTreeIndex(nodeIndex)
                            // The stacked node is the left input and the new node the right,
                            // matching left-to-right leaf order.
                            node = farray.hashH(nodeAddress, salt, singleBytes.removeAt(0).value, node)
                            height++
                            nodeAddress.setTreeHeight(height)
                        }
                        singleBytes.add(0, TreeNode(node, height))
                    }
                    // The single remaining node is the root of the sibling subtree.
                    h2[j] = singleBytes[0].value
                }
            }
            // Each tree's part pairs the revealed secret with its path, which rootFromSignature
            // reads as secretKey and authPath.
            seeds[i] = TreeSignature(secretKey, h2)
        }
        return seeds
    }

    companion object {

        /** Reads [count] big-endian values of [bitsPerIndex] bits each from [bytes]. */
        @JvmStatic
        fun splitIntoIndices(bitsPerIndex: Int, count: Int, bytes: ByteArray): IntArray {
            val ints = IntArray(count)
            var bigInt = BigInteger.ZERO
            var byteIndex = 0
            var availableBits = 0
            // Bits accumulate in a BigInteger, and each index is the next bitsPerIndex bits after
            // those already used; the mod keeps only that window. With bitsPerIndex 6, count 2 and
            // bytes 0xB3, 0x40, the first index is 0xB3 >> 2 = 44. The second is 0xB340 >> 4 cut
            // to 6 bits, which is 52.
            for (i in 0 until count) {
                while (availableBits < bitsPerIndex) {
                    // A byte is loaded only when fewer bits remain than one index needs. bytes
                    // therefore needs at least ceil(count * bitsPerIndex / 8) entries, or indexing
                    // throws; extra trailing bits are ignored.
                    bigInt = bigInt.shiftLeft(8).add(BigInteger.valueOf((bytes[byteIndex].toInt() and 255).toLong()))
                    byteIndex++
                    availableBits += 8
                }
                availableBits -= bitsPerIndex
                // The BigInteger is never trimmed, so it keeps every byte read. A bitsPerIndex of
                // 31 or less keeps each result within Int range.
                ints[i] = bigInt.shiftRight(availableBits).mod(BigInteger.valueOf(2L).pow(bitsPerIndex)).toInt()
            }
            return ints
        }

        /**
         * Parses path data into path nodes. The payload of [buffer] is the float array that collects
         * a command's arguments; it is replaced by a larger copy when full.
         */
        @JvmStatic
        fun parsePathData(buffer: TaggedWrapper, pathData: String): ArrayList<Any> {
            // Tokenizes path data: finds each command letter, reads the numbers after it into the
            // float array in buffer.payload, and then builds nodes in groups sized by the command.
            // buffer.payload must already be a FloatArray with at least one element.
            val nodes = ArrayList<Any>()
            var end = pathData.length
            var index = 0
            // Leading and trailing characters at or below space are trimmed, so text padded with
            // blanks or newlines parses like the bare commands.
            while (index < end && pathData[index] <= ' ') {
                index++
            }
            while (end > index && pathData[end - 1] <= ' ') {
                end--
            }
            var argCount = 0
            while (index < end) {
                var cursor = index
                var command = '\u0000'
                // Find the next command letter; 'e' is skipped since it only appears in exponents.
                while (true) {
                    // Scans forward from index to a letter; anything else, such as a stray comma,
                    // is stepped over.
                    cursor = index + 1
                    command = pathData[index]
                    val lower = command.code or 0x20
                    // Setting bit 0x20 folds ASCII upper case to lower case. The product is at
                    // most zero only when lower lies from 'a' (97) to 'z' (122), and 'e' (101) is
                    // excluded.
                    if ((lower - 122) * (lower - 97) <= 0 && lower != 101) {
                        break
                    }
                    // Reaching end without a letter sets command to 0. That skips argument parsing
                    // and dispatch and ends the outer loop.
                    if (cursor >= end) {
                        command = '\u0000'
                        break
                    }
                    index = cursor
                }
                if (command != '\u0000') {
                    // Z and z take no arguments, so cursor simply points just past the letter.
                    if ((command.code or 0x20) != 122) {
                        argCount = 0
                        while (true) {
                            // Whitespace before each number is skipped here; commas after it are
                            // skipped further down.
                            if (cursor < end && pathData[cursor] <= ' ') {
                                cursor++
                                continue
                            }
                            val count = argCount
                            // Upper 32 bits: index after the number; lower 32 bits: the float's bits, NaN if there is none.
                            val packed: Long = run parse@{
                                // Each early return packs the position reached with NaN. NaN
                                // signals that no number was read and ends this command's
                                // arguments.
                                if (cursor == end) {
                                    return@parse (cursor.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
                                }
                                var ch = pathData[cursor]
                                val negative = ch == '-'
                                var digitsStart: Int
                                if (negative) {
                                    digitsStart = cursor + 1
                                    if (digitsStart == end) {
                                        return@parse (digitsStart.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
                                    }
                                    ch = pathData[digitsStart]
                                    if ((ch - '0').toChar() >= '\n' && ch != '.') {
                                        return@parse (digitsStart.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
                                    }
                                } else {
                                    digitsStart = cursor
                                }
                                val fullLength = pathData.length
                                var signBit = 0L
                                var intEnd = digitsStart
                                var mantissa = 0L
                                // Integer digits accumulate into mantissa; ch becomes 0 when the
                                // string itself runs out.
                                while (intEnd != end) {
                                    val digit = ch - '0'
                                    if (digit.toChar() >= '\n') {
                                        break
                                    }
                                    mantissa = mantissa * 10L + digit
                                    if (++intEnd < fullLength) {
                                        ch = pathData[intEnd]
                                        continue
                                    }
                                    ch = '\u0000'
                                }
                                // digitCount starts as the number of integer digits; fraction
                                // digits are added to it further down.
                                var digitCount = intEnd - digitsStart
                                var fractionEnd: Int
                                val fractionStart: Int
                                var exponent = 0
                                if (intEnd != end && ch == '.') {
                                    fractionStart = intEnd + 1
                                    fractionEnd = fractionStart
                                    // Eight bytes hold four chars; take them as four digits at once when all are digits.
                                    while (end - fractionEnd >= 4) {
                                        val chunk = pathData[fractionEnd].code.toLong() or
                                                (pathData[fractionEnd + 1].code.toLong() shl 16) or
                                                (pathData[fractionEnd + 2].code.toLong() shl 32) or
                                                (pathData[fractionEnd + 3].code.toLong() shl 48)
                                        val shifted = chunk - 13511005043687472L
                                        val fourDigits = if ((((chunk + 19703549022044230L) or shifted) and 0x7f007f007f007fL.inv()) != 0L) {
                                            -1
                                        } else {
                                            ((shifted * 281475406208040961L) ushr 48).toInt()
                                        }
                                        if (fourDigits < 0) {
                                            break
                                        }
                                        // Four fraction digits are added at once, so the chunk
                                        // "2500" multiplies mantissa by 10000 and adds 2500. A
                                        // chunk containing any non-digit goes to the one-digit
                                        // loop instead.
                                        mantissa = mantissa * 10000L + fourDigits
                                        fractionEnd += 4
                                    }
                                    var fractionChar = '\u0000'
                                    var hasFractionChar: Boolean
                                    if (fractionEnd < fullLength) {
                                        fractionChar = pathData[fractionEnd]
                                        hasFractionChar = true
                                    } else {
                                        hasFractionChar = false
                                    }
                                    // Reads the remaining fraction digits one at a time until a
                                    // non-digit, end, or the end of the string.
                                    while (true) {
                                        if (hasFractionChar) {
                                            if (fractionEnd != end) {
                                                val digit = fractionChar - '0'
                                                if (digit.toChar() < '\n') {
                                                    mantissa = mantissa * 10L + digit
                                                    if (++fractionEnd < fullLength) {
                                                        fractionChar = pathData[fractionEnd]
                                                        hasFractionChar = true
                                                        continue
                                                    }
                                                    hasFractionChar = false
                                                    continue
                                                }
                                            }
                                            // exponent becomes minus the number of fraction
                                            // digits, and digitCount gains them. "12.5" gives
                                            // mantissa 125, exponent -1 and digitCount 3.
                                            exponent = fractionStart - fractionEnd
                                            digitCount -= exponent
                                            ch = fractionChar
                                            break
                                        }
                                        fractionChar = '\u0000'
                                        hasFractionChar = true
                                    }
                                } else {
                                    fractionStart = intEnd
                                    fractionEnd = fractionStart
                                    exponent = 0
                                }
                                // No digits at all, as in "." or "-.", yields NaN positioned at
                                // fractionEnd.
                                if (digitCount != 0) {
                                    var numberEnd: Int
                                    var explicitExponent: Int
                                    // An e or E after the digits starts an explicit exponent with
                                    // an optional sign, which is added to the fraction exponent.
                                    // "1.5e3" gives mantissa 15 and exponent 2.
                                    if ((ch.code or 0x20) == 101) {
                                        numberEnd = fractionEnd + 1
                                        val sign = if (numberEnd < fullLength) pathData[numberEnd] else '\u0000'
                                        val negativeExponent = sign == '-'
                                        if (negativeExponent || sign == '+') {
                                            numberEnd = fractionEnd + 2
                                        }
                                        var expChar = pathData[numberEnd].code
                                        explicitExponent = 0
                                        while (numberEnd != end) {
                                            expChar -= 48
                                            if (expChar.toChar() >= '\n') {
                                                break
                                            }
                                            // Accumulation stops once the value reaches 1024, so a
                                            // long exponent such as e99999 stays below 10240;
                                            // later digits are still consumed.
                                            if (explicitExponent < 1024) {
                                                explicitExponent = explicitExponent * 10 + expChar
                                            }
                                            numberEnd++
                                            expChar = if (numberEnd < fullLength) pathData[numberEnd].code else 0
                                        }
                                        if (negativeExponent) {
                                            explicitExponent = -explicitExponent
                                        }
                                        exponent += explicitExponent
                                    } else {
                                        numberEnd = fractionEnd
                                        explicitExponent = 0
                                    }
                                    // More than 19 significant digits: keep only what fits and adjust the exponent.
                                    val truncated: Boolean
                                    if (digitCount > 19) {
                                        var leading = pathData[digitsStart]
                                        var zeroIndex = digitsStart
                                        // Leading zeros and the point are not counted, so a prefix
                                        // like "0.000" does not count toward the 19-digit limit.
                                        while (numberEnd != end && (leading == '0' || leading == '.')) {
                                            if (leading == '0') {
                                                digitCount--
                                            }
                                            zeroIndex++
                                            leading = if (zeroIndex < fullLength) pathData[zeroIndex] else '\u0000'
                                        }
                                        if (digitCount > 19) {
                                            var digitChar = pathData[digitsStart]
                                            mantissa = 0L
                                            // The mantissa is rebuilt from the first digits until
                                            // it reaches 10^18, and the exponent is set from how
                                            // many digits were dropped. The truncated flag then
                                            // rules out the exact path.
                                            while (digitsStart != intEnd && java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) < 0) {
                                                mantissa = mantissa * 10L + (digitChar - '0')
                                                digitChar = if (++digitsStart < fullLength) pathData[digitsStart] else '\u0000'
                                            }
                                            if (java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) >= 0) {
                                                exponent = explicitExponent + (intEnd - digitsStart)
                                            } else {
                                                var fractionDigit = pathData[fractionStart].code
                                                var fractionIndex = fractionStart
                                                while (fractionIndex != fractionEnd && java.lang.Long.compareUnsigned(mantissa, 1000000000000000000L) < 0) {
                                                    fractionDigit -= 48
                                                    mantissa = mantissa * 10L + fractionDigit
                                                    if (++fractionIndex < fullLength) {
                                                        fractionDigit = pathData[fractionIndex].code
                                                        continue
                                                    }
                                                    fractionDigit = 0
                                                }
                                                exponent = explicitExponent + (fractionStart - fractionIndex)
                                            }
                                            truncated = true
                                        } else {
                                            truncated = false
                                        }
                                    } else {
                                        truncated = false
                                    }
                                    val packedIndex: Long
                                    val bits: Int
                                    if (-10 <= exponent && exponent < 11 && !truncated && java.lang.Long.compareUnsigned(mantissa, 16777216L) <= 0) {
                                        // Exact in a float: scale by a power of ten directly.
                                        val base = mantissa.toFloat()
                                        // "12.5" becomes 125 / POWERS_OF_TEN[1]. The range check
                                        // keeps the index between 0 and 10 and the mantissa no
                                        // larger than 16777216.
                                        val powers = FloatParsing.POWERS_OF_TEN
                                        var result = if (exponent < 0) {
                                            base / powers[-exponent]
                                        } else {
                                            base * powers[exponent]
                                        }
                                        if (negative) {
                                            result = -result
                                        }
                                        packedIndex = numberEnd.toLong() shl 32
                                        bits = result.toRawBits()
                                    } else if (mantissa == 0L) {
                                        packedIndex = numberEnd.toLong() shl 32
                                        bits = (if (negative) -0.0f else 0.0f).toRawBits()
                                    } else if (-126 <= exponent && exponent < 128) {
                                        // Multiply by the 64-bit mantissa of the power of ten and round; fall back to
                                        // the platform parser when the result is ambiguous or out of range.
                                        val factor = FloatParsing.MANTISSAS[exponent + 325]
                                        // The mantissa is shifted left until its top bit is set.
                                        // It is then multiplied by the table entry through four
                                        // 32-bit partial products whose high 64 bits form product.
                                        val leadingZeros = java.lang.Long.numberOfLeadingZeros(mantissa)
                                        val normalized = mantissa shl leadingZeros
                                        val lowNormalized = normalized and 0xffffffffL
                                        val highNormalized = normalized ushr 32
                                        val lowFactor = factor and 0xffffffffL
                                        val highFactor = factor ushr 32
                                        val cross = highFactor * lowNormalized
                                        val product = highNormalized * highFactor +
                                                ((highNormalized * lowFactor + ((lowNormalized * lowFactor) ushr 32) + (cross and 0xffffffffL)) ushr 32) +
                                                (cross ushr 32)
                                        // Whether the top bit of product is set picks a shift of
                                        // 10 or 9, keeping 54 significant bits in shiftedProduct,
                                        // and binaryShift is adjusted to match.
                                        val upperBit = (product ushr 63).toInt()
                                        val shiftedProduct = product ushr (upperBit + 9)
                                        var binaryShift = leadingZeros + (upperBit xor 1)
                                        val lowBits = product and 0x1ffL
                                        // The fast result is used unless the nine low bits are all
                                        // ones, or all zeros while shiftedProduct ends in binary
                                        // 01. Those cases go to Float.parseFloat.
                                        if (lowBits != 511L && (lowBits != 0L || (shiftedProduct and 3L) != 1L)) {
                                            // Adding one and halving rounds the 54-bit value to 53
                                            // bits.
                                            var significand = (shiftedProduct + 1L) ushr 1
                                            // Rounding can carry up to 2^53; the significand is
                                            // then reset to 2^52 and binaryShift lowered by one.
                                            if (significand >= 9007199254740992L) {
                                                binaryShift--
                                                significand = 4503599627370496L
                                            }
                                            // Bit 52 is the implicit leading one of an IEEE 754
                                            // double, so it is cleared from the stored fraction.
                                            val fraction = significand and 0x10000000000000L.inv()
                                            val biasedExponent = ((exponent * 217706L) shr 16) + 1024 + 63 - binaryShift
                                            // Only biased exponents 1 to 2046, the normal double
                                            // range, are built directly; any other value reparses
                                            // the substring.
                                            if (biasedExponent >= 1L && biasedExponent <= 2046L) {
                                                val doubleBits = (biasedExponent shl 52) or fraction
                                                if (negative) {
                                                    signBit = Long.MIN_VALUE
                                                }
                                                // The double is assembled first and then narrowed to
                                                // float.
                                                val result = Double.fromBits(doubleBits or signBit).toFloat()
                                                packedIndex = numberEnd.toLong() shl 32
                                                bits = result.toRawBits()
                                            } else {
                                                // The substring from cursor includes any minus sign,
                                                // so the platform parser returns the signed value.
                                                val number = pathData.substring(cursor, numberEnd)
                                                val parsed = java.lang.Float.parseFloat(number)
                                                packedIndex = numberEnd.toLong() shl 32
                                                bits = parsed.toRawBits()
                                            }
                                        } else {
                                            val number = pathData.substring(cursor, numberEnd)
                                            val parsed = java.lang.Float.parseFloat(number)
                                            packedIndex = numberEnd.toLong() shl 32
                                            bits = parsed.toRawBits()
                                        }
                                    } else {
                                        // Decimal exponents outside -126 to 127 always go to the
                                        // platform parser.
                                        val number = pathData.substring(cursor, numberEnd)
                                        val parsed = java.lang.Float.parseFloat(number)
                                        packedIndex = numberEnd.toLong() shl 32
                                        bits = parsed.toRawBits()
                                    }
                                    packedIndex or (bits.toLong() and 0xffffffffL)
                                } else {
                                    (fractionEnd.toLong() shl 32) or (Float.NaN.toRawBits().toLong() and 0xffffffffL)
                                }
                            }
                            // The upper half restores the position just after the number.
                            cursor = (packed ushr 32).toInt()
                            val value = Float.fromBits((packed and 0xffffffffL).toInt())
                            if (!value.isNaN()) {
                                // The value is stored at index count. When the array becomes full,
                                // it is replaced by a copy twice argCount long, so with 4 slots
                                // the fourth value grows it to 8. That is why later reads fetch
                                // buffer.payload again.
                                val args = buffer.payload as FloatArray
                                argCount = count + 1
                                args[count] = value
                                if (argCount >= args.size) {
                                    val grown = FloatArray(argCount * 2)
                                    buffer.payload = grown
                                    System.arraycopy(args, 0, grown, 0, args.size)
                                }
                            } else {
                                argCount = count
                            }
                            // Any run of commas after a number is skipped, so "1,,2" reads two
                            // values.
                            while (cursor < end && pathData[cursor] == ',') {
                                cursor++
                            }
                            // Arguments end at the end of the text or at the first character that
                            // starts no number, such as the next command letter.
                            if (cursor >= end || value.isNaN()) {
                                break
                            }
                        }
                    }
                    index = cursor
                    // Read again because the parse may have replaced the array.
                    val args = buffer.payload as FloatArray
                    // Arguments are consumed in whole groups, so L with 5 values makes two LineTo
                    // nodes and the fifth value is dropped. An unrecognised letter such as 'B'
                    // throws IllegalArgumentException.
                    when (command) {
                        'A' -> {
                            val last = argCount - 7
                            for (i in 0..last step 7) {
                                nodes.add(
                                    ArcTo(
                                        args[i], args[i + 1], args[i + 2], args[i + 3].compareTo(0.0f) != 0,
                                        args[i + 4].compareTo(0.0f) != 0, args[i + 5], args[i + 6]
                                    )
                                )
                            }
                        }
                        'C' -> {
                            val last = argCount - 6
                            for (i in 0..last step 6) {
                                nodes.add(CurveTo(args[i], args[i + 1], args[i + 2], args[i + 3], args[i + 4], args[i + 5]))
                            }
                        }
                        'H' -> {
                            val last = argCount - 1
                            for (i in 0..last) {
                                nodes.add(HorizontalTo(args[i]))
                            }
                        }
                        'L' -> {
                            val last = argCount - 2
                            for (i in 0..last step 2) {
                                nodes.add(LineTo(args[i], args[i + 1]))
                            }
                        }
                        'M' -> {
                            // The first pair becomes a MoveTo and any further pairs become LineTo
                            // nodes; fewer than two values add nothing.
                            val last = argCount - 2
                            if (last >= 0) {
                                nodes.add(MoveTo(args[0], args[1]))
                                for (i in 2..last step 2) {
                                    nodes.add(LineTo(args[i], args[i + 1]))
                                }
                            }
                        }
                        'Q' -> {
                            val last = argCount - 4
                            for (i in 0..last step 4) {
                                nodes.add(QuadTo(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        'S' -> {
                            val last = argCount - 4
                            for (i in 0..last step 4) {
                                nodes.add(ReflectiveCurveTo(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        'T' -> {
                            val last = argCount - 2
                            for (i in 0..last step 2) {
                                nodes.add(ReflectiveQuadTo(args[i], args[i + 1]))
                            }
                        }
                        'V' -> {
                            val last = argCount - 1
                            for (i in 0..last) {
                                nodes.add(VerticalTo(args[i]))
                            }
                        }
                        'Z', 'z' -> {
                            // Close takes no arguments, and one node is added for each Z.
                            nodes.add(Close.INSTANCE)
                        }
                        'a' -> {
                            val last = argCount - 7
                            for (i in 0..last step 7) {
                                nodes.add(
                                    RelativeArcTo(
                                        args[i], args[i + 1], args[i + 2], args[i + 3].compareTo(0.0f) != 0,
                                        args[i + 4].compareTo(0.0f) != 0, args[i + 5], args[i + 6]
                                    )
                                )
                            }
                        }
                        'c' -> {
                            val last = argCount - 6
                            for (i in 0..last step 6) {
                                nodes.add(RelativeCurveTo(args[i], args[i + 1], args[i + 2], args[i + 3], args[i + 4], args[i + 5]))
                            }
                        }
                        'h' -> {
                            val last = argCount - 1
                            for (i in 0..last) {
                                nodes.add(RelativeHorizontalTo(args[i]))
                            }
                        }
                        'l' -> {
                            val last = argCount - 2
                            for (i in 0..last step 2) {
                                nodes.add(RelativeLineTo(args[i], args[i + 1]))
                            }
                        }
                        'm' -> {
                            // Lower-case m follows the same rule with relative nodes.
                            val last = argCount - 2
                            if (last >= 0) {
                                nodes.add(RelativeMoveTo(args[0], args[1]))
                                for (i in 2..last step 2) {
                                    nodes.add(RelativeLineTo(args[i], args[i + 1]))
                                }
                            }
                        }
                        'q' -> {
                            val last = argCount - 4
                            for (i in 0..last step 4) {
                                nodes.add(RelativeQuadTo(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        's' -> {
                            val last = argCount - 4
                            for (i in 0..last step 4) {
                                nodes.add(RelativeReflectiveCurveTo(args[i], args[i + 1], args[i + 2], args[i + 3]))
                            }
                        }
                        't' -> {
                            val last = argCount - 2
                            for (i in 0..last step 2) {
                                nodes.add(RelativeReflectiveQuadTo(args[i], args[i + 1]))
                            }
                        }
                        'v' -> {
                            val last = argCount - 1
                            for (i in 0..last) {
                                nodes.add(RelativeVerticalTo(args[i]))
                            }
                        }
                        else -> throw IllegalArgumentException("Unknown command for: " + command)
                    }
                }
                // Parsing resumes after the consumed text; for a tail with no command this is at
                // or past end, which ends the loop.
                index = cursor
            }
            // Empty or blank input returns an empty list.
            return nodes
        }

        /**
         * Wraps the camera's dynamic range profiles with kind 21 on API 33 and later. Older
         * releases, and cameras that report no profiles, get DynamicRangeDefaults.UNSUPPORTED.
         */
        @JvmStatic
        fun fromCharacteristics(characteristics: CharacteristicsCompat): TaggedWrapper {
            return if (Build.VERSION.SDK_INT < 33) DynamicRangeDefaults.UNSUPPORTED
            else {
                val profiles = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES) as DynamicRangeProfiles?
                if (profiles != null) {
                    // The state check passes whenever this branch runs, since the branch already
                    // requires API 33.
                    Preconditions.checkState("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", Build.VERSION.SDK_INT >= 33)

                    TaggedWrapper(ProfilesApi33(profiles), 21)
                } else DynamicRangeDefaults.UNSUPPORTED

            }
        }
    }
}
