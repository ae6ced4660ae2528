/*
 * Builds an AES/CBC/PKCS7 cipher whose key sits in the Android Keystore and can only be used after
 * user authentication. It also checks for fingerprint hardware and enrolled prints, and passes
 * fingerprint events on to a FingerprintListener. initCipher calls createKey, gets the cipher,
 * then reloads the keystore and initializes the cipher for encryption with that key; a failure at
 * any of these steps reports onFailure(111) and returns false. isFingerprintReady reports missing
 * hardware or missing prints through the same listener. The inner FingerprintCallback turns
 * framework authentication events into listener calls, and cancel stops a pending request held in
 * cancellationSignal.
 */
package com.brilalor.audiomanagervault.secretvault.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class FingerprintAuthenticator {
    // A fresh alias per process, so a new key is generated on every start.
    private static final String keyAlias = UUID.randomUUID().toString();

    /**
     * Stays null until initCipher gets an instance; it is initialized for encryption only when
     * initCipher returns true.
     */
    public Cipher cipher;
    public FingerprintListener listener;
    /**
     * cancel sets this back to null after cancelling, so a second cancel call does nothing.
     */
    public CancellationSignal cancellationSignal;
    public boolean cancelled;
    public Context context;
    /**
     * Set by createKey and reused by initCipher to look up the key under the same alias.
     */
    private KeyStore keyStore;

    private FingerprintAuthenticator(Context context, FingerprintListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public static FingerprintAuthenticator create(Context context, FingerprintListener listener) {
        return new FingerprintAuthenticator(context, listener);
    }

    /**
     * Generates an AES key under keyAlias for encrypting and decrypting, with CBC blocks and PKCS7
     * padding and user authentication required. It returns false if getting the keystore or
     * generator, loading the keystore, or generating the key throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean createKey() {
        // Cleared first, so if KeyStore.getInstance throws, keyStore stays null rather than
        // keeping an older instance.
        keyStore = null;
        boolean created = false;

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            try {
                keyStore.load(null);
                keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
                created = true;
            } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exception) {
                created = false;
            }
        } catch (NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException exception) {
            created = false;
        }
        return created;
    }

    /**
     * Returns true only when key creation, cipher lookup and cipher initialization all succeed.
     * Each failure reports onFailure(111) exactly once before returning false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final boolean initCipher() {
        boolean available = false;

        if (createKey()) {
            try {
                cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                available = true;
            } catch (NoSuchAlgorithmException | NoSuchPaddingException exception) {
                available = false;
            }
        } else {
            available = false;
        }

        // Returns early so that cipher.init is never tried on a null cipher or a missing key.
        if (!available) {
            listener.onFailure(111);
            return available;
        }

        try {
            keyStore.load(null);
            // Android Keystore entries take no password, so null is passed; the cast works because
            // createKey stored a symmetric AES key.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(keyAlias, null));
        } catch (KeyPermanentlyInvalidatedException exception) {
            listener.onFailure(111);
            available = false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException exception) {
            listener.onFailure(111);
            available = false;
        }
        return available;
    }

    /**
     * Uses the context passed in, not the field. Below API 23 it returns false without calling the
     * listener. Otherwise it reports onHardwareMissing or onNoFingerprintEnrolled and returns true
     * only when hardware exists and at least one print is enrolled.
     */
    public final boolean isFingerprintReady(Context context) {
        boolean available = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(context);
            if (!fingerprintManager.isHardwareDetected()) {
                listener.onHardwareMissing();
            } else {
                if (fingerprintManager.hasEnrolledFingerprints()) available = true;
                else listener.onNoFingerprintEnrolled();
            }
        }
        return available;
    }

    /**
     * Sets cancelled only when a request is pending.
     */
    public final void cancel() {
        if (cancellationSignal != null) {
            cancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    /**
     * Extends the framework callback, not the compat one. Errors map to code 111, help hints to
     * 222 and a rejected finger to 100, while success calls onAuthenticated.
     */
    public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        @Override
        public final void onAuthenticationError(int errMsgId, CharSequence errString) {
            errString.toString();
            listener.onFailure(111);
        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            helpString.toString();
            listener.onFailure(222);
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            result.getCryptoObject();
            listener.onAuthenticated();
        }

        @Override
        public final void onAuthenticationFailed() {
            listener.onFailure(100);
        }
    }
}
