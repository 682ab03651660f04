/*
 * Builds byte payloads for three record kinds: a device request, a settings envelope and a
 * settings key capsule. Each builder checks its fields first and throws IllegalArgumentException
 * on a bad value, so no bytes are produced. joinAndEncode then puts a fixed domain tag line ahead
 * of the fields, joins everything with newlines and encodes the text as UTF-8. Output order
 * follows the parts order, so reordering parts changes the bytes.
 */
package app.wire;

import app.collections.CollectionUtils;
import app.collections.ListAppender;
import app.internal.ListUtils;
import app.renbero.regex.StringUtils;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class EnvelopeCodec {
    public static void requireBase64Url(final int length, final String s) {
        // The labeled block lets a bad character break out to the throw, while a full pass returns
        // and skips the throw.
        check: {
            if (s.length() == length) {
                for (int i = 0; i < s.length(); ++i) {
                    if (!isBase64UrlChar(s.charAt(i))) {
                        break check;
                    }
                }
                return;
            }
        }
        throw new IllegalArgumentException("invalid base64url field");
    }

    // Joins the domain tag and the fields line by line and encodes the result.
    public static byte[] joinAndEncode(final String s, final String... original) {
        final Collection collection = ListUtils.listOf(s);
        // The list is sized for the tag plus every field and filled tag first. Example: tag t with
        // fields a and b joins to t, newline, a, newline, b.
        final ArrayList list = new ArrayList<>(collection.size() + original.length);
        list.addAll(collection);
        ListAppender.addAll(list, original);
        return StringsKt.encodeToByteArray(CollectionUtils.joinToString(list, "\n", null, null, null, 62));
    }

    public static boolean isBase64UrlChar(final char c) {
        boolean b = false;
        // The exclusive bounds '[', '{' and ':' are the characters just after 'Z', 'z' and '9', so
        // these are the ranges A-Z, a-z and 0-9.
        if (('A' <= c && c < '[') || ('a' <= c && c < '{') || ('0' <= c && c < ':')) {
            b = true;
        } else if (c != '-' && c != '_') {
            b = false;
        } else {
            b = true;
        }
        return b;
    }

    public static byte[] buildDeviceRequest(final String accountId, final String deviceId, final long issuedAt,
            final String encryptionKey, final String signingKey, final String label, final String deviceName) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(label, "label");
        // Account and device ids must each be exactly 22 base64url characters.
        requireBase64Url(22, accountId);
        requireBase64Url(22, deviceId);
        final String[] parts = new String[7];
        parts[0] = accountId;
        parts[1] = deviceId;
        parts[2] = toNonNegativeString(issuedAt);
        parts[3] = encryptionKey;
        parts[4] = signingKey;
        // The keys are checked after being stored but before the join, so a bad key still produces
        // no output.
        requireBase64Url(43, encryptionKey);
        requireBase64Url(43, signingKey);
        // The label and the device name both go through the same whitespace and length rules.
        final String normalizedLabel = normalizeLabel(label);
        final String normalizedDeviceName = normalizeLabel(deviceName);
        parts[5] = normalizedLabel;
        parts[6] = normalizedDeviceName;
        return joinAndEncode("quietline-device-request-v2", parts);
    }

    public static byte[] buildSettingsEnvelope(final String accountId, final String deviceKey, final long version,
            final long updatedAt, final String payload, final long keyVersion) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(deviceKey, "deviceKey");
        requireBase64Url(22, accountId);
        requireBase64Url(43, deviceKey);
        // Both values must lie between 1 and 2^53 - 1, so zero is rejected here, while keyVersion
        // may be zero.
        final String versionText = toSafeWireString(version);
        final String updatedAtText = toSafeWireString(updatedAt);
        final int length = payload.length();
        check: {
            // The payload length is bounded between 40 and 32768 characters rather than fixed, and
            // every character must be base64url.
            if (40 <= length && length <= 32768) {
                for (int i = 0; i < payload.length(); ++i) {
                    if (!isBase64UrlChar(payload.charAt(i))) {
                        break check;
                    }
                }
                // Output order is tag, accountId, deviceKey, version, updatedAt, payload,
                // keyVersion.
                return joinAndEncode("quietline-settings-envelope-v2", accountId, deviceKey, versionText, updatedAtText,
                        payload, toNonNegativeString(keyVersion));
            }
        }
        throw new IllegalArgumentException("invalid bounded base64url field");
    }

    public static byte[] buildSettingsKeyCapsule(final String accountId, final long version, final String senderKey,
            final String recipientKey, final String ephemeralKey, final String keyId, final String nonce,
            final String wrappedKey, final long keyVersion) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        requireBase64Url(22, accountId);
        final String[] parts = new String[9];
        parts[0] = accountId;
        parts[1] = toSafeWireString(version);
        parts[2] = senderKey;
        parts[3] = recipientKey;
        parts[4] = ephemeralKey;
        parts[5] = keyId;
        parts[6] = nonce;
        parts[7] = wrappedKey;
        // Fixed lengths apply: 43 characters for each of the three keys, 22 for keyId, 16 for
        // nonce and 64 for wrappedKey.
        requireBase64Url(43, senderKey);
        requireBase64Url(43, recipientKey);
        requireBase64Url(43, ephemeralKey);
        requireBase64Url(22, keyId);
        requireBase64Url(16, nonce);
        requireBase64Url(64, wrappedKey);
        parts[8] = toNonNegativeString(keyVersion);
        return joinAndEncode("quietline-settings-key-capsule-v2", parts);
    }

    // Trims the label, collapses whitespace runs to single spaces and validates the result.
    public static String normalizeLabel(String label) {
        label = StringUtils.trim(label).toString();
        // The pattern matches any run of whitespace, including tabs and line breaks, and is
        // compiled on every call.
        final Pattern compile = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Intrinsics.checkNotNullParameter(label, "input");
        StringUtils.requireNonNegativeLimit(0);
        final Matcher matcher = compile.matcher((CharSequence)label);
        List parts;
        // When there is no whitespace inside, the label is kept as a single part.
        if (!matcher.find()) {
            parts = ListUtils.listOf(label.toString());
        } else {
            final ArrayList list = new ArrayList<String>(10);
            int i = 0;
            do {
                // This collects the text between matches, then the tail after the last match.
                // Example: 'my \t phone' splits into my and phone and rejoins as 'my phone'.
                list.add(label.subSequence(i, matcher.start()).toString());
                i = matcher.end();
            } while (matcher.find());
            list.add(label.subSequence(i, label.length()).toString());
            parts = list;
        }
        label = CollectionUtils.joinToString(parts, " ", null, null, null, 62);
        final int length = label.length();
        check: {
            // The allowed length is 1 to 40 characters, so an empty result fails, as does any
            // remaining character below the space.
            if (1 <= length && length <= 40) {
                for (int i = 0; i < label.length(); ++i) {
                    final char char1 = label.charAt(i);
                    if (char1 < ' ' || char1 == '\n' || char1 == '\r') {
                        break check;
                    }
                }
                return label;
            }
        }
        throw new IllegalArgumentException("invalid account label");
    }

    public static String toNonNegativeString(final long n) {
        if (n >= 0L) {
            return String.valueOf(n);
        }
        throw new IllegalArgumentException("Failed requirement.".toString());
    }

    public static String toSafeWireString(final long n) {
        // The upper bound is 2^53, so every accepted value is exactly representable as a double.
        if (1L <= n && n < 9007199254740992L) {
            return String.valueOf(n);
        }
        throw new IllegalArgumentException("value is outside the safe wire range");
    }
}
