/*
 * Stand-in for the device keystore, which Robolectric (the app's host) lacks: a JCA provider named
 * "AndroidKeyStore" with what the app asks of it (gui/startup/FingerprintHandler): the KeyStore
 * "AndroidKeyStore", a KeyGenerator "AES" that takes the key spec (KeyGenParameterSpec) as a plain
 * AlgorithmParameterSpec and reads its alias and key size through its getters (Robolectric loads
 * Android's classes in its own class loader), and the Cipher "AES/CBC/PKCS7Padding". Keys are kept
 * by alias for the life of the JVM and, as on a device, never leave it: a key's encoding is null and
 * only this provider's cipher takes it. The helper that starts the app installs it, never app code.
 */
package keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /** The device's keys by alias. */
    private static final Map<String, DeviceKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "device keystore stand-in: AES keys kept by alias");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("Cipher.AES/CBC/PKCS7Padding", CbcCipher.class.getName());
    }

    /** Adds the provider to the JVM's providers, unless one of its name is there already. */
    public static void install() {
        if (Security.getProvider(NAME) == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /** A key of the store: its alias and its bytes, which it does not give out. */
    public static final class DeviceKey implements SecretKey {
        private final String alias;
        private final transient byte[] bytes;

        DeviceKey(String alias, byte[] bytes) {
            this.alias = alias;
            this.bytes = bytes;
        }

        @Override
        public String getAlgorithm() {
            return "AES";
        }

        @Override
        public String getFormat() {
            return null;
        }

        @Override
        public byte[] getEncoded() {
            return null;
        }

        @Override
        public String toString() {
            return NAME + " key " + alias;
        }
    }

    /** KeyStore "AndroidKeyStore": the keys by alias; it needs no file and no password. */
    public static final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null) {
                throw new IllegalArgumentException("the device keystore loads from no stream");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device keystore is not written to a stream");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // This stub gives no creation date for any alias, unlike Android's keystore, which
            // reports when each key entry was made.
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made in the device keystore by its KeyGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made in the device keystore by its KeyGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            // Certificate entries are refused here, unlike Android's keystore, which can hold
            // trusted certificates under an alias.
            throw new UnsupportedOperationException("the device keystore holds no certificates here");
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }

    /** KeyGenerator "AES": makes a key of the spec's size under the spec's alias and keeps it in the store. */
    public static final class Generator extends KeyGeneratorSpi {
        private String alias;
        private int size;
        private SecureRandom random;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            try {
                // Only the alias and key size are read from the spec. Purposes, block modes,
                // paddings and the user-authentication requirement are ignored, so a key made here
                // can encrypt and decrypt in any mode and at any time. Android's keystore instead
                // enforces each of these, and throws on cipher init when a key that needs the
                // user's authentication is used without it.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException | RuntimeException e) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required", e);
            }
            if (size < 0) {
                size = 128;
            } else if (size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("unsupported AES key size: " + size);
            }
            this.random = random == null ? new SecureRandom() : random;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("not initialized");
            }
            byte[] bytes = new byte[size / 8];
            random.nextBytes(bytes);
            DeviceKey key = new DeviceKey(alias, bytes);
            KEYS.put(alias, key);
            return key;
        }
    }

    /** Cipher "AES/CBC/PKCS7Padding" with a key of the store (PKCS#7 on AES's 16-byte blocks is what the JDK calls PKCS5). */
    public static final class CbcCipher extends CipherSpi {
        private final Cipher aes;

        public CbcCipher() throws GeneralSecurityException {
            aes = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        private static Key bytesOf(Key key) throws InvalidKeyException {
            if (!(key instanceof DeviceKey)) {
                throw new InvalidKeyException("not a key of the device keystore: " + key);
            }
            return new SecretKeySpec(((DeviceKey) key).bytes, "AES");
        }

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            aes.init(opmode, bytesOf(key), random == null ? new SecureRandom() : random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            // A caller-given IV is taken for encryption too. Android's keystore refuses one by
            // default, because keys there require randomized encryption unless their spec turns
            // this off.
            aes.init(opmode, bytesOf(key), params, random == null ? new SecureRandom() : random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            aes.init(opmode, bytesOf(key), params, random == null ? new SecureRandom() : random);
        }

        @Override
        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            if (!"CBC".equalsIgnoreCase(mode)) {
                throw new NoSuchAlgorithmException(mode);
            }
        }

        @Override
        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            if (!"PKCS7Padding".equalsIgnoreCase(padding)) {
                throw new NoSuchPaddingException(padding);
            }
        }

        @Override
        protected int engineGetBlockSize() {
            return aes.getBlockSize();
        }

        @Override
        protected int engineGetOutputSize(int inputLen) {
            return aes.getOutputSize(inputLen);
        }

        @Override
        protected byte[] engineGetIV() {
            return aes.getIV();
        }

        @Override
        protected AlgorithmParameters engineGetParameters() {
            return aes.getParameters();
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return aes.update(input, inputOffset, inputLen);
        }

        @Override
        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return aes.update(input, inputOffset, inputLen, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return aes.doFinal(input, inputOffset, inputLen);
        }

        @Override
        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return aes.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
