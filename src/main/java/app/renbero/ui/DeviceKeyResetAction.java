/*
 * Builds a confirm callback for a device-key dialog. Both branches close the dialog by nulling its
 * state and read the account id from the status state. If the id is present, they start an
 * ItemQueryTask through ContentCallbacks.launchOnce, passing the scope, the busy, error and notice
 * states, and a fixed Russian notice. Kind 1 sends task mode 1 with a notice that the root role
 * was handed over and the settings key needs refreshing. Any other kind sends mode 0 with a notice
 * that the device was revoked and active devices need a new settings key.
 */
package app.renbero.ui;

import app.renbero.sync.AccountApi;
import app.renbero.sync.AndroidAccountDevice;
import app.renbero.sync.AndroidAccountStatus;
import app.renbero.trust.MutableState;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class DeviceKeyResetAction implements Function0 {
   public final int kind;
   public final MutableState dialogState;
   public final MutableState statusState;
   public final AccountApi api;
   public final AndroidAccountDevice device;
   public final CoroutineScope scope;
   public final MutableState busyState;
   public final MutableState errorState;
   public final MutableState noticeState;

   /**
    * Only kind 1 is checked in invoke; every other value falls to the default branch.
    */
   public DeviceKeyResetAction(int kind, MutableState dialogState, MutableState statusState, MutableState busyState, MutableState errorState, MutableState noticeState, CoroutineScope scope, AccountApi api, AndroidAccountDevice device) {
      this.kind = kind;
      this.dialogState = dialogState;
      this.statusState = statusState;
      this.api = api;
      this.device = device;
      this.scope = scope;
      this.busyState = busyState;
      this.errorState = errorState;
      this.noticeState = noticeState;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 1: {
         // The dialog is cleared before the account id is checked, so it closes even when nothing
         // is launched.
         this.dialogState.setValue(null);
         String accountId = ((AndroidAccountStatus)this.statusState.getValue()).accountId;
         // With no account id, no task starts and only the dialog dismissal takes effect.
         if (accountId != null) {
            AndroidAccountDevice device = this.device;
            AccountApi api = this.api;
            ContentCallbacks.launchOnce(this.scope, this.busyState, this.errorState, this.noticeState, new ItemQueryTask(api, accountId, device, null, 1), "Root-роль передана. Требуется обновить ключ настроек.");
         }

         return Unit.INSTANCE;
      }
      default: {
         this.dialogState.setValue(null);
         String accountId = ((AndroidAccountStatus)this.statusState.getValue()).accountId;
         if (accountId != null) {
            AndroidAccountDevice device = this.device;
            AccountApi api = this.api;
            ContentCallbacks.launchOnce(this.scope, this.busyState, this.errorState, this.noticeState, new ItemQueryTask(api, accountId, device, null, 0), "Устройство отозвано. Требуется раздать новый ключ настроек активным устройствам.");
         }

         return Unit.INSTANCE;
      }
      }
   }
}
