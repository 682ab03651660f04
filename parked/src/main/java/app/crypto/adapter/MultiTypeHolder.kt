/*
 * Implements many unrelated callback, crypto, media and parsing interfaces in one class. What it
 * does depends on an untyped delegate chosen by the constructor that was used, plus an integer
 * kind that some methods switch on. Each constructor stores one collaborator in delegate, such as
 * a cipher, a playback controller, a latch, a sign-in store, a table array or a deque of scopes.
 * Most methods cast delegate to the type they need, so calling a method that does not match the
 * stored type fails at the cast with a ClassCastException. The table methods and parseFrames go
 * further and replace delegate with new state that they build and keep across calls.
 */
package app.crypto.adapter

import android.content.Context
import android.os.Build
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.autofill.AutofillManager
import app.activityresults.ResultCallback
import app.audiosettings.AudioSettingsBuilder
import app.audiospec.AudioSpecification
import app.authcalls.AuthApiClient
import app.authcalls.AuthResultCallback
import app.authrequests.AuthRequest
import app.authservice.AuthServiceClient
import app.authservice.AuthServiceProxy
import app.authservice.ContextSource
import app.clocks.ClockSource
import app.renbero.api.ApiMetadata
import app.renbero.api.ComplianceOptions
import app.common.internal.ByteBlocks
import app.common.internal.LongBlocks
import app.concurrency.PendingResult
import app.cryptoparams.AeadParams
import app.cryptoparams.IvParams
import app.cryptoparams.KeyParam
import app.cryptoparams.PrivateKey25519
import app.cryptoparams.PublicKey25519
import app.drawing.DrawContext
import app.flowinternal.CheckingCollector
import app.flows.ColdFlow
import app.flows.ValueCollector
import app.fragments.FragmentHostManager
import app.fragments.LaunchedFragmentInfo
import app.functions.ValueFunction
import app.futures.AsyncTransform
import app.futures.FutureHelpers
import app.futures.FutureListener
import app.gcmmode.GcmCipher
import app.gcmtables.WideBlockMultiplier
import app.geometry.ArgumentChecks
import app.identity.CredentialCallback
import app.identity.IdentityCredentialClient
import app.identity.IdentityCredentialService
import app.identity.IdentityCredentialServiceProxy
import app.media.PlaybackController
import app.media.SeekTask
import app.media.VolumeTask
import app.parcelhelpers.ParcelWriter
import app.playertasks.PlayerTask
import app.playertasks.StateTask
import app.primitivelists.LongArrayList
import app.providers.InstanceProvider
import app.rangechecks.IndexChecks
import app.remote.RemoteCallHandler
import app.selection.SelectionState
import app.splitting.TextSplitter
import app.suppliers.ValueSupplier
import app.tasks.CanceledListener
import app.tasks.CompletionSource
import app.tasks.FailureListener
import app.tasks.SuccessListener
import app.text.SplitStrategy
import app.text.SplittingIterator
import app.transportcontext.TransportContextFactory
import app.galrabex.AudioSettingsResolver
import app.videojobs.EncoderSession
import app.videojobs.SizeTask
import app.videoplayer.PlayerEventListener
import app.videoplayer.PlayerState
import app.viewsupport.HostView
import app.viewwrappers.HostViewWrapper
import app.wire.AppLogger
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.identitycredentials.GetCredentialRequest
import java.io.IOException
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext
import org.bouncycastle.crypto.CipherParameters
import org.bouncycastle.crypto.InvalidCipherTextException
import org.bouncycastle.crypto.Mac
import org.bouncycastle.crypto.RawAgreement
import org.json.JSONException

/**
 * Holds one collaborator in delegate and forwards each interface method to it. kind picks the
 * branch in accept, onSuccess, get and init, so the same method can expect a different delegate
 * type depending on how the object was built.
 */
class MultiTypeHolder(@JvmField val kind: Int, flag: Boolean) : AsyncTransform, RemoteCallHandler, ResultCallback,
    RawAgreement, FutureListener, FailureListener, SuccessListener, CanceledListener, ValueSupplier, ColdFlow,
    PlayerEventListener, SplitStrategy, Mac, InstanceProvider, WideBlockMultiplier
{
    // Set by every secondary constructor and read by almost every method through an unchecked
    // cast. initTables and parseFrames replace it with new arrays, so its runtime type can change
    // after construction.
    @JvmField
    var delegate: Any? = null

    companion object
    {
        @JvmField
        var instance: MultiTypeHolder? = null

        // Creates the shared instance on the first call, through the Context constructor, and
        // returns that same object on every later call whatever context is passed. The
        // companion-level @Synchronized and the inner class lock both serialize creation, so only
        // one instance is ever built.
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context) :MultiTypeHolder
        {
            // Use the application context to avoid memory leaks.
            val appContext = context.applicationContext
            synchronized(MultiTypeHolder::class.java) {
                if (instance == null) instance = MultiTypeHolder(appContext)
                return instance!!
            }
        }
    }

    // Used for the kind 5 path in accept, which casts delegate back to AuthRequest and writes it
    // into the outgoing parcel. The client argument is not stored.
    constructor(client: AuthApiClient, request: AuthRequest) : this(5, false)
    {
        delegate = request
    }

    constructor(delegate: Any?, kind: Int) : this(kind, false)
    {
        this.delegate = delegate
    }

    // Kind 15 gets a SelectionState for setSelected and kind 18 a one-count latch released by
    // onSuccess, onCanceled or onFailure(Exception). Every other kind gets an empty deque used as
    // the scope stack by peekScope, expectScope and ensureComplete.
    constructor(kind :Int) : this(kind, false)
    {
        delegate = when (kind) {
            15  -> SelectionState(1)
            18  -> CountDownLatch(1)
            else -> ArrayDeque<Long>(16)
        }
    }

    // Loads the stored sign-in data once at construction and keeps the store in delegate for
    // clearStore.
    constructor(context: Context) : this(0, false)
    {
        val store = SignInStore.getInstance(context)
        delegate = store
        store.loadDefaultAccount()

        // TextUtils.isEmpty accepts null, so a missing account string skips the options lookup,
        // and the !! below only runs on a non-empty value.
        val defaultGoogleSignInAccountString = store.read("defaultGoogleSignInAccount")
        if (!TextUtils.isEmpty(defaultGoogleSignInAccountString))
        {
            // Options are stored under a key derived from the default account string, so they are
            // only looked up when such an account exists.
            val signInOptionsString = store.read(SignInStore.key("googleSignInOptions", defaultGoogleSignInAccountString!!))
            if (signInOptionsString != null)
            {
                // the parsed options are not kept; invalid JSON is ignored
                try { GoogleSignInOptions.a(signInOptionsString) }
                catch (e: JSONException){}
            }
        }
    }

    constructor(source: HostView) : this(4, false)
    {
        delegate = HostViewWrapper(source)
    }

    // Copies subKey into a new LongArrayList, so later changes to the caller's array do not reach
    // the stored list. A null argument gives an empty list created with 16.
    constructor(subKey: LongArray?) :this(11, false)
    {
        val list: LongArrayList
        if (subKey != null)
        {
            val values = subKey.copyOf()
            list = LongArrayList(values.size)
            // Elements are inserted at the list's current size, which appends them after whatever
            // the list already holds.
            val insertAt = list.size
            if (insertAt < 0)
            {
                IndexChecks.throwIndexOutOfBounds("")
            }
            if (values.size != 0)
            {
                val required = values.size + insertAt
                val content = list.content
                // Grows the backing array to the larger of the needed size and 1.5 times the
                // current size. For example, 4 slots and 5 needed becomes 6 slots.
                if (content.size < required)
                {
                    list.content = content.copyOf(Math.max(required, content.size * 3 / 2))
                }
                val target = list.content
                val currentSize = list.size
                // Shifts any tail elements right by values.size before the copy below, so
                // inserting in the middle would not overwrite them.
                if (insertAt != currentSize)
                {
                    target.copyInto(target, values.size + insertAt, insertAt, currentSize)
                }
                values.copyInto(target, insertAt, 0, values.size)
                list.size += values.size
            }
        }
        else
        {
            list = LongArrayList(16)
        }
        delegate = list
    }

    constructor(block: suspend ValueCollector.() -> Unit) :this(21, false)
    {
        delegate = block
    }

    constructor(uuid: UUID, version: Int, data: ByteArray?, keyIds: Array<UUID>?) :this(6, false)
    {
        delegate = uuid
    }

    // Runs the block stored by the suspend-lambda constructor with a checking wrapper as its
    // receiver. The wrapper is built from the caller's coroutine context, and the finally releases
    // it whether the block returns, throws or is cancelled.
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: ValueCollector)
    {
        val safeCollector = CheckingCollector(collector, coroutineContext)
        try {
            (delegate as suspend ValueCollector.() -> Unit).invoke(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    // Multiplies x by H with the 8-bit lookup tables, one byte at a time from the top.
    @Suppress("UNCHECKED_CAST")
    override fun multiplyH(x: LongArray)
    {
        val tables = delegate as Array<LongArray>
        val z = LongArray(4)
        LongBlocks.copy(tables[(x[3] ushr 56).toInt() and 0xff], z)
        for (i in 30 downTo 0)
        {
            val z0 = z[0]
            val z1 = z[1]
            val z2 = z[2]
            val z3 = z[3]
            // The top byte about to leave z[3] is folded back into z[0] with the fixed shifts
            // below, so the shift stays inside the 4-word value.
            val carry = z3 ushr 56
            z[0] = (z0 shl 8) xor carry xor (carry shl 2) xor (carry shl 5) xor (carry shl 10)
            z[1] = (z1 shl 8) or (z0 ushr 56)
            z[2] = (z2 shl 8) or (z1 ushr 56)
            z[3] = (z3 shl 8) or (z2 ushr 56)
            LongBlocks.xor(tables[(x[i ushr 3] ushr ((i and 7) shl 3)).toInt() and 0xff], z, z)
        }
        LongBlocks.copy(z, x)
    }

    // Builds the 256 multiples of H; skipped when H is unchanged.
    @Suppress("UNCHECKED_CAST")
    override fun initTables(h: LongArray)
    {
        val tables = delegate as Array<LongArray>?
        if (tables == null)
        {
            delegate = Array(256) { LongArray(4) }
        }
        else
        {
            val current = tables[1]
            if (((h[0] xor current[0]) or (h[1] xor current[1]) or (h[2] xor current[2]) or (h[3] xor current[3])) == 0L)
            {
                return
            }
        }
        // Entry 1 holds h itself, and entry 0 stays all zero from creation.
        LongBlocks.copy(h, (delegate as Array<LongArray>)[1])
        // Each even entry i is entry i/2 shifted left one bit, and the odd entry i+1 is that
        // result xor h. Entry k therefore ends up as k times h. For example, entry 2 doubles h,
        // entry 3 is entry 2 xor h, and entry 4 doubles entry 2.
        for (i in 2 until 256 step 2)
        {
            val table = delegate as Array<LongArray>
            val half = table[i shr 1]
            val doubled = table[i]
            val h0 = half[0]
            val h1 = half[1]
            val h2 = half[2]
            val h3 = half[3]
            // h3 shr 63 is an arithmetic shift, so it gives all ones when the top bit is set and
            // zero otherwise. The 0x425L mask is therefore xored in only when a bit leaves the top
            // word.
            doubled[0] = (h0 shl 1) xor ((h3 shr 63) and 0x425L)
            doubled[1] = (h1 shl 1) or (h0 ushr 63)
            doubled[2] = (h2 shl 1) or (h1 ushr 63)
            doubled[3] = (h3 shl 1) or (h2 ushr 63)
            LongBlocks.xor(doubled, table[1], table[i + 1])
        }
    }

    // The state change is not applied here but queued on the controller's executor, so it runs on
    // that executor's thread in submission order with the other player tasks.
    override fun dispatchState(state: PlayerState)
    {
        val controller = delegate as PlaybackController
        controller.executor.execute(StateTask(16, controller, state))
    }

    override fun accept(client: Any?, completion: Any?)
    {
        when (kind)
        {
            // Calls the remote service by hand: interface token, callback binder, then a presence
            // marker of 1 followed by the request parcelable. Flag 0 makes the transact
            // synchronous, readException rethrows any error the remote side reported, and the
            // finally recycles both parcels even when the call throws.
            5 -> {
                val source = completion as CompletionSource
                val callback = AuthResultCallback(source)
                val proxy = (client as AuthServiceClient).getService() as AuthServiceProxy
                val data = Parcel.obtain()
                data.writeInterfaceToken(proxy.descriptor)
                data.writeStrongBinder(callback)
                val request = delegate as AuthRequest
                data.writeInt(1)
                request.writeToParcel(data, 0)
                val reply = Parcel.obtain()
                try {
                    proxy.remote.transact(1, data, reply, 0)
                    reply.readException()
                } finally {
                    data.recycle()
                    reply.recycle()
                }
            }

            else -> {
                // Writes the token, the callback binder, the request held in delegate and fixed
                // metadata, in that order, then hands the parcel to the proxy with code 1. The
                // CompletionSource is completed later through CredentialCallback.
                val source = completion as CompletionSource
                val credentialClient = client as IdentityCredentialClient
                val callback = CredentialCallback(source, 1)
                val service = credentialClient.getService() as IdentityCredentialService
                val options = ComplianceOptions(-1, -1, 0, true)
                val metadata = ApiMetadata(options)
                val proxy = service as IdentityCredentialServiceProxy
                val data = Parcel.obtain()
                data.writeInterfaceToken("com.google.android.gms.identitycredentials.internal.IIdentityCredentialService")
                data.writeStrongBinder(callback)
                ParcelWriter.writeTypedObject(data, delegate as GetCredentialRequest)
                ParcelWriter.writeTypedObject(data, metadata)
                proxy.sendRequest(data, 1)
            }
        }
    }

    // The function runs synchronously on the caller's thread and only its result is wrapped, so an
    // exception from apply is thrown here rather than stored in the future.
    override fun apply(input: Any?): PendingResult
    {
        return FutureHelpers.immediateFuture((delegate as ValueFunction).apply(input))
    }

    override fun onSuccess(result: Any?)
    {
        // For kinds other than 13, success releases the latch, just as onCanceled and
        // onFailure(Exception) do. A thread waiting on it is therefore woken however the task
        // ends.
        when (kind)
        {
            13 -> {
                // nothing to do once the result arrives
            }
            else -> (delegate as CountDownLatch).countDown()
        }
    }

    override fun dispatchSize(width: Int, height: Int)
    {
        (delegate as PlaybackController).executor.execute(SizeTask(this, width, height, 1))
    }

    // Logs the failure and aborts the encoder session held in delegate.
    override fun onFailure(t: Throwable)
    {
        AppLogger.error("VideoEncoderSession", "VideoEncoder configuration failed.", t)
        (delegate as EncoderSession).abort()
    }

    override fun getAlgorithmName() : String {return (delegate as GcmCipher).blockCipher.algorithmName + "-GMAC"}

    // 16 bytes matches the 128-bit tag size that init passes to the cipher.
    override fun getMacSize() :Int {return 16}

    // Buffers associated data one byte at a time. When the 16th byte arrives, the block is xored
    // into the running hash, multiplied by H, and aadLength grows by 16. A partial block stays in
    // aadBlock until more bytes come.
    override fun update(b :Byte)
    {
        val cipher = delegate as GcmCipher
        cipher.checkStatus()
        val buffer = cipher.aadBlock
        val index = cipher.aadBlockPos
        buffer[index] = b
        cipher.aadBlockPos = index + 1

        if (cipher.aadBlockPos == 16)
        {
            val hash = cipher.aadHash
            ByteBlocks.xor(hash, buffer)
            cipher.multiplier.multiplyH(hash)
            cipher.aadBlockPos = 0
            cipher.aadLength += 16L
        }
    }

    override fun update(message :ByteArray, off :Int, len :Int) {(delegate as GcmCipher).processAadBytes(off, len, message)}

    // The tag is written starting at the output offset, and an
    // InvalidCipherTextException is rethrown as IllegalStateException.
    override fun doFinal(out :ByteArray, outOff: Int) :Int {return try { (delegate as GcmCipher).doFinal(out, outOff) }
        catch (x: InvalidCipherTextException) { throw IllegalStateException(x.toString()) }}

    // Resets the cipher held in delegate, passing true.
    override fun reset() {(delegate as GcmCipher).reset(true)}

    // A seek to position 0 also marks startReached. The position is stored on the controller at
    // once, before the queued SeekTask runs, so readers of positionMs see the new value
    // immediately.
    override fun seekTo(positionMs :Long, fromUser :Boolean)
    {
        if (positionMs == 0L) { (delegate as PlaybackController).startReached = true }

        val controller = delegate as PlaybackController
        controller.positionMs = positionMs
        controller.executor.execute(SeekTask(this, positionMs, fromUser, 0))
    }

    override fun setVolume(volume :Float)
    {
        (delegate as PlaybackController).executor.execute(VolumeTask(this, volume, 0))
    }

    // Releases the latch so a waiter does not stay blocked after cancellation.
    override fun onCanceled()
    {
        (delegate as CountDownLatch).countDown()
    }

    override fun get(): Any?
    {
        return when (kind)
        {
            // Any value left unspecified is replaced with a logged fallback: channel count -1
            // becomes 1, and the automatic sample-rate range becomes 44100Hz. Otherwise
            // selectSampleRate picks a rate using the range's upper bound.
            19 -> {
                val spec = delegate as AudioSpecification
                val audioSource = AudioSettingsResolver.resolveSource(spec)
                val sourceFormat = AudioSettingsResolver.resolveSourceFormat(spec)
                var channelCount = spec.channelCount
                if (channelCount == -1)
                {
                    AppLogger.debug("DefAudioResolver", "Using fallback AUDIO channel count: 1")
                    channelCount = 1
                }
                else
                {
                    AppLogger.debug("DefAudioResolver", "Using supplied AUDIO channel count: $channelCount")
                }
                val autoRange = AudioSpecification.AUTO_SAMPLE_RATE_RANGE
                val sampleRateRange = spec.sampleRateRange
                val sampleRate: Int
                if (autoRange == sampleRateRange)
                {
                    AppLogger.debug("DefAudioResolver", "Using fallback AUDIO sample rate: 44100Hz")
                    sampleRate = 44100
                }
                else
                {
                    sampleRate = AudioSettingsResolver.selectSampleRate(sampleRateRange, channelCount, sourceFormat,
                        sampleRateRange.upper as Int)
                    AppLogger.debug("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: " + sampleRate + "Hz")
                }
                // Every field is first set to -1 and then overwritten with the resolved value, so
                // build() sees all four settings assigned.
                val builder = AudioSettingsBuilder(12, false)
                builder.audioSource = -1
                builder.sampleRate = -1
                builder.channelCount = -1
                builder.audioFormat = -1
                builder.audioSource = audioSource
                builder.audioFormat = sourceFormat
                builder.channelCount = channelCount
                builder.sampleRate = sampleRate
                builder.build()
            }

            else -> {
                // Builds a new transport context factory on each call from the stored source's
                // context and two fresh ClockSource objects.
                val context = (delegate as ContextSource).context as Context
                val wallClock = ClockSource(28)
                val monotonicClock = ClockSource(27)
                TransportContextFactory(context, wallClock, monotonicClock)
            }
        }
    }

    // Unlike the other player calls, release runs directly on the caller's thread instead of going
    // through the executor.
    override fun release() {(delegate as PlaybackController).release()}

    @Suppress("UNCHECKED_CAST")
    override fun onResult(result: Any?)
    {
        val permissions = result as Map<String, Boolean>
        val names = permissions.keys.toTypedArray()
        val values = ArrayList(permissions.values)
        val grantResults = IntArray(values.size)
        for (i in 0 until values.size)
        {
            grantResults[i] = if (values[i]) 0 else -1
        }
        val manager = delegate as FragmentHostManager
        // Removes the oldest pending request even if delivery then fails, so each result uses up
        // exactly one queued request.
        val request = manager.launchedFragments.pollFirst() as LaunchedFragmentInfo?
        if (request == null)
        {
            Log.w("FragmentManager", "No permissions were requested for $this")
            return
        }
        val who = request.who
        val fragment = manager.fragmentStore.findFragmentByWho(who)
        if (fragment == null)
        {
            Log.w("FragmentManager", "Permission request result delivered for unknown Fragment $who")
            return
        }
        fragment.onRequestPermissionsResult(request.requestCode, names, grantResults)
    }

    override fun init(params :CipherParameters)
    {
        when (kind)
        {
            // Stores the private key so calculateAgreement can use it later.
            12-> {
                delegate = params as PrivateKey25519
                // fails if no services instance is registered
                org.bouncycastle.crypto.o_2.e.get() as org.bouncycastle.crypto.l_2
            }

            else ->
            {
                // Only IV-carrying parameters are accepted, and the inner parameters must be a
                // KeyParam or the cast below fails.
                if (params !is IvParams) throw IllegalArgumentException("GMAC requires ParametersWithIV")

                val iv = params.iv
                val keyParam = params.parameters as KeyParam
                // Initializing with true and no extra associated text means doFinal produces a
                // 128-bit tag over the data fed in through update.
                val aeadParams = AeadParams(keyParam, 128, iv, null)
                (delegate as GcmCipher).init(true, aeadParams)
            }
        }
    }

    // Delegates to the private key stored by init for kind 12, passing the output array and
    // integer through unchanged.
    override fun calculateAgreement(params :CipherParameters, message :ByteArray, trackingvalue :Int)
    {
        (delegate as PrivateKey25519).generateSecret(params as PublicKey25519, message, trackingvalue)
    }

    override fun iterator(splitter: TextSplitter, sequence: CharSequence): Iterator<*>
    {
        return SplittingIterator(this, splitter, sequence, 0)
    }

    // Only a true flag changes the selection; false leaves the state as it is.
    fun setSelected(position :Int, selected :Boolean)
    {
        val selection = delegate as SelectionState
        if (selected) selection.select(position)
    }

    // Splits buffered input into frames, each prefixed by a 4-byte big-endian length.
    fun parseFrames(data: ByteArray) :List<ByteArray>?
    {
        // Empty input returns at once and leaves the buffered bytes untouched.
        if (data.isEmpty()) return emptyList()

        val size = (delegate as ByteArray).size
        // If the buffered plus new bytes would exceed 32776, the buffer is dropped and null is
        // returned, so the caller loses all pending data.
        if (size + data.size > 32776)
        {
            delegate = ByteArray(0)
            return null
        }
        // combine the buffered bytes with the new bytes
        delegate = (delegate as ByteArray) + data
        val result = ArrayList<ByteArray>()

        var consumedIndex = 0
        // For example, the buffer 0,0,0,3,a,b,c,0,0 yields the frame a,b,c and keeps 0,0 for the
        // next call.
        while ((delegate as ByteArray).size - consumedIndex >= 4)
        {
            var frameLength = 0
            for (i in 0 until 4) {
                frameLength = (frameLength shl 8) or
                ((delegate as ByteArray)[consumedIndex + i].toInt() and 0xFF)
            }

            // A length outside 1 to 16384 clears the buffer and returns null. Frames already
            // parsed in this call are discarded too.
            if (1 > frameLength || frameLength >= 16385)
            {
                delegate = ByteArray(0)
                return null
            }

            val payloadStart = consumedIndex + 4
            val endIndex = payloadStart + frameLength

            // An incomplete payload stops the loop, and its header stays buffered so the frame can
            // finish on a later call.
            if (endIndex > (delegate as ByteArray).size) { break }

            val frame = (delegate as ByteArray).copyOfRange(payloadStart, endIndex)
            result.add(frame)
            consumedIndex = endIndex
        }

        // Only the unconsumed tail is kept, so a later call starts parsing at a frame header.
        if (consumedIndex > 0)
        {
            delegate = (delegate as ByteArray).copyOfRange(consumedIndex, (delegate as ByteArray).size)
        }

        return result
    }

    override fun dispatchEnded()
    {
        (delegate as PlaybackController).executor.execute(PlayerTask(this, 5))
    }

    // Shrinks the packed size by left+scaleX in width and top+scaleY in height, then moves the
    // origin by left and top. For example, a size of 100×50 with left 10, top 5, scaleX 10 and
    // scaleY 5 becomes 80×40 with a translation of (10, 5).
    fun translateBounds(left :Float, top :Float, scaleX :Float, scaleY :Float)
    {
        (delegate as DrawContext).run {
            val transform = transform()
            // The packed size holds width in the high 32 bits and height in the low 32, each as
            // raw float bits.
            val width = java.lang.Float.intBitsToFloat((packedSize() shr 32).toInt()) - (left + scaleX)
            val height = java.lang.Float.intBitsToFloat((packedSize() and 0xFFFFFFFF).toInt()) - (top + scaleY)
            val size = (java.lang.Float.floatToRawIntBits(width).toLong() shl 32) or
                    (java.lang.Float.floatToRawIntBits(height).toLong() and 0xFFFFFFFF)
            // Written as a negated >= so that a NaN width or height also fails the check, which
            // runs before the new size is stored.
            if (!(width >= 0f && height >= 0f)) {
                ArgumentChecks.fail("Width and height must be greater than or equal to zero")
            }
            setPackedSize(size)
            transform.translate(left, top)
        }
    }

    // Releases the latch on failure, just as a success or cancellation would.
    override fun onFailure(e: Exception)
    {
        (delegate as CountDownLatch).countDown()
    }

    fun notifyVisibilityChanged(view: View, virtualId: Int, isVisible: Boolean)
    {
        // The virtual-id overload of AutofillManager exists only from API 27, so older devices get
        // no notification.
        if (Build.VERSION.SDK_INT >= 27)
        {
            (delegate as AutofillManager).notifyViewVisibilityChanged(view, virtualId, isVisible)
        }
    }

    // Moves to the center, scales, then moves back, so the center point, unpacked from the high
    // and low 32 float bits of centerXY, stays fixed on screen.
    fun scaleAround(sx :Float, sy :Float, centerXY :Long) {
        (delegate as DrawContext).transform().run {
            translate(java.lang.Float.intBitsToFloat((centerXY shr 32).toInt()),
              java.lang.Float.intBitsToFloat((centerXY and 0xFFFFFFFF).toInt()))
            scale(sx, sy)
            translate(-java.lang.Float.intBitsToFloat((centerXY shr 32).toInt()),
              -java.lang.Float.intBitsToFloat((centerXY and 0xFFFFFFFF).toInt()))
        }
    }

    fun translate(dx :Float, dy :Float) {(delegate as DrawContext).transform().translate(dx, dy)}

    override fun getAgreementSize(): Int {return 32}

    // Holds both this object's monitor and the store's own lock. apply() commits the cleared
    // preferences in memory at once and writes them to disk asynchronously.
    @Synchronized
    fun clearStore()
    {
        val store = delegate as SignInStore
        val lock = store.lock
        lock.lock()
        try {
            store.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    fun ensureComplete()
    {
        // Each open scope is one deque entry, so a non-empty deque means a data item was started
        // but not finished.
        val scopes = delegate as ArrayDeque<Long>
        if (!scopes.isEmpty())
        {
            val msg = "data item not completed, stackSize: " + scopes.size + " scope: " + peekScope()
            throw IOException(msg)
        }
    }

    // Fails only when a string scope (-1 or -2) is open instead of the expected one.
    @Throws(IOException::class)
    fun expectScope(expectedScope :Long) {
        // A different non-string scope, or 0 from an empty deque, returns without error.
        val actualScope = peekScope()
        if (actualScope != expectedScope)
        {
            if (actualScope != -1L && actualScope != -2L) return
            val msg = "expected non-string scope or scope " +
                    "$expectedScope but found $actualScope"
            throw IOException(msg)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun peekScope(): Long
    {
        val scopes = delegate as ArrayDeque<Long>
        if (scopes.isEmpty()) return 0L
        return scopes.peek()
    }
}
