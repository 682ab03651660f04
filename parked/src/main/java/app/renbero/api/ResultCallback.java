package app.renbero.api;

import connection.AccountException;

/**
 * Callback interface for receiving the result of an account operation.
 */
public interface ResultCallback {
    void onResult(AccountException result);
}
