package app.account.crypto;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

import app.internal.ListUtils;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public abstract class AccountContextInfo {

    public static final byte[] authInfo = StringsKt.encodeToByteArray("parlora-account-v2-auth-v1");

    public static final byte[] wrapInfo = StringsKt.encodeToByteArray("parlora-account-v2-wrap-v1");

    public static byte[] buildAskInfo(long sequence, String accountId, long keyVersion) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        requireBase64UrlField(22, accountId);
        String sequenceString = toWireString(sequence);
        String keyVersionString = toWireString(keyVersion);
        return StringsKt.encodeToByteArray("parlora-account-v2-ask-v1\u0000" + accountId + "\u0000" + sequenceString + "\u0000" + keyVersionString);
    }

    public static byte[] buildEventAad(int keyVersion, long sequence, String accountId, String eventId) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        if (keyVersion < 1 || keyVersion >= 5) {
            throw new IllegalArgumentException("unknown sync scope");
        }
        requireBase64UrlField(22, accountId);
        String sequenceString = toWireString(sequence);
        requireBase64UrlField(22, eventId);
        return StringsKt.encodeToByteArray("parlora-account-v2-event-aead-v1\u0000" + accountId + "\u0000" + keyVersion + "\u0000" + sequenceString + "\u0000" + eventId);
    }

    public static byte[] buildSyncEventInfo(int syncScope, long keyVersion, long previousCounter, long counter, String accountId, String fileIdHash, String nonce, String previousPayloadHash) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        if (syncScope < 1 || syncScope >= 5) {
            throw new IllegalArgumentException("unknown sync scope");
        }
        requireBase64UrlField(22, accountId);
        requireBase64UrlField(43, fileIdHash);
        String scopeValueString = String.valueOf(syncScope);
        String versionString = toWireString(keyVersion);
        requireBase64UrlField(22, nonce);
        String counterString = toWireString(previousCounter);
        requireBase64UrlField(43, previousPayloadHash);
        String hashString = nonNegativeString(counter);
        return encodeFields("parlora-account-v2-sync-event-v1", accountId, fileIdHash, scopeValueString, versionString, nonce, counterString, previousPayloadHash, hashString);
    }

    public static byte[] buildSyncKeyInfo(long keyVersion, long counter, long sequence, String accountId, String fileIdHash, String nonce, String previousPayloadHash) {
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        requireBase64UrlField(22, accountId);
        requireBase64UrlField(43, fileIdHash);
        String versionString = toWireString(keyVersion);
        String counterString = toWireString(counter);
        requireBase64UrlField(16, nonce);
        requireBase64UrlField(64, previousPayloadHash);
        String hashString = nonNegativeString(sequence);
        return encodeFields("parlora-account-v2-sync-key-v1", accountId, fileIdHash, versionString, counterString, nonce, previousPayloadHash, hashString);
    }

    public static String nonNegativeString(long value) {
        if (value < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return String.valueOf(value);
    }

    // Joins the context label and the fields with newlines.
    public static byte[] encodeFields(String first, String... rest) {
        Collection firstFields = ListUtils.listOf(first);
        ArrayList allFields = new ArrayList(firstFields.size() + rest.length);
        allFields.addAll(firstFields);
        CollectionsKt.addAll(allFields, rest);
        return StringsKt.encodeToByteArray(String.join("\n", allFields));
    }

    // Trims the label and collapses whitespace runs into single spaces.
    public static String normalizeLabel(String input) {
        List<String> parts;
        String trimmed = StringsKt.trim((CharSequence) input).toString();
        Pattern pattern = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Intrinsics.checkNotNullParameter(trimmed, "input");
        int i = 0;
        Matcher matcher = pattern.matcher(trimmed);
        if (!matcher.find()) {
            parts = ListUtils.listOf(trimmed.toString());
        } else {
            ArrayList arrayList = new ArrayList(10);
            int start = 0;
            do {
                arrayList.add(trimmed.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            arrayList.add(trimmed.subSequence(start, trimmed.length()).toString());
            parts = arrayList;
        }
        String normalizedLabel = String.join(" ", parts);
        int length = normalizedLabel.length();
        if (1 > length || length >= 41) {
            throw new IllegalArgumentException("invalid account label");
        }
        while (i < normalizedLabel.length()) {
            char lastChar = normalizedLabel.charAt(i);
            if (lastChar < ' ' || lastChar == '\n' || lastChar == '\r') {
                throw new IllegalArgumentException("invalid account label");
            }
            i++;
        }
        return normalizedLabel;
    }

    public static void requireBase64UrlField(int length, String value) {
        if (value.length() == length) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (('A' > c || c >= '[') && (('a' > c || c >= '{') && (('0' > c || c >= ':') && c != '-' && c != '_'))) {
                    throw new IllegalArgumentException("invalid base64url field");
                }
            }
            return;
        }
        throw new IllegalArgumentException("invalid base64url field");
    }

    // Values must fit in the range a JavaScript number holds exactly.
    public static String toWireString(long value) {
        if (1 > value || value >= 9007199254740992L) {
            throw new IllegalArgumentException("value is outside the safe wire range");
        }
        String stringValue = String.valueOf(value);
        return stringValue;
    }
}
