/*
 * Keeps an AES key in the Android keystore under a configurable alias, builds a cipher from it,
 * and serves as the biometric prompt callback that tells the host activity when authentication
 * succeeds. The constructor fixes the key spec. initCipher loads the key, generates it through
 * generateKey when it is absent, and puts the shared cipher field into encrypt or decrypt mode.
 * decrypt calls initCipher itself, while encrypt uses the cipher field as already set, normally by
 * getCipher. startAuth shows the prompt, and onAuthenticationSucceeded passes the result on to the
 * login or change-password activity.
 */
package com.talmezo.fluencyflex.gui.startup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KeyGenParameterSpec and the AndroidKeyStore AES generator need API 23, so generateKey and
 * initCipher also check the SDK level at runtime.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends BiometricPrompt.AuthenticationCallback {
    private static final Logger logger = LoggerFactory.getLogger(FingerprintHandler.class.getSimpleName());

    /**
     * Replaced by the constructor argument. setKeyName later changes only the alias used by
     * getKey; spec keeps the alias it was built with.
     */
    private String KEY_NAME = "FluencyMobile";
    private Activity context;
    /**
     * Shared by every cipher method. Its mode is whatever the most recent initCipher call set.
     */
    private Cipher cipher;
    private KeyGenParameterSpec spec;
    private CancellationSignal cancellationSignal;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;

    public FingerprintHandler(Activity activity, String keyName) {
        context = activity;
        KEY_NAME = keyName;

        // The spec allows 256-bit AES in CBC mode with PKCS7 padding for both encrypting and
        // decrypting, which matches the "AES/CBC/PKCS7Padding" transformation requested in
        // initCipher. Using the key needs no user authentication.
        spec = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setKeySize(256)
                .setUserAuthenticationRequired(false)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .build();
    }

    /**
     * Re-initialises the cipher in decrypt mode and returns null when initCipher reports failure.
     * Bytes are turned into a String with the platform default charset, the same one encrypt uses
     * through getBytes.
     */
    public String decrypt(byte[] bytes, byte[] iv) throws BadPaddingException, IllegalBlockSizeException {
        logger.debug("decrypt password in progress using keyname:" + KEY_NAME);


        if (initCipher(false, bytes, iv)) {
            byte[] out = cipher.doFinal(bytes);
            return new String(out);
        }
        return null;
    }

    /**
     * Does not re-initialise the cipher, so getCipher (or initCipher in encrypt mode) must run
     * first. Decrypting the result later needs the IV the cipher picked at init, which is
     * available from getCipher().getIV().
     */
    public byte[] encrypt(String str, byte[] iv) throws BadPaddingException, IllegalBlockSizeException {
        logger.debug("encrypt password in  progress using keyname:" + KEY_NAME);
        logger.debug("encrypt the string of length:" + str.length());
        return cipher.doFinal(str.getBytes());
    }


    /**
     * Creates a new AES key under the spec's alias, and a keystore entry with that alias is
     * replaced. Below API 23 it does nothing. Checked failures are wrapped in
     * KeyGenerationException.
     */
    public void generateKey() throws KeyGenerationException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                logger.info("generate key invoked");
                this.keyStore = KeyStore.getInstance("AndroidKeyStore");
                this.keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");

                // A KeyStore must be loaded before use; AndroidKeyStore takes no input stream,
                // hence null.
                keyStore.load(null);

                keyGenerator.init(spec);

                keyGenerator.generateKey();
            } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                    | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
                logger.error("Error in generateKey", exc);
                throw new KeyGenerationException(exc);
            }
        }
    }

    /**
     * Initialises in encrypt mode only while the field is null. Once any initCipher call has
     * assigned it, the cipher is returned in whatever mode it was left.
     */
    public Cipher getCipher() {
        if (cipher == null) {
            logger.debug("again init getCipher");
            initCipher(true, null, null);
        }
        return cipher;
    }

    public String getKeyName() {
        return KEY_NAME;
    }

    /**
     * Returns true once the cipher is initialised. It returns false below API 23, when key
     * generation fails, or on an invalidated key or bad IV. Other keystore and cipher errors
     * become RuntimeException.
     */
    public boolean initCipher(boolean isEncrypt, byte[] bytes, byte[] iv) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

                if (keyStore == null)
                    keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // getKey returns null when no entry exists under the alias; the null password is
                // passed because keystore entries here have none.
                SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);

                // A new Cipher replaces the shared field on every call, even if initialisation
                // then fails.
                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                logger.debug("initializing cipher");

                if (key == null) {
                    try {
                        logger.debug("key is null hence generating the key and storing in keystore");
                        generateKey();
                        key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                    } catch (Exception exc) {
                        logger.error("Error in generating the key", exc);
                        return false;
                    }
                }
                logger.debug("key :" + spec + "," + key);
                if (isEncrypt) {
                    logger.info("init cipher in encrypt mode");
                    try {
                        // In encrypt mode an unusable key, for example one invalidated by the
                        // platform, is regenerated once and the init retried; a second failure
                        // returns false.
                        cipher.init(cipher.ENCRYPT_MODE, key);
                    } catch (Exception exc) {
                        // The stored key is unusable: generate a fresh one in the keystore
                        try {
                            logger.info("key is null hence generating the key and storing in keystore");
                            generateKey();
                            key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                            cipher.init(cipher.ENCRYPT_MODE, key);
                        } catch (Exception genExc) {
                            logger.error("Error in generating the key", genExc);
                            return false;
                        }
                    }
                } else {
                    // The decrypt path requires a non-null iv. For AES-CBC it must be 16 bytes;
                    // any other length makes init throw InvalidAlgorithmParameterException, so the
                    // method returns false.
                    logger.info("ivlength:" + iv.length);
                    IvParameterSpec param = new IvParameterSpec(iv);
                    cipher.init(cipher.DECRYPT_MODE, key, param);
                    return true;
                }

            } catch (KeyPermanentlyInvalidatedException exc) {
                // Reached from the decrypt path, which does not regenerate, because a new key
                // could not read data encrypted under the old one.
                logger.error("Error in KeyPermanentlyInvalidatedException", exc);
                return false;
            } catch (InvalidAlgorithmParameterException exc) {
                logger.error("Error in InvalidAlgorithmParameterException", exc);
                return false;
            } catch (NoSuchAlgorithmException
                    | NoSuchPaddingException exc) {
                // A missing algorithm or padding cannot be recovered by retrying, so it is
                // rethrown unchecked.
                logger.error("Failed to get cipher", exc);
                throw new RuntimeException("Failed to get Cipher", exc);
            } catch (KeyStoreException
                    | CertificateException | UnrecoverableKeyException
                    | IOException
                    | InvalidKeyException exc) {
                logger.error("Error in initCipher", exc);
                throw new RuntimeException("Failed to init Cipher", exc);
            }

            return true;
        }

        return false;
    }

    /**
     * Errors and failed attempts leave the host activity unchanged.
     */
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Only these two activity types react; with any other host, success has no effect.
        if (context instanceof MhaLoginActivity) {
            ((MhaLoginActivity) context).setSignInButtonClick();
        } else if (context instanceof ChangePasswordActivity) {
            ((ChangePasswordActivity) context).authenticationSuccessFul();
        }
    }

    public void setKeyName(String keyName) {
        this.KEY_NAME = keyName;
    }

    public void startAuth(BiometricPrompt biometricPrompt, BiometricPrompt.PromptInfo promptInfo, BiometricPrompt.CryptoObject cryptoObject) {
        logger.debug("startAuth");
        cancellationSignal = new CancellationSignal();
        // Without USE_FINGERPRINT granted, it returns without showing the prompt or notifying the
        // callback.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        biometricPrompt.authenticate(promptInfo, cryptoObject);

    }

    /**
     * Private and checked, so code outside this class never sees it by type; initCipher catches it
     * as a plain Exception.
     */
    private class KeyGenerationException extends Exception {
        public KeyGenerationException(Exception exc) {
            super(exc);
        }
    }
}
