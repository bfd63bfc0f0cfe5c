package com.cmcm.cmgame;

/**
 * Told the account's restore payload whenever a login or a token refresh brings one.
 */
public interface RestorePayloadListener {
    void onRestorePayload(String restorePayload);
}
