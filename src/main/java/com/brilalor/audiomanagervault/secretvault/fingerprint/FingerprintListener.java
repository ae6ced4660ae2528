/*
 * Callback through which the fingerprint authenticator reports success, numeric failure codes,
 * missing hardware or no enrolled prints.
 */
package com.brilalor.audiomanagervault.secretvault.fingerprint;

public interface FingerprintListener {
    void onAuthenticated();

    void onFailure(int code);

    void onHardwareMissing();

    void onNoFingerprintEnrolled();
}
