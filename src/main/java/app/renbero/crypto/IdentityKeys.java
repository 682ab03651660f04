/*
 * Key material is kept as hex strings in the secure store and decoded into two in-memory pairs: a
 * NoiseIdentity for the static key and an Ed25519KeyPair for signing. Peer ids, fingerprints and
 * the root identity id are all derived from those pairs when asked for, and key getters hand out
 * copies of the bytes. Account tokens and per-epoch account keys are format-checked on both write
 * and read, so a malformed stored entry reads back as null. The nickname is mirrored into a
 * StateFlow, which each path that changes it updates.
 */
package app.renbero.crypto;

import app.sorting.IdentitySecret;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.renbero.dedup.SecureStringMap;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import android.content.Context;
import android.os.Build;

import app.renbero.crypto.noise.NoiseCrypto;
import app.renbero.protocol.HexKt;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds this device's Noise static identity, Ed25519 signing key, nickname and account session
 * material, all persisted in the "renbero_identity_secure" store. Keys are loaded or generated
 * once in the constructor and replaced only by installRootSecret or wipeAndRegenerate.
 */
public final class IdentityKeys {
    public static final Companion Companion;
    public static final int $stable;
    private final Context appContext;
    private final SecureStringMap prefs;
    /**
     * Replaced by installRootSecret and wipeAndRegenerate; every peer id and fingerprint getter
     * reads it at call time, so their results change after a swap.
     */
    private NoiseIdentity identity;
    /**
     * Source of signingPublicKey, signingPrivateKey, rootIdentityId and every signature; swapped
     * together with identity.
     */
    private Ed25519KeyPair signing;
    @NotNull
    private final MutableStateFlow<String> profileNameMutable;
    @NotNull
    private final StateFlow<String> profileName;

    public IdentityKeys(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Context c = context.getApplicationContext();
        this.appContext = c;
        SecureStringMap.Companion store = SecureStringMap.Companion;
        Intrinsics.checkNotNullExpressionValue(c, "appContext");
        this.prefs = store.open(c, "renbero_identity_secure");
        // The store must already be open here, because each loader reads its hex entry and may
        // write a freshly generated key back.
        this.identity = loadOrCreateNoise();
        this.signing = loadOrCreateSigning();
        // Seeded from the stored nickname, or from "anon" when none is stored.
        this.profileNameMutable = StateFlowKt.MutableStateFlow(readNickname());
        this.profileName = FlowKt.asStateFlow(this.profileNameMutable);
    }

    @NotNull
    public final StateFlow<String> getProfileName() {
        return this.profileName;
    }

    @NotNull
    public final String fingerprint() {
        return this.identity.getFingerprint();
    }

    @NotNull
    public final String shortFingerprint() {
        return this.identity.shortFingerprint();
    }

    @NotNull
    public final byte[] ephemeralPeerId() {
        // NoiseIdentity returns its own array, so a copy is made to keep callers from altering the
        // identity's peer id.
        byte[] peerId = this.identity.getPeerId();
        byte[] copy = Arrays.copyOf(peerId, peerId.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    /**
     * The 8-byte peer id this device uses on the mesh. It is derived from the Noise static key and
     * kept under "mesh_peer_id_hex", which a new static key drops.
     */
    @NotNull
    public final byte[] meshPeerId() {
        byte[] derived = this.identity.getPeerId();
        String stored = this.prefs.get("mesh_peer_id_hex");
        // The stored value serves only as a cached check. It is rewritten when it is missing, is
        // not 16 hex characters (8 bytes), or no longer matches the derived id. The returned id is
        // always the derived one.
        if (stored == null || stored.length() != 16 || !Arrays.equals(HexKt.hexToBytes(stored), derived)) {
            this.prefs.put("mesh_peer_id_hex", HexKt.toHex(derived));
        }
        return Arrays.copyOf(derived, derived.length);
    }

    /** The peer id announced to nearby devices during discovery; the mesh peer id. */
    @NotNull
    public final byte[] deviceDiscoveryPeerId() {
        return meshPeerId();
    }

    /** The key fingerprint in its short binary form: the peer id derived from the static key. */
    @NotNull
    public final byte[] keyFingerprint() {
        return meshPeerId();
    }

    @NotNull
    public final NoiseCrypto.DhKeyPair noiseStaticPair() {
        // Both halves are fresh copies, so the caller may modify or wipe the pair without touching
        // this identity.
        return new NoiseCrypto.DhKeyPair(staticPrivateKey(), staticPublicKey());
    }

    @NotNull
    public final byte[] sign(@NotNull byte[] message) {
        return signWithIdentity(message);
    }

    @NotNull
    public final String nickname() {
        return this.profileNameMutable.getValue();
    }

    @NotNull
    public final String setNickname(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Normalised by canonicalLabel with "anon" as the fallback. The cleaned value is stored,
        // published and returned, so callers see what was actually kept.
        String clean = AnnouncePayload.Companion.canonicalLabel(value, "anon");
        this.prefs.put("nickname", clean);
        MutableStateFlow<String> mutableState = this.profileNameMutable;
        mutableState.setValue(clean);
        return clean;
    }

    @NotNull
    public final String deviceName() {
        AnnouncePayload.Companion companion = AnnouncePayload.Companion;
        String stored = this.prefs.get("device_name");
        if (stored == null) {
            // With no stored name, the label built by Companion.defaultDeviceName from
            // manufacturer and model is used, and the same label is the fallback for
            // canonicalLabel.
            stored = Companion.defaultDeviceName();
        }
        return companion.canonicalLabel(stored, Companion.defaultDeviceName());
    }

    @Nullable
    public final String accountSessionToken() {
        String token = this.prefs.get("account_session_v1");
        // A stored token that fails the 43-character format check reads as absent rather than
        // raising.
        if (token == null || !isValidAccountSessionToken(token)) {
            return null;
        }
        return token;
    }

    @Nullable
    public final String accountDeviceSessionToken() {
        // Same rule as accountSessionToken, applied to its own entry.
        String token = this.prefs.get("account_device_session_v1");
        if (token == null || !isValidAccountSessionToken(token)) {
            return null;
        }
        return token;
    }

    public final void saveAccountSessionToken(@NotNull String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        // The token is rejected before anything is written, so this path never stores a malformed
        // token.
        if (!isValidAccountSessionToken(token)) {
            throw new IllegalArgumentException("invalid account session token");
        }
        this.prefs.put("account_session_v1", token);
    }

    public final void saveAccountDeviceSessionToken(@NotNull String token) {
        Intrinsics.checkNotNullParameter(token, "token");
        if (!isValidAccountSessionToken(token)) {
            throw new IllegalArgumentException("invalid account device session token");
        }
        this.prefs.put("account_device_session_v1", token);
    }

    public final void clearAccountSessionToken() {
        this.prefs.remove("account_session_v1");
    }

    public final void clearAccountDeviceSessionToken() {
        this.prefs.remove("account_device_session_v1");
    }

    @Nullable
    public final byte[] accountSettingsKey(@NotNull String accountId, long epoch) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        // Building the storage key validates accountId and epoch, so a malformed id or an
        // out-of-range epoch throws even on a read.
        String stored = this.prefs.get(accountSettingsStorageKey(accountId, epoch));
        if (stored == null) {
            return null;
        }
        // The entry must be 64 hex characters that decode to exactly 32 bytes; anything else reads
        // as null.
        if (stored.length() != 64) {
            stored = null;
        }
        if (stored == null) {
            return null;
        }
        byte[] key = HexKt.hexToBytes(stored);
        if (key == null || key.length != 32) {
            return null;
        }
        return key;
    }

    public final void saveAccountSettingsKey(@NotNull String accountId, long epoch, @NotNull byte[] key) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(key, "key");
        // Only 32-byte keys are stored. Each is kept as 64 hex characters under a name built from
        // the account id and epoch.
        if (key.length != 32) {
            throw new IllegalArgumentException("invalid account settings key");
        }
        this.prefs.put(accountSettingsStorageKey(accountId, epoch), HexKt.toHex(key));
    }

    @Nullable
    public final byte[] accountSyncKey(@NotNull String accountId, long epoch) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        // Same checks as accountSettingsKey, under the sync-key entry name.
        String stored = this.prefs.get(accountSyncStorageKey(accountId, epoch));
        if (stored == null) {
            return null;
        }
        if (stored.length() != 64) {
            stored = null;
        }
        if (stored == null) {
            return null;
        }
        byte[] key = HexKt.hexToBytes(stored);
        if (key == null || key.length != 32) {
            return null;
        }
        return key;
    }

    public final void saveAccountSyncKey(@NotNull String accountId, long epoch, @NotNull byte[] key) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(key, "key");
        if (key.length != 32) {
            throw new IllegalArgumentException("invalid account sync key");
        }
        this.prefs.put(accountSyncStorageKey(accountId, epoch), HexKt.toHex(key));
    }

    @NotNull
    public final String setDeviceName(@NotNull String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // Cleaned with the default device name as the fallback; unlike the nickname, no flow
        // publishes the change.
        String clean = AnnouncePayload.Companion.canonicalLabel(value, Companion.defaultDeviceName());
        this.prefs.put("device_name", clean);
        return clean;
    }

    @NotNull
    public final NoiseIdentity noiseIdentity() {
        // Returns the current NoiseIdentity itself; a swap replaces the object rather than
        // changing it.
        return this.identity;
    }

    @NotNull
    public final byte[] signingPublicKey() {
        byte[] publicKey = this.signing.getPublicKey();
        byte[] copy = Arrays.copyOf(publicKey, publicKey.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @NotNull
    public final byte[] signingPrivateKey() {
        byte[] privateKey = this.signing.getPrivateKey();
        byte[] copy = Arrays.copyOf(privateKey, privateKey.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @NotNull
    public final byte[] rootIdentityId() {
        try {
            // A 32-byte SHA-256 digest of the signing public key. It stays fixed while the signing
            // key stays, and changes on installRootSecret or wipeAndRegenerate.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signingPublicKey());
            Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
            return digest;
        } catch (Throwable t) {
            // rethrowUnchecked never returns; the throw here only satisfies the compiler's flow
            // analysis.
            throw rethrowUnchecked(t);
        }
    }

    @NotNull
    public final byte[] staticPublicKey() {
        byte[] publicKey = this.identity.getStaticKeyPair().getPublicKey();
        byte[] copy = Arrays.copyOf(publicKey, publicKey.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @NotNull
    public final byte[] staticPrivateKey() {
        byte[] privateKey = this.identity.getStaticKeyPair().getPrivateKey();
        byte[] copy = Arrays.copyOf(privateKey, privateKey.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }

    @NotNull
    public final byte[] signWithIdentity(@NotNull byte[] message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Signs with the held private key directly, without the copy that signingPrivateKey makes.
        return Ed25519Keys.INSTANCE.sign(this.signing.getPrivateKey(), message);
    }

    @NotNull
    public final IdentitySecret exportRootSecret() {
        // Bundles the nickname with copies of both private keys; installRootSecret accepts the
        // same shape and checks that each key is 32 bytes.
        byte[] privateKey = this.identity.getStaticKeyPair().getPrivateKey();
        byte[] copy = Arrays.copyOf(privateKey, privateKey.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        byte[] privateKey2 = signingPrivateKey();
        return new IdentitySecret(nickname(), copy, privateKey2);
    }

    public final void installRootSecret(@NotNull IdentitySecret secret) {
        Intrinsics.checkNotNullParameter(secret, "secret");
        byte[] staticSecret = secret.noiseStatic;
        // Both lengths are checked before any key is derived or written, so an invalid secret
        // leaves the store and the in-memory keys unchanged.
        if (staticSecret.length != 32) {
            throw new IllegalArgumentException("invalid transferred noise static key");
        }
        byte[] signingSeed = secret.signingSeed;
        if (signingSeed.length != 32) {
            throw new IllegalArgumentException("invalid transferred signing seed");
        }
        // Public halves are derived from the transferred private values, and the private keys
        // saved below come from these derived pairs.
        NoiseCrypto.DhKeyPair noisePair = NoiseCrypto.INSTANCE.keyPairFromPrivate(staticSecret);
        Ed25519KeyPair signingPair = Ed25519Keys.INSTANCE.keyPairFromPrivate(secret.signingSeed);
        String clean = AnnouncePayload.Companion.canonicalLabel(secret.profileLabel, "anon");
        SecureStringMap prefs = this.prefs;
        // These three entries overwrite the key hex and the nickname, and the merge keeps tokens
        // and account keys. mesh_peer_id_hex is not removed here, but meshPeerId rewrites it on
        // its next call because it no longer matches the derived id.
        Map<String, String> entries = MapsKt.mapOf(new Pair[]{new Pair("noise_static_priv_hex", HexKt.toHex(noisePair.getPrivateKey())), new Pair("ed25519_signing_priv_hex", HexKt.toHex(signingPair.getPrivateKey())), new Pair("nickname", clean)});
        // All three entries are validated and written under one lock.
        synchronized (prefs) {
            entries.forEach(SecureStringMap::requireValidEntry);
            // Reloads the persisted entries so the merge starts from current state, then writes
            // the whole merged map in one save call.
            prefs.load();
            LinkedHashMap<String, String> merged = new LinkedHashMap<>(prefs.entries);
            merged.putAll(entries);
            prefs.save(merged);
        }
        // Memory is updated only after the save returns, so a save that throws leaves the old keys
        // in use.
        this.identity = new NoiseIdentity(noisePair);
        this.signing = signingPair;
        MutableStateFlow<String> mutableState = this.profileNameMutable;
        // Read back from the store so the flow carries the same canonical value that was
        // persisted.
        String value = readNickname();
        mutableState.setValue(value);
    }

    public final void wipeAndRegenerate() {
        // After the store is cleared, the loaders find no key hex and generate and save new pairs,
        // which also drops the cached peer id. The nickname then reads through the "anon" default.
        this.prefs.clear();
        this.identity = loadOrCreateNoise();
        this.signing = loadOrCreateSigning();
        MutableStateFlow<String> mutableState = this.profileNameMutable;
        String value = readNickname();
        mutableState.setValue(value);
    }

    private final String readNickname() {
        AnnouncePayload.Companion companion = AnnouncePayload.Companion;
        String stored = this.prefs.get("nickname");
        if (stored == null) {
            stored = "anon";
        }
        return companion.canonicalLabel(stored, "anon");
    }

    private final NoiseIdentity loadOrCreateNoise() {
        NoiseCrypto.DhKeyPair pair;
        String hex = this.prefs.get("noise_static_priv_hex");
        // A missing entry, or one that is not 64 hex characters (32 bytes), counts as absent: a
        // new pair is generated and saved, and the cached mesh peer id is removed because it was
        // derived from the old key.
        if (hex == null || hex.length() != 64) {
            pair = NoiseCrypto.INSTANCE.generateKeyPair();
            this.prefs.put("noise_static_priv_hex", HexKt.toHex(pair.getPrivateKey()));
            this.prefs.remove("mesh_peer_id_hex");
        } else {
            pair = NoiseCrypto.INSTANCE.keyPairFromPrivate(HexKt.hexToBytes(hex));
        }
        return new NoiseIdentity(pair);
    }

    private final Ed25519KeyPair loadOrCreateSigning() {
        String hex = this.prefs.get("ed25519_signing_priv_hex");
        // Same 64-character rule as the Noise key; no cached value depends on the signing key.
        if (hex == null || hex.length() != 64) {
            Ed25519KeyPair pair = Ed25519Keys.INSTANCE.generateKeyPair();
            this.prefs.put("ed25519_signing_priv_hex", HexKt.toHex(pair.getPrivateKey()));
            return pair;
        }
        return Ed25519Keys.INSTANCE.keyPairFromPrivate(HexKt.hexToBytes(hex));
    }

    private final String accountSettingsStorageKey(String accountId, long epoch) {
        requireValidAccountId(accountId);
        // Epochs run from 1 up to but excluding 2^53. For example, a valid id and epoch 3 give
        // "account_settings_key_v2_" followed by the id, "_" and "3".
        if (1 > epoch || epoch >= 9007199254740992L) {
            throw new IllegalArgumentException("invalid storage epoch");
        }
        return "account_settings_key_v2_" + accountId + "_" + epoch;
    }

    private final String accountSyncStorageKey(String accountId, long epoch) {
        requireValidAccountId(accountId);
        if (1 > epoch || epoch >= 9007199254740992L) {
            throw new IllegalArgumentException("invalid storage epoch");
        }
        return "account_sync_key_v2_" + accountId + "_" + epoch;
    }

    // Account ids are 22 characters of the URL-safe base64 alphabet.
    private final void requireValidAccountId(String accountId) {
        if (accountId.length() == 22) {
            for (int i = 0; i < accountId.length(); i++) {
                char c = accountId.charAt(i);
                if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_')) {
                    throw new IllegalArgumentException("invalid account id");
                }
            }
            return;
        }
        throw new IllegalArgumentException("invalid account id");
    }

    // Session tokens are 43 characters of the URL-safe base64 alphabet.
    private final boolean isValidAccountSessionToken(String token) {
        if (token.length() != 43) {
            return false;
        }
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        Companion = new Companion(null);
        $stable = 8;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        private final String defaultDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            Intrinsics.checkNotNullExpressionValue(manufacturer, "MANUFACTURER");
            String manufacturer2 = StringsKt.trim((CharSequence) manufacturer).toString();
            String model = Build.MODEL;
            Intrinsics.checkNotNullExpressionValue(model, "MODEL");
            String clean = StringsKt.trim((CharSequence) model).toString();
            // Cases are checked in order. An empty model gives "Android", and an empty
            // manufacturer gives the model alone. A model already starting with the manufacturer,
            // ignoring case, is used as is; otherwise the result is manufacturer, space, model.
            // For example, maker "Nova" with model "nova 5" gives "nova 5", while model "X5" gives
            // "Nova X5".
            String base = clean.length() == 0 ? "Android" : manufacturer2.length() == 0 ? clean : StringsKt.startsWith(clean, manufacturer2, true) ? clean : manufacturer2 + " " + clean;
            // Capped at the first 32 characters.
            String truncated = StringsKt.take(base, 32);
            return truncated.length() == 0 ? "Android" : truncated;
        }
    }
}
