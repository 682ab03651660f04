package app.renbero.sync;

import android.util.Base64;

import app.account.crypto.AccountContextInfo;
import app.account.crypto.AccountCrypto;
import app.renbero.collections.ByteArrays;
import app.renbero.regex.StringUtils;
import app.vault.wire.AttachmentManifest;
import app.vault.wire.VaultSyncEvent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AccountUtils {
  public static final JSONArray requireAccountArray(JSONObject json, String name) {
    JSONArray value = json.optJSONArray(name);
    if (value == null) {
      throw new IllegalStateException("missing account array: ".concat(name).toString());
    }
    return value;
  }

  public static final long requireAccountLong(JSONObject json, String name) {
    try {
      if (!json.has(name) || json.isNull(name)) {
        throw new IllegalStateException("missing account number: ".concat(name).toString());
      }
      return json.getLong(name);
    } catch (Throwable cause) {
      throw rethrowUnchecked(cause);
    }
  }

  public static final JSONObject requireAccountObject(JSONObject json, String name) {
    JSONObject value = json.optJSONObject(name);
    if (value == null) {
      throw new IllegalStateException("missing account object: ".concat(name).toString());
    }
    return value;
  }

  /**
   * optString returns an empty string for a missing key, so missing, empty and blank values all
   * fail the same way.
   */
  public static final String requireAccountString(JSONObject json, String name) {
    String value = json.optString(name);
    if (StringUtils.isBlank(value)) {
      value = null;
    }
    if (value == null) {
      throw new IllegalStateException("missing account field: ".concat(name).toString());
    }
    return value;
  }

  /**
   * Only allowed from the empty step or a repeat from the code step.
   */
  public static EnterCode createCodeRequestStep(LoginStep step, String emailInput, String codeRequestId) {
    Intrinsics.checkNotNullParameter(step, "step");
    if (!(step instanceof EmptyState) && !(step instanceof EnterCode)) {
      throw new IllegalArgumentException("unexpected login step");
    }
    String email = normalizeEmail(emailInput);
    if (email == null) {
      throw new IllegalArgumentException("invalid login email");
    }
    if (StringUtils.isBlank(codeRequestId)) {
      throw new IllegalArgumentException("missing code request id");
    }
    return new EnterCode(codeRequestId, email);
  }

  public static EnterPasswordStep createEnterPasswordStep(EnterCode step, String accountId, boolean accountExists, boolean resetPending) {
    Intrinsics.checkNotNullParameter(step, "step");
    // The account id must be 22 characters of the base64url alphabet, as in 16 bytes encoded
    // without padding.
    if (accountId.length() != 22) {
      throw new IllegalArgumentException("invalid account id");
    }
    for (int index = 0; index < accountId.length(); index++) {
      char character = accountId.charAt(index);
      // The ranges are A-Z, a-z, 0-9, plus '-' and '_'.
      boolean allowed = 'A' <= character && character < '[' || 'a' <= character && character < '{' || '0' <= character && character < ':' || character == '-' || character == '_';
      if (!allowed) {
        throw new IllegalArgumentException("invalid account id");
      }
    }
    return new EnterPasswordStep(step.email, accountId, !accountExists, resetPending);
  }

  /**
   * Rounds to one decimal place and drops a trailing ".0". For example, 2.46 gives "2.5" and 3.04
   * gives "3". Rounding happens before the split, so 9.96 gives "10".
   */
  public static String formatDecimal(double value) {
    long tenths = Math.round(value * (double) 10);
    long units = tenths / (long) 10;
    long fraction = tenths % (long) 10;
    if (fraction == (long) 0) {
      return String.valueOf(units);
    }
    return units + "." + fraction;
  }

  public static byte[] decodeBase64(String value) {
    Intrinsics.checkNotNullParameter(value, "value");
    // Flag 11 is URL_SAFE, NO_WRAP and NO_PADDING.
    byte[] bytes = Base64.decode(value, 11);
    Intrinsics.checkNotNullExpressionValue(bytes, "decode(...)");
    return bytes;
  }

  /**
   * Returns the trimmed address, or null when it is shorter than 6 or longer than 254 characters,
   * contains spaces, controls or non-ASCII, lacks exactly one '@' with text on both sides, or has
   * a domain whose last dot is first or last.
   */
  public static String normalizeEmail(String raw) {
    Intrinsics.checkNotNullParameter(raw, "raw");
    String value = StringUtils.trim(raw).toString();
    if (6 > value.length() || value.length() >= 255) {
      return null;
    }
    for (int index = 0; index < value.length(); index++) {
      char character = value.charAt(index);
      if (' ' >= character || character >= '\u007f') {
        return null;
      }
    }
    int atIndex = StringUtils.indexOf(value, '@', 0, 6);
    if (atIndex <= 0 || atIndex != StringUtils.lastIndexOf(value, '@', 0, 6) || atIndex == StringUtils.lastIndex(value)) {
      return null;
    }
    String domain = value.substring(atIndex + 1);
    Intrinsics.checkNotNullExpressionValue(domain, "substring(...)");
    int dotIndex = StringUtils.lastIndexOf(domain, '.', 0, 6);
    if (dotIndex <= 0 || dotIndex == StringUtils.lastIndex(domain)) {
      return null;
    }
    return value;
  }

  public static String encodeBase64(byte[] value) {
    Intrinsics.checkNotNullParameter(value, "value");
    String encoded = Base64.encodeToString(value, 11);
    Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
    return encoded;
  }

  public static byte[] deriveAttachmentObjectId(String chunkDigest) {
    byte[] tag = "renbero-attachment-object-v1".getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(tag, "getBytes(...)");
    byte[] prefix = ByteArrays.concat(tag, ZERO_BYTES);
    byte[] idBytes = chunkDigest.getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(idBytes, "getBytes(...)");
    byte[] hash = sha256(ByteArrays.concat(prefix, idBytes));
    byte[] truncated = Arrays.copyOf(hash, 16);
    Intrinsics.checkNotNullExpressionValue(truncated, "copyOf(...)");
    return truncated;
  }

  public static void requireLength(String label, int expected, byte[] value) {
    if (value == null || value.length != expected) {
      throw new IllegalArgumentException("invalid ".concat(label));
    }
  }

  public static byte[] sha256(byte[] value) {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] bytes = digest.digest(value);
      Intrinsics.checkNotNullExpressionValue(bytes, "digest(...)");
      return bytes;
    } catch (Throwable cause) {
      throw rethrowUnchecked(cause);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
    throw (T) cause;
  }

  public static String formatUsageSummary(long usedBytes, int fileCount, long quotaBytes) {
    long safeUsedBytes = usedBytes < (long) 0 ? 0 : usedBytes;
    long safeQuotaBytes = quotaBytes < (long) 0 ? 0 : quotaBytes;
    double usedMiB = safeUsedBytes / 1048576.0;
    double quotaGiB = safeQuotaBytes / 1.073741824E9;
    String usedText = formatDecimal(usedMiB);
    String quotaText = formatDecimal(quotaGiB);
    return "" + "Файлы: " + fileCount + ", " + usedText + " МБ" + " из " + quotaText + " ГБ";
  }

  /**
   * Separator byte between fields in the derivation inputs. It is shared, so it must never be
   * changed.
   */
  public static final byte[] ZERO_BYTES = new byte[]{(byte) 0};

  public static boolean isPrefixedHexKey(String prefixed) {
    // Accepts "m:" or "a:" followed by non-empty base64url text.
    String key = StringUtils.substringAfter(prefixed, ':', "");
    if (prefixed.length() > 2 && prefixed.charAt(1) == ':' && (prefixed.charAt(0) == 'm' || prefixed.charAt(0) == 'a') && key.length() > 0) {
      return VaultSyncCodec.decodeBase64Url(key) != null;
    }
    return false;
  }
}
