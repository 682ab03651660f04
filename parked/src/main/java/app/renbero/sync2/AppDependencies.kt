/*
 * Acts as one object with a kind tag and six untyped slots, where each constructor fills the slots
 * for one role and only the methods for that role read them back through casts. Roles include
 * streaming and checking encrypted attachment chunks into a vault, checking device certificates
 * and revocations, counting native reader leases and posting a close once idle, holding request
 * parts, mapping drawable ids to tint lists, choosing a metering preview size and session,
 * tracking items under a lock, and selecting media periods. The two builders check which required
 * slots are still null before building their result. Calling a method on an instance built for
 * another role fails on the first cast or null slot.
 */
package app.renbero.sync2

import A.J0_2
import A.K0_2
import A.M0_2
import A.O0_2
import A.U0_2
import A.w0_2
import P5.W5_2
import P5.u6_2
import Q2.e0_2
import Z5.l0_2
import Z5.q0_2
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.util.Size
import android.view.Surface
import app.renbero.RenbeRoApp
import app.renbero.account.AttachmentNetwork
import app.renbero.account.AttachmentSyncStatus
import app.renbero.crypto.Ed25519Keys
import app.renbero.crypto.IdentityKeys
import app.renbero.shared.trust.DeviceAuthorization
import app.renbero.trust.DeviceCredentialStoreHealth
import certs.IdentitySigner
import certs.SignedCertificate
import dallavex.CirclePublicKey
import codec.CertificateCodec
import executor.SerialExecutor
import filetransfer.FileId
import app.account.crypto.AccountCrypto
import l.C0_2
import l.k0_2
import peer.PeerHandle
import prefs.SecurePreferences
import revocation.RevocationStore
import store.TrustStore
import app.renbero.sync.AttachmentDownloadOutcome
import app.renbero.sync.AttachmentSyncPolicy
import sync.HexUtils
import sync.KeyDerivation
import app.renbero.sync.KeyHolder
import app.renbero.sync.RemoteClient
import transfer.ChunkAlreadyStored
import app.renbero.transfer.FileVault
import app.renbero.transfer.StoredChunkResult
import app.vault.wire.AttachmentManifest
import app.core.wrapper.TaggedWrapper
import java.security.MessageDigest
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Every constructor sets kind, but only toString reads it, and only kind 12 gets a custom format.
 */
class AppDependencies : c5.b_2 {

    @JvmField
    val kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null
    @JvmField
    var tertiary: Any? = null
    @JvmField
    var extra: Any? = null
    @JvmField
    var fallback: Any? = null
    @JvmField
    var state: Any? = null

    /**
     * Leaves all slots null so a caller can fill them one by one. The builders then report every
     * slot that is still missing, and putMetadata needs state to hold a HashMap first.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Fills every slot as given. get() expects primary to be M5.b_2, extra to be Y2.f_2 and the
     * other four to be r6.a_2 providers.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, extra: Any?, fallback: Any?, state: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
        this.extra = extra
        this.fallback = fallback
        this.state = state
    }

    /**
     * Slot layout read by syncAttachmentChunks. Account id, transport, key holder, vault wrapper,
     * policy and network go to primary through state in that order.
     */
    constructor(
        accountId: String,
        transport: RemoteClient,
        keys: KeyHolder?,
        vault: TaggedWrapper?,
        policy: AttachmentSyncPolicy?,
        network: AttachmentNetwork?,
    ) {
        this.kind = 13
        this.primary = accountId
        this.secondary = transport
        this.tertiary = keys
        this.extra = vault
        this.fallback = policy
        this.state = network
    }

    /**
     * primary becomes a read-only view of the set, or an empty set when it is null. secondary
     * becomes a separate read-only copy of the same elements. tagViews is always the empty map, so
     * the loop over its values finds nothing.
     */
    constructor(set: Set<*>?, tertiary: String?, extra: String?) {
        this.kind = 18
        val previousHead = S5.a_2.c
        val delegateViewsCopy: Set<*> = if (set == null) Collections.EMPTY_SET else Collections.unmodifiableSet(set)
        this.primary = delegateViewsCopy
        val tagViews: Map<*, *> = Collections.EMPTY_MAP
        this.tertiary = tertiary
        this.extra = extra
        this.fallback = previousHead
        val sharedElements = HashSet<Any?>(delegateViewsCopy)
        val iterator = tagViews.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!.javaClass
            throw ClassCastException()
        }
        this.secondary = Collections.unmodifiableSet(sharedElements)
    }

    /**
     * extra counts open reader leases. fallback must be set to true elsewhere before closeWhenIdle
     * proceeds. state makes sure the close is posted at most once.
     */
    constructor(salt: SerialExecutor?, keyEncryptionKey: C4.h_2?, wrappedKek: PeerHandle?) {
        this.kind = 1
        this.primary = salt
        this.secondary = keyEncryptionKey
        this.tertiary = wrappedKek
        this.extra = AtomicInteger(0)
        this.fallback = AtomicBoolean(false)
        this.state = AtomicBoolean(false)
    }

    /**
     * buildRequest and toString read these slots. tags may be null here, but both readers cast
     * fallback to a non-null map.
     */
    constructor(url: j7.k_2, method: String, headers: j7.j_2?, body: u6_2?, tags: Map<*, *>?) {
        this.kind = 12
        this.primary = url
        this.secondary = method
        this.tertiary = headers
        this.extra = body
        this.fallback = tags
    }

    /**
     * secondary is the lock object that guards the three LinkedHashSets. snapshotAll reads
     * tertiary and fallback under it.
     */
    constructor(owner: D.m_2?) {
        this.kind = 16
        this.secondary = Any()
        this.tertiary = LinkedHashSet<Any?>()
        this.extra = LinkedHashSet<Any?>()
        this.fallback = LinkedHashSet<Any?>()
        this.state = app.renbero.sync2.D_2(this)
        this.primary = owner
    }

    constructor() {
        this.kind = 14
        // Drawable resource groups looked up by resolveTint.
        this.primary = intArrayOf(2131230796, 2131230794, 2131230720)
        this.secondary = intArrayOf(2131230744, 2131230779, 2131230751, 2131230746, 2131230747, 2131230750, 2131230749)
        this.tertiary = intArrayOf(2131230793, 2131230795, 2131230737, 2131230789, 2131230790, 2131230791, 2131230792)
        this.extra = intArrayOf(2131230769, 2131230735, 2131230768)
        this.fallback = intArrayOf(2131230787, 2131230797)
        this.state = intArrayOf(2131230723, 2131230729, 2131230724, 2131230730)
    }

    /**
     * Picks the preview size, stores it in extra, then builds the session. createPreviewSession
     * reads extra and tertiary, so it must run last.
     */
    constructor(direction: s.j_2, resolutionSelector: app.renbero.sync2.K_2, captureSession: r.j_2?) {
        this.kind = 0
        val sizeQuirk = v.f_2()
        var size: Size? = null
        this.state = null
        this.tertiary = app.renbero.sync2.N_2()
        this.fallback = captureSession

        // A null list is logged, and a 0x0 size is used instead.
        var array = direction.b().c(34)
        val selectedSize: Size
        if (array != null) {
            // On this one brand and model, and only when sizeQuirk.a is non-null, the list keeps
            // only sizes that v.f_2.c ranks at or above v.f_2.b.
            if (sizeQuirk.a != null &&
                "Huawei".equals(Build.BRAND, ignoreCase = true) &&
                "mha-l29".equals(Build.MODEL, ignoreCase = true)
            ) {
                val filtered = ArrayList<Size>()
                for (candidate in array) {
                    if (v.f_2.c.compare(candidate, v.f_2.b) >= 0) {
                        filtered.add(candidate)
                    }
                }
                array = filtered.toTypedArray()
            }
            val sortedSizes = Arrays.asList(*array)
            // The selection loop below depends on the order this comparator produces.
            // sortedSizes[0] is the first element after the sort.
            Collections.sort(sortedSizes, w0_2(24))
            val selectorConfig = resolutionSelector.e()
            // Capped at 307200. For example, a 1920x1080 target has area 2073600, so 307200 is
            // used, and a 640x480 entry then matches exactly.
            val targetArea = Math.min(
                selectorConfig.width.toLong() * selectorConfig.height.toLong(),
                307200L,
            )
            // Exact area match first, then the largest smaller size before the first larger one, else the smallest size.
            var selected: Size? = null
            // Example with target 307200 and sizes 320x240 and 800x600: 76800 is remembered, and
            // then 480000 is larger, so 320x240 is chosen. If the first size is already larger,
            // nothing is remembered and sortedSizes[0] is used. If no size reaches the target, the
            // loop ends with selected still null, so sortedSizes[0] is used as well.
            for (candidate in sortedSizes) {
                val area = candidate.width.toLong() * candidate.height.toLong()
                if (area == targetArea) {
                    selected = candidate
                    break
                }
                if (area > targetArea) {
                    if (size != null) {
                        selected = size
                    }
                    break
                }
                size = candidate
            }
            selectedSize = selected ?: sortedSizes[0]
        } else {
            Q5.o_2.b("MeteringRepeating", "Can not get output size list.")
            selectedSize = Size(0, 0)
        }

        this.extra = selectedSize
        Q5.o_2.a("MeteringRepeating", "MeteringSession SurfaceTexture size: $selectedSize")
        this.secondary = createPreviewSession()
    }

    /**
     * Opens two encrypted preference stores. secondary is the certificate store read by
     * authorizeDevice. fallback is the revocation store read by isDeviceRecognized and
     * listRevocations.
     */
    constructor(app: RenbeRoApp, identityKeys: IdentityKeys) {
        this.kind = 6
        this.primary = identityKeys
        val secureEncryptedPreferencesFactory = SecurePreferences
        val applicationContext = app.applicationContext
        val secureBlobStore = secureEncryptedPreferencesFactory.open(applicationContext, "renbero_device_trust_secure")
        val keyValueStore = TrustStore(secureBlobStore)
        this.secondary = keyValueStore
        val signer = IdentitySigner(identityKeys)
        val tagViews = C.e_2(signer, 14)
        this.tertiary = tagViews
        this.extra = TrustStore(tagViews, keyValueStore)
        val context = app.applicationContext
        val keyValueProvider = secureEncryptedPreferencesFactory.open(context, "renbero_remote_device_revocations_secure")
        this.fallback = RevocationStore(keyValueProvider)
        this.state = LinkedHashSet<Any?>()
    }

    constructor(taskRunner: m7.d_2) {
        this.kind = 15
        this.primary = taskRunner
        this.state = q7.h_2.a
    }

    /**
     * updateSelectedPeriods later replaces tertiary with the map it builds. writeIfPresent reads
     * that map as a q0_2.
     */
    constructor(state: Q2.c0_2?) {
        this.kind = 8
        this.primary = state
        this.secondary = l0_2.y
        this.tertiary = q0_2.B
    }

    /**
     * Throws IllegalStateException when state is null. Any value other than a HashMap fails the
     * cast.
     */
    fun putMetadata(key: String, value: String) {
        val autoMetadata = this.state as HashMap<String, String>? ?: throw IllegalStateException("Property \"autoMetadata\" has not been set")
        autoMetadata[key] = value
    }

    /**
     * A null wrappedType writes nothing. When wrappingKey.b(wrappedType.a) returns anything but
     * -1, the given wrappingKey is written. Otherwise the entry already held in tertiary for that
     * key is written, and nothing is written if there is none.
     */
    fun writeIfPresent(bitSet: G9.b_2, wrappedType: f3.A_2?, wrappingKey: e0_2) {
        if (wrappedType == null) {
            return
        }
        if (wrappingKey.b(wrappedType.a) != -1) {
            bitSet.B(wrappedType, wrappingKey)
            return
        }
        val wrappedKey = (this.tertiary as q0_2).get(wrappedType) as e0_2?
        if (wrappedKey != null) {
            bitSet.B(wrappedType, wrappedKey)
        }
    }

    /**
     * Gathers the names of every null required slot, so all of them appear in one message. For
     * example, null primary and extra give "Missing required properties: mimeType bitrate".
     * secondary is not in that check.
     */
    fun buildAudioEncoderConfig(): W.b_2 {
        var missingFields = ""
        if (this.primary as String? == null) {
            missingFields = "$missingFields mimeType"
        }
        if (this.tertiary as U0_2? == null) {
            missingFields = "$missingFields inputTimebase"
        }
        if (this.extra as Int? == null) {
            missingFields = "$missingFields bitrate"
        }
        if (this.fallback as Int? == null) {
            missingFields = "$missingFields sampleRate"
        }
        if (this.state as Int? == null) {
            missingFields = "$missingFields channelCount"
        }
        if (missingFields.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missingFields")
        }
        val audioEncoderConfig = W.b_2(
            primary as String,
            secondary as Int,
            tertiary as U0_2,
            extra as Int,
            fallback as Int,
            state as Int
        )
        // The config is built first, and this AAC check then rejects it when secondary is -1.
        if (Objects.equals((primary as String), "audio/mp4a-latm") && secondary as Int == -1) {
            throw IllegalArgumentException("Encoder mime set to AAC, but no AAC profile was provided.")
        }
        return audioEncoderConfig
    }

    /**
     * secondary is passed as a nullable Int, so it is the only slot that may stay null. The other
     * five are listed in the message when missing.
     */
    fun buildEventPayload(): a5.a_2 {
        var missingFields = ""
        if(primary as String? == null) {
            missingFields += " transportName"
        }
        if(tertiary as a5.d_2? == null) {
            missingFields += " encodedPayload"
        }
        if(extra as Long? == null) {
            missingFields += " eventMillis"
        }
        if(fallback as Long? == null) {
            missingFields += " uptimeMillis"
        }
        if(state as HashMap<String, String>? == null) {
            missingFields += " autoMetadata"
        }
        if(missingFields.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missingFields")
        }
        return a5.a_2(
            primary as String, secondary as Int?, tertiary as a5.d_2, extra as Long, fallback as Long, state as HashMap<String, String>
        )

    }

    /**
     * Wraps a new SurfaceTexture, sized to extra, in a Surface, and stores it in primary.
     * k3.c_2(surface, surfaceTexture) is registered against immediateSurface.e through E.j_2.
     */
    fun createPreviewSession(): O0_2 {
        val surfaceTexture = SurfaceTexture(0)
        val previewSize = extra as Size
        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val surface = Surface(surfaceTexture)
        val sessionBuilder = J0_2.d(tertiary as app.renbero.sync2.N_2, previewSize)
        val sessionConfigBuilder = sessionBuilder.b
        sessionConfigBuilder.c = 1

        val immediateSurface: A.Y_2 = A.k0_2(surface)
        this.primary = immediateSurface
        E.j_2.a(E.j_2.f(immediateSurface.e), k3.c_2(surface, surfaceTexture), O5.S_2.a())
        sessionBuilder.b(this.primary as A.k0_2, y.t_2.d, -1)

        // If a listener from an earlier call exists, b() is called on it before a new one replaces
        // it. Only the newest listener ends up set on the builder.
        val deferrableSurface = state as K0_2?
        deferrableSurface?.b()

        val closeableListener = K0_2(M0_2(this, 2))
        this.state = closeableListener
        sessionBuilder.f = closeableListener

        return sessionBuilder.c()
    }

    /**
     * Calls get() on each provider slot on every call, then passes the six results and Z3.c_2(28)
     * to f5.g.
     */
    override fun get(): Any {
        val eglCorePool = (primary as M5.b_2).c as Context
        val eglSurfaceFactory = (secondary as r6.a_2).get() as b5.e_2
        val mainLooper = (tertiary as r6.a_2).get() as g5.c_2
        val ioLooper = (extra as Y2.f_2).get() as f5.d_2
        val shutdownExecutor = (fallback as r6.a_2).get() as Executor
        val shutdownLooper = (state as r6.a_2).get() as h5.c_2
        val defaultDispatcher = Z3.c_2(28)
        return f5.g(eglCorePool, eglSurfaceFactory, mainLooper, ioLooper, shutdownExecutor, shutdownLooper, defaultDispatcher)
    }

    /**
     * Checks the policy and network first, then checks the manifest numbers. If the vault already
     * holds every chunk, it returns at once. Otherwise it derives the key, unwraps the file key,
     * opens a writer, and streams the encrypted blob in ranges while storing each complete chunk.
     * The result reports a status, the bytes read so far and the count of chunks stored.
     */
    suspend fun syncAttachmentChunks(manifest: AttachmentManifest): AttachmentDownloadOutcome {
        val settings = this.fallback as AttachmentSyncPolicy
        if (!settings.enabled) {
            return createSyncResult(
                AttachmentSyncStatus.DISABLED,
                manifest,
                0,
                0,
                "Синхронизация файлов и медиа выключена.",
            )
        }

        if (!settings.allows(this.state as AttachmentNetwork)) {
            return createSyncResult(
                AttachmentSyncStatus.WAITING_FOR_WIFI,
                manifest,
                0,
                0,
                "Файлы загрузятся по Wi-Fi. Через мобильный интернет — только если вы это разрешите.",
            )
        }

        val hexFileId = manifest.blobId
        val fileSize = manifest.plainSize
        // Example: plainSize 1000000 with chunkSize 262144 needs chunkCount
        // (1000000+262143)/262144 = 4 and encryptedSize 1000000 + 4*16 = 1000064. Any other values
        // are rejected before network or key work starts.
        if (fileSize < 1L) return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, 0, 0, REJECT_MSG)
        val encryptedChunkSize = manifest.chunkSize
        if (encryptedChunkSize < 1) return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, 0, 0, REJECT_MSG)
        val fullChunks = manifest.chunkCount
        if (fullChunks < 1) return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, 0, 0, REJECT_MSG)

        // Ceiling division, so a final partial chunk counts as one chunk.
        val expectedFullChunks = (fileSize + encryptedChunkSize.toLong() - 1L) / encryptedChunkSize.toLong()
        if (expectedFullChunks != fullChunks.toLong()) return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, 0, 0, REJECT_MSG)
        // Each stored chunk carries a 16-byte tag.
        val expectedEncryptedBytes = fileSize + fullChunks.toLong() * 16
        if (manifest.encryptedSize != expectedEncryptedBytes) return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, 0, 0, REJECT_MSG)

        val vaultWrapper = this.extra as TaggedWrapper
        // Only a 16-byte id is wrapped as a FileId. Any other length skips the already-stored
        // shortcut and goes on to download.
        val fileIdBytes = if (manifest.fileId.size == 16) manifest.fileId else null
        val fileId = fileIdBytes?.let(::FileId)
        // When every chunk is already stored, SYNCED is reported with encryptedSize bytes and 0
        // chunks, without any network call.
        if (fileId != null && (vaultWrapper.vault as FileVault).storedChunks(fileId).size == fullChunks) {
            return createSyncResult(
                AttachmentSyncStatus.SYNCED,
                manifest,
                manifest.encryptedSize,
                0,
                "Файл получен и сохранён в зашифрованном виде.",
            )
        }

        // A null derived key stops the sync with PASSWORD_NEEDED before any decryption.
        val kek = KeyDerivation.deriveKey((this.tertiary as KeyHolder).accountSecret, manifest.keyId) ?: return createSyncResult(
            AttachmentSyncStatus.PASSWORD_NEEDED,
            manifest,
            0,
            0,
            "Подтвердите пароль аккаунта, чтобы продолжить синхронизацию.",
        )

        val accountId = this.primary as String
        // runCatching turns any thrown exception into null. The unwrapped key must then be exactly
        // 32 bytes, or the sync is REJECTED.
        val fileKeyResult = runCatching {
            AccountCrypto.decryptEvent(
                kek,
                manifest.wrappedKey,
                accountId,
                4,
                manifest.keyId,
                HexUtils.toHex(hexFileId),
            )
        }
        val fileKey = fileKeyResult.getOrNull().takeIf { it?.size == 32 }
            ?: return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, 0, 0, REJECT_MSG)

        // The file key is wiped right after the writer has been opened.
        val receiver = try {
            vaultWrapper.openWriter(manifest, fileKey)
        } finally {
            // The finally block zeroes the key whether openWriter returns a writer, returns null
            // or throws. A null writer gives FAILED, and a thrown exception propagates.
            fileKey.fill(0)
        } ?: return createSyncResult(
            AttachmentSyncStatus.FAILED,
            manifest,
            0,
            0,
            "Не удалось сохранить файл на этом устройстве.",
        )

        val hexStorageId = HexUtils.toHex(hexFileId)
        val manifestHash = HexUtils.toHex(manifest.sha256)
        val digest = MessageDigest.getInstance("SHA-256")
        // pendingBytes holds received bytes that do not yet form a whole chunk. offset counts
        // bytes received, and chunkIndex counts chunks stored.
        var pendingBytes = ByteArray(0)
        var offset = 0L
        var chunkIndex = 0

        while (offset < manifest.encryptedSize) {
            // Asks for at most 262144 bytes. With encryptedSize 1000064, the offsets are 0,
            // 262144, 524288 and 786432, and the last request asks for 213632 bytes.
            val size = Math.min(262144L, manifest.encryptedSize - offset).toInt()
            val readWindow = (this.secondary as RemoteClient).fetchRange(hexStorageId, offset, size)
            // Each response must echo the blob id, the requested offset and the manifest hash.
            // Otherwise receiver.r() is called, and REJECTED reports the progress made so far.
            if (readWindow.blobId != hexStorageId || readWindow.offset != offset || readWindow.sha256 != manifestHash) {
                receiver.r()
                return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, offset, chunkIndex, REJECT_MSG)
            }

            val data = readWindow.data
            // An empty response is refused, so the loop cannot stall. A shorter response is
            // allowed, and offset moves by the bytes actually received.
            if (data.isEmpty() || data.size > size) {
                receiver.r()
                return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, offset, chunkIndex, REJECT_MSG)
            }
            // The digest covers the encrypted stream exactly as received, in order.
            digest.update(data)
            pendingBytes = pendingBytes + data
            offset += data.size.toLong()

            // Store every chunk that is complete in the buffered bytes.
            while (chunkIndex < manifest.chunkCount) {
                val plaintextChunkSize = manifest.chunkSize
                // These throw IllegalArgumentException out of the suspend function instead of
                // returning an outcome.
                if (plaintextChunkSize < 1) {
                    throw IllegalArgumentException("invalid chunk size")
                }
                if (chunkIndex < 0) {
                    throw IllegalArgumentException("invalid chunk index")
                }
                val chunkSizeLong = plaintextChunkSize.toLong()
                val chunkStart = chunkIndex * chunkSizeLong
                val plainSize = manifest.plainSize
                if (chunkStart >= plainSize) {
                    throw IllegalArgumentException("chunk index out of range")
                }
                val encryptedSize = Math.min(chunkSizeLong, plainSize - chunkStart).toInt() + 16
                if (pendingBytes.size < encryptedSize) {
                    break
                }
                val encryptedBytes = pendingBytes.copyOfRange(0, encryptedSize)
                // The chunk is stored with the vault, chunk count, key, file id and context held
                // by the writer, not those of this object.
                val writerVault = receiver.d as TaggedWrapper
                val writerChunkCount = (receiver.y as AttachmentManifest).chunkCount
                val writerKey = receiver.q as ByteArray
                val writerFileId = receiver.x as FileId
                val writerContext = receiver.c as ByteArray
                val chunkResult = (writerVault.vault as FileVault).storeChunk(
                    writerKey,
                    writerFileId,
                    chunkIndex,
                    writerChunkCount,
                    writerContext,
                    encryptedBytes,
                )
                // Both a newly stored chunk and one already present count as success. Any other
                // result abandons the writer and rejects.
                if (chunkResult !is StoredChunkResult && chunkResult != ChunkAlreadyStored) {
                    receiver.r()
                    return createSyncResult(AttachmentSyncStatus.REJECTED, manifest, offset, chunkIndex, REJECT_MSG)
                }
                // Drops the bytes just stored and keeps the rest for the next chunk.
                pendingBytes = pendingBytes.copyOfRange(encryptedSize, pendingBytes.size)
                chunkIndex++
            }

            // A last-range flag ends reading even if offset is short. The final check below then
            // rejects.
            if (readWindow.isLast) break
        }

        val computedHash = HexUtils.toHex(digest.digest())
        // SYNCED needs all four conditions: every byte read, every chunk stored, no leftover
        // bytes, and a hash matching the manifest. Anything else calls receiver.r() and rejects.
        return if (
            offset == manifest.encryptedSize &&
            chunkIndex == manifest.chunkCount &&
            pendingBytes.isEmpty() &&
            computedHash == manifestHash
        ) {
            createSyncResult(
                AttachmentSyncStatus.SYNCED,
                manifest,
                offset,
                chunkIndex,
                "Файл получен и сохранён в зашифрованном виде.",
            )
        } else {
            receiver.r()
            createSyncResult(AttachmentSyncStatus.REJECTED, manifest, offset, chunkIndex, REJECT_MSG)
        }
    }

    /**
     * Walks the snapshotAll order and stops at until, which is matched by identity and left
     * untouched. If until is absent, every item is handled. For each earlier item, its pending
     * closeables are closed under its lock and the list is set to null so they are not closed
     * twice, then u.o() is called outside the lock.
     */
    fun releaseUntil(until: app.renbero.sync2.W_2) {
        val snapshot = snapshotAll()
        for (trackable in snapshot) {
            val current = trackable as app.renbero.sync2.W_2
            if (current === until) break
            synchronized(current.a) {
                val pendingCloses = current.k
                if (pendingCloses != null) {
                    for (closeable in pendingCloses as List<A.Y_2>) {
                        closeable.b()
                    }
                    current.k = null
                }
            }
            current.u.o()
        }
    }

    /**
     * Returns a copy made under the lock, so callers can iterate while other threads change the
     * set.
     */
    fun snapshotPrimary(): ArrayList<Any?> {
        synchronized(secondary!!) {
            return ArrayList(tertiary as LinkedHashSet<Any?>)
        }
    }

    /**
     * JVM monitors are reentrant, so taking the lock on secondary again inside snapshotPrimary and
     * the inner block does not deadlock. Items from tertiary come first, then those from fallback.
     * The extra set is not included.
     */
    fun snapshotAll(): ArrayList<Any?> {
        synchronized(secondary!!) {
            val result = ArrayList<Any?>()
            result.addAll(snapshotPrimary())
            val legacy: List<Any?>
            synchronized(secondary!!) {
                legacy = ArrayList(fallback as LinkedHashSet<Any?>)
            }
            result.addAll(legacy)
            return result
        }
    }

    /**
     * Specific ids are checked first, then membership in the secondary, fallback and state arrays.
     * Any id not recognized returns null.
     */
    fun resolveTint(context: Context, drawableResId: Int): ColorStateList? {
        if (drawableResId == 2131230740) {
            return W5_2.a(context, 2131099669)
        }
        if (drawableResId == 2131230786) {
            return W5_2.a(context, 2131099672)
        }
        if (drawableResId == 2131230785) {
            // Builds three entries. The first and last colors come from the attribute's color list
            // when it is stateful, and otherwise from single attribute lookups. The middle color
            // always comes from the second attribute.
            val states = arrayOfNulls<IntArray>(3)
            val colors = IntArray(3)
            val controlColors = C0_2.d(context, 2130968677)
            if (controlColors != null && controlColors.isStateful) {
                states[0] = C0_2.b
                colors[0] = controlColors.getColorForState(states[0], 0)
                states[1] = C0_2.e
                colors[1] = C0_2.c(context, 2130968670)
                states[2] = C0_2.f
                colors[2] = controlColors.defaultColor
            } else {
                states[0] = C0_2.b
                colors[0] = C0_2.b(context, 2130968677)
                states[1] = C0_2.e
                colors[1] = C0_2.c(context, 2130968670)
                states[2] = C0_2.f
                colors[2] = C0_2.c(context, 2130968677)
            }
            return ColorStateList(states, colors)
        }
        if (drawableResId == 2131230728) {
            return buildTintList(context, C0_2.c(context, 2130968669))
        }
        if (drawableResId == 2131230722) {
            return buildTintList(context, 0)
        }
        if (drawableResId == 2131230727) {
            return buildTintList(context, C0_2.c(context, 2130968667))
        }
        // These two ids skip the group checks and fall through to the final return.
        if (drawableResId != 2131230781 && drawableResId != 2131230782) {
            if (containsId(drawableResId, secondary as IntArray)) {
                return C0_2.d(context, 2130968672)
            }
            if (containsId(drawableResId, fallback as IntArray)) {
                return W5_2.a(context, 2131099668)
            }
            if (containsId(drawableResId, state as IntArray)) {
                return W5_2.a(context, 2131099667)
            }
            if (drawableResId == 2131230778) {
                return W5_2.a(context, 2131099670)
            }
            return null
        }
        return W5_2.a(context, 2131099671)
    }

    /**
     * Only when the store reports HEALTHY is the answer whether the root id and serial key is in
     * the revocations map. Any other health returns true.
     */
    fun isDeviceRecognized(rootIdentityId: ByteArray, serial: CirclePublicKey): Boolean {
        val revocationStore = fallback as RevocationStore
        val health: DeviceCredentialStoreHealth
        synchronized(revocationStore) {
            health = revocationStore.health as DeviceCredentialStoreHealth
        }
        if (health == DeviceCredentialStoreHealth.HEALTHY) {
            val recognized: Boolean
            synchronized(revocationStore) {
                recognized = (revocationStore.revocations as LinkedHashMap<*, *>).containsKey(RevocationStore.keyOf(rootIdentityId, serial))
            }
            return recognized
        }
        return true
    }

    /**
     * The tags are copied into a new LinkedHashMap, so changing the builder's map leaves this
     * object's map alone. Headers come from tertiary.f().
     */
    fun buildRequest(): A.i {
        val builder = A.i()
        builder.c = LinkedHashMap<Any, Any>()
        builder.d = this.primary as j7.k_2
        builder.q = this.secondary as String
        builder.y = this.extra as u6_2?
        val tags = this.fallback as Map<out Class<*>, Any>
        builder.c = if (tags.isEmpty()) LinkedHashMap() else tags.toMutableMap()
        val tertiary = this.tertiary as j7.j_2
        builder.x = tertiary.f()
        return builder
    }

    /**
     * Each call must pair with an earlier increment of extra. Going below zero throws, and the
     * counter stays negative. Reaching zero tries closeWhenIdle.
     */
    fun releaseReaderLease() {
        val nativeCallbacks = extra as AtomicInteger
        val remainingReaders = nativeCallbacks.decrementAndGet()
        if (remainingReaders < 0) {
            throw IllegalStateException("unbalanced native peer reader lease")
        }
        if (remainingReaders == 0) {
            closeWhenIdle()
        }
    }

    /**
     * Returns a list copy made under the store lock, in the map's insertion order.
     */
    fun listRevocations(): List<Any?> {
        val revocationStore = fallback as RevocationStore
        synchronized(revocationStore) {
            return (revocationStore.revocations as LinkedHashMap<*, *>).values.toList()
        }
    }

    /**
     * Kind 12 prints, for example, "Request{method=GET, url=u, headers=[a:1, b:2]}". Headers are
     * left out when empty, and tags are added only when non-empty. Every other kind uses
     * Object.toString.
     */
    override fun toString(): String {
        return when(kind) {
            12 -> {
                val call = primary as j7.k_2
                val method = secondary as String
                val headers = tertiary as j7.j_2

                val builder = StringBuilder("Request{method=")
                builder.append(method)
                builder.append(", url=")
                builder.append(call)

                if (headers.size != 0) {
                    builder.append(", headers=[")
                    var i = 0
                    for (header in headers) {
                        val (key, value) = header
                        if (i > 0) {
                            builder.append(", ")
                        }
                        builder.append(key)
                        builder.append(':')
                        builder.append(value)
                        i++
                    }
                    builder.append(']')
                }
                val tags = fallback as Map<out Class<*>, Any>
                if (tags.isNotEmpty()) {
                    builder.append(", tags=")
                    builder.append(tags)
                }
                builder.append('}')
                builder.toString()
            }
            else -> {
                super.toString()
            }
        }

    }

    /**
     * Goes ahead only when fallback is true and no reader lease is open. The compareAndSet lets
     * exactly one of several concurrent callers post C4.h_2(this, 1) to the serial executor.
     */
    fun closeWhenIdle() {
        if (!(fallback as AtomicBoolean).get() || (extra as AtomicInteger).get() != 0 ||
            !(state as AtomicBoolean).compareAndSet(false, true)
        ) {
            return
        }

        val h = C4.h_2(this, 1)
        (primary as SerialExecutor).post(h)

    }

    /**
     * Rebuilds the period map from scratch. With an empty list, fallback, state and extra are
     * written, and duplicates are skipped by Objects.equals. Otherwise every list entry is
     * written, plus extra if it is not in the list. tertiary is then replaced by the built map.
     */
    fun updateSelectedPeriods(tracks: e0_2) {
        val formatBitSet = G9.b_2(4, 10)
        if ((secondary as Z5.N_2).isEmpty()) {
            this.writeIfPresent(formatBitSet, fallback as f3.A_2?, tracks)
            if (!Objects.equals(state as f3.A_2?, fallback as f3.A_2?)) {
                this.writeIfPresent(formatBitSet, state as f3.A_2?, tracks)
            }
            if (!Objects.equals(extra as f3.A_2?, fallback as f3.A_2?) && !Objects.equals(extra as f3.A_2?, state as f3.A_2?)) {
                this.writeIfPresent(formatBitSet, extra as f3.A_2?, tracks)
            }
        } else {
            for (i in 0 until (secondary as Z5.N_2).size) {
                this.writeIfPresent(formatBitSet, (secondary as Z5.N_2)[i] as f3.A_2, tracks)
            }
            if (!(secondary as Z5.N_2).contains(extra as f3.A_2?)) {
                writeIfPresent(formatBitSet, extra as f3.A_2?, tracks)
            }
        }
        this.tertiary = formatBitSet.h(true)
    }

    /**
     * Order of checks: key length 32, SHA-256 of the key equal to keyHash, and an Ed25519
     * signature over the unsigned encoding, failing any gives BAD_SIGNATURE. Then revocation, then
     * the time window. So a revoked, expired certificate reports REVOKED.
     */
    fun authorizeDevice(signed: SignedCertificate, checkedAtMillis: Long): DeviceAuthorization {
        val certificate = signed.certificate
        val signature = signed.publicKey

        if (signature.size != 32 || !Arrays.equals(MessageDigest.getInstance("SHA-256").digest(signature), certificate.keyHash) ||
            !Ed25519Keys.verify(signature, CertificateCodec.encode(certificate, false), certificate.signature)
        ) {
            return DeviceAuthorization.BAD_SIGNATURE
        }
        if ((secondary as TrustStore).isRevoked(certificate.serial)) {
            return DeviceAuthorization.REVOKED
        }
        // The window is half-open. With validFrom 1000 and validUntil 2000, a time of 999 is
        // NOT_YET_VALID, 1000 is allowed, and 2000 is EXPIRED.
        if (checkedAtMillis < certificate.validFrom) {
            return DeviceAuthorization.NOT_YET_VALID
        }
        if (checkedAtMillis >= certificate.validUntil) {
            return DeviceAuthorization.EXPIRED
        }

        val trustStore = secondary as TrustStore
        val certificateId = certificate.serial
        val known = synchronized(trustStore) {
            (trustStore.entries as LinkedHashMap<*, *>).get(certificateId)?.let { TrustStore.copyOf(it as SignedCertificate) }
        }
        // A certificate already stored under the same serial must match in canonical bytes and
        // public key, or the result is BAD_SIGNATURE. An unknown serial passes.
        if (known != null && (!Arrays.equals(CertificateCodec.canonicalBytes(known.certificate), CertificateCodec.canonicalBytes(certificate)) || !Arrays.equals(known.publicKey, signature))) {
            return DeviceAuthorization.BAD_SIGNATURE
        }
        return DeviceAuthorization.ALLOWED
    }

    companion object {

        /**
         * The shared user-facing text for every REJECTED attachment outcome.
         */
        private const val REJECT_MSG = "Файл не прошёл проверку целостности и не сохранён."

        @JvmStatic
        fun containsId(drawableResId: Int, ids: IntArray): Boolean {
            for (id in ids) {
                if (id == drawableResId) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun buildTintList(context: Context, tintColor: Int): ColorStateList {
            val defaultColor = C0_2.c(context, 2130968671)
            val disabledColor = C0_2.b(context, 2130968669)
            val cls = ColorStateList(
                arrayOf(
                    C0_2.b,
                    C0_2.d,
                    C0_2.c,
                    C0_2.f
                ),
                intArrayOf(
                    disabledColor,
                    W1.a_2.b(defaultColor, tintColor),
                    W1.a_2.b(defaultColor, tintColor),
                    tintColor
                )
            )
            return cls
        }

        @JvmStatic
        fun findMatchingPeriod(player: Y2.D_2, periods: Z5.N_2, fallback: f3.A_2?, period: Q2.c0_2): f3.A_2? {
            val timeline = player.N()
            val timelineWindowIndex = player.K()
            val adGroupId = if (timeline.p()) null else timeline.l(timelineWindowIndex)
            val windowPosition = if (!player.W() && !timeline.p()) {
                timeline.f(timelineWindowIndex, period, false).b(T2.K_2.J(player.L()) - period.e)
            } else {
                -1
            }
            for (i in 0 until periods.size) {
                val availableId = periods[i] as f3.A_2
                if (matchesPeriod(availableId, adGroupId, player.W(), player.H(), player.I(), windowPosition)) {
                    return availableId
                }
            }
            val isEmpty = periods.isEmpty()
            if (isEmpty && fallback != null && matchesPeriod(fallback, adGroupId, player.W(), player.H(), player.I(), windowPosition)) {
                return fallback
            }
            return null
        }

        @JvmStatic
        fun matchesPeriod(
            availableId: f3.A_2,
            adGroupId: Any?,
            playingAd: Boolean,
            adGroupIndex: Int,
            adIndexInAdGroup: Int,
            windowPosition: Int
        ): Boolean {
            // Kotlin != compares with equals, not identity. Ad entries must match both indexes,
            // and non-ad entries must have b == -1 and the same window position.
            if (availableId.a != adGroupId) {
                return false
            }
            val isMatchingAd = playingAd && availableId.b == adGroupIndex && availableId.c == adIndexInAdGroup
            val isMatchingWindow = !playingAd && availableId.b == -1 && availableId.e == windowPosition
            return isMatchingAd || isMatchingWindow
        }

        @JvmStatic
        fun createSyncResult(status: AttachmentSyncStatus, manifest: AttachmentManifest, syncedBytes: Long, fullyStoredChunks: Int, operationSource: String): AttachmentDownloadOutcome {
            val fileId = HexUtils.toHex(manifest.blobId)
            return AttachmentDownloadOutcome(
                status,
                fileId,
                syncedBytes,
                fullyStoredChunks,
                operationSource,
            )
        }

        @JvmStatic
        fun applyTint(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // mutate gives this drawable its own state, so the filter does not reach other
            // drawables built from the same resource. A null mode falls back to l.m_2.b.
            val mutable = drawable.mutate()
            val colorFilter = mode ?: l.m_2.b
            val filter = synchronized(l.m_2::class.java) {
                k0_2.e(color, colorFilter)
            }
            mutable.colorFilter = filter
        }

        @JvmStatic
        fun createProgressDrawable(urlCache: k0_2, context: Context, indicatorColor: Int): LayerDrawable {
            val indicatorSize = context.resources.getDimensionPixelSize(indicatorColor)
            val accountDrawable = urlCache.c(context, 2131230783)
            val activeDrawable = urlCache.c(context, 2131230784)
            val trackDrawable: BitmapDrawable
            val primaryDrawable: BitmapDrawable
            if (accountDrawable is BitmapDrawable && accountDrawable.intrinsicWidth == indicatorSize && accountDrawable.intrinsicHeight == indicatorSize) {
                primaryDrawable = accountDrawable
                // The track layer is a separate BitmapDrawable over the same bitmap, so its
                // horizontal tiling does not change the background layer.
                trackDrawable = BitmapDrawable(primaryDrawable.bitmap)
            } else {
                val bitmap = Bitmap.createBitmap(indicatorSize, indicatorSize, Bitmap.Config.ARGB_8888)
                val accountCanvas = Canvas(bitmap)
                accountDrawable.setBounds(0, 0, indicatorSize, indicatorSize)
                accountDrawable.draw(accountCanvas)
                primaryDrawable = BitmapDrawable(bitmap)
                trackDrawable = BitmapDrawable(bitmap)
            }
            trackDrawable.setTileModeX(Shader.TileMode.REPEAT)
            val secondaryDrawable: BitmapDrawable
            if (activeDrawable is BitmapDrawable && activeDrawable.intrinsicWidth == indicatorSize && activeDrawable.intrinsicHeight == indicatorSize) {
                secondaryDrawable = activeDrawable
            } else {
                val bitmap = Bitmap.createBitmap(indicatorSize, indicatorSize, Bitmap.Config.ARGB_8888)
                val secondaryCanvas = Canvas(bitmap)
                activeDrawable.setBounds(0, 0, indicatorSize, indicatorSize)
                activeDrawable.draw(secondaryCanvas)
                secondaryDrawable = BitmapDrawable(bitmap)
            }
            // Layer order sets which layer gets each id: background, secondary progress, then the
            // tiled track as progress.
            val progressDrawable = LayerDrawable(arrayOf<Drawable>(primaryDrawable, secondaryDrawable, trackDrawable))
            progressDrawable.setId(0, android.R.id.background)
            progressDrawable.setId(1, android.R.id.secondaryProgress)
            progressDrawable.setId(2, android.R.id.progress)
            return progressDrawable
        }
    }
}
