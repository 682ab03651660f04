/*
 * Decodes incoming binder transactions by their code. Codes 3, 4, 6, 7 and 9 each read their
 * parcelables in a fixed order and finish the read. Code 8 also posts the AccountResult to the
 * session handler. Every handled code writes no exception to the reply and returns true, and any
 * other code returns false.
 */
package signin;

import ledger.DeliveryLedger;

import binder.SortOrder;

import account.AccountException;
import reader.ParcelReader;
import session.SessionState;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/** バインダー越しの呼び出しを受ける stub クラス。コード 8 の結果だけをハンドラへ渡す。 */
public abstract class SignInServiceStub extends SortOrder {
    public SignInServiceStub(String descriptor, int type) {
        super(descriptor, type);
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply) {
        // Each branch must read its parcelables in the order the sender wrote them before
        // finishRead closes the parcel.
        if (code == 3) {
            AccountException accountException = (AccountException) ParcelReader.readParcelable(parcel, AccountException.CREATOR);
            SignInIntentResult signInIntentResult = (SignInIntentResult) ParcelReader.readParcelable(parcel, SignInIntentResult.CREATOR);
            ParcelReader.finishRead(parcel);
        } else if (code == 4) {
            Status status = (Status) ParcelReader.readParcelable(parcel, Status.CREATOR);
            ParcelReader.finishRead(parcel);
        } else if (code == 6) {
            Status status2 = (Status) ParcelReader.readParcelable(parcel, Status.CREATOR);
            ParcelReader.finishRead(parcel);
        } else {
            if (code != 7) {
                if (code == 8) {
                    AccountResult accountResult = (AccountResult) ParcelReader.readParcelable(parcel, AccountResult.CREATOR);
                    ParcelReader.finishRead(parcel);
                    // The cast needs the concrete stub to be a SessionState; any other subclass
                    // gets a ClassCastException on code 8.
                    SessionState sessionState = (SessionState) this;
                    DeliveryLedger deliveryLedger = new DeliveryLedger(8, sessionState, accountResult, false);
                    // The DeliveryLedger task runs on the session handler's thread, so onTransact
                    // does not wait for it before replying.
                    sessionState.handler.post(deliveryLedger);
                } else {
                    if (code != 9) {
                        // Unknown codes return false without writing to reply.
                        return false;
                    }
                    StringListResult stringListResult = (StringListResult) ParcelReader.readParcelable(parcel, StringListResult.CREATOR);
                    ParcelReader.finishRead(parcel);
                }
                reply.writeNoException();
                return true;
            }
            // Code 7 reads a Status followed by a GoogleSignInAccount, in that order.
            Status status3 = (Status) ParcelReader.readParcelable(parcel, Status.CREATOR);
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelReader.readParcelable(parcel, GoogleSignInAccount.CREATOR);
            ParcelReader.finishRead(parcel);
        }
        reply.writeNoException();
        return true;
    }
}
