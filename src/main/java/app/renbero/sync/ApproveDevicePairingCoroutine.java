/*
 * Approves a pending device pairing from this device. It signs a delegation message with the
 * account identity key, posts it with the pairing id, and returns the device list from the reply.
 * If an account settings key exists for the current storage epoch, it also uploads a key capsule
 * for the new device and wipes that key afterwards. invoke creates a fresh copy with the same
 * service, account id and request, then runs invokeSuspend straight through, since there is no
 * suspension point.
 */
package app.renbero.sync;

import java.util.List;
import app.renbero.collections.ByteArrays;
import app.renbero.crypto.IdentityKeys;
import app.renbero.internal.ResultUtils;
import app.wire.EnvelopeCodec;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public final class ApproveDevicePairingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
  public final AccountApi service;
  public final String accountId;
  public final AndroidAccountPairing request;
  public ApproveDevicePairingCoroutine(AccountApi service, String accountId, AndroidAccountPairing request, Continuation completion) {
    super(2, completion);
    this.service = service;
    this.accountId = accountId;
    this.request = request;
  }

  @Override
  public final Object invoke(Object scope, Object completion) {
    return ((ApproveDevicePairingCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    return new ApproveDevicePairingCoroutine(this.service, this.accountId, this.request, completion);
  }

  @Override
  public final Object invokeSuspend(Object result) {
    try {
      ResultUtils.throwOnFailure(result);
      // The seven parts in fixed order are account id, pairing id, issue time, device key,
      // exchange key, label and platform. joinAndEncode combines them with the domain tag, so both
      // the order and the tag are part of what is signed.
      String[] parts = new String[7];
      long issuedAt = System.currentTimeMillis();
      AccountApi service = this.service;
      String signerDeviceKey = service.getSigningPublicKey();
      AndroidAccountPairing pairing = this.request;
      String pairingId = pairing.pairingId;
      String deviceKey = pairing.deviceKey;
      String exchangeKey = pairing.exchangeKey;
      String label = pairing.label;
      String platform = pairing.platform;
      String accountId = this.accountId;
      parts[0] = accountId;
      parts[1] = pairingId;
      // requireBase64Url checks the ids with length 22 and the keys with length 43 before the
      // message is encoded. A malformed request therefore fails before anything is signed or sent.
      EnvelopeCodec.requireBase64Url(22, accountId);
      EnvelopeCodec.requireBase64Url(22, pairingId);
      parts[2] = EnvelopeCodec.toNonNegativeString(issuedAt);
      parts[3] = deviceKey;
      parts[4] = exchangeKey;
      EnvelopeCodec.requireBase64Url(43, deviceKey);
      EnvelopeCodec.requireBase64Url(43, exchangeKey);
      parts[5] = EnvelopeCodec.normalizeLabel(label);
      parts[6] = EnvelopeCodec.normalizeLabel(platform);
      final byte[] message = EnvelopeCodec.joinAndEncode("renbero-device-delegation-v2", parts);
      JSONObject body = new JSONObject().put("pairingId", pairingId).put("signerDeviceKey", signerDeviceKey);
      IdentityKeys identityKeys = service.identityKeys;
      // The same issuedAt value goes into the signed message and the request body.
      JSONObject json = body.put("signature", AccountUtils.encodeBase64(identityKeys.signWithIdentity(message))).put("issuedAt", issuedAt);
      final List devices = AccountApi.parseDevices(this.service, AccountApi.sendAccountRequest(this.service, "/api/account/devices/pair/approve", "POST", json, (String) null, 24));
      AndroidSettingsState settings = AccountApi.fetchSettingsRecord(service);
      final long epoch = settings.storageEpoch;
      // A null key skips only the capsule upload. The pairing has already been approved, and the
      // device list is still returned.
      final byte[] key = identityKeys.accountSettingsKey(accountId, epoch);
      if (key != null) {
        try {
          AccountApi.uploadKeyCapsule(service, accountId, epoch, new AndroidAccountDevice(deviceKey, exchangeKey, label, platform, "member", "active"), key);
        } finally {
          ByteArrays.wipe(key);
        }
        return devices;
      }
      return devices;
    } catch (Throwable cause) {
      // Any throwable, checked or not, propagates unchanged.
      throw rethrowUnchecked(cause);
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable cause) throws T {
    throw (T) cause;
  }
}
