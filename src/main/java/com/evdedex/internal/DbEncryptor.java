/*
 * Encrypts and decrypts database strings with AES/CBC, using one key and one IV for the life of
 * the object. The constructor reads or creates a 16-byte IV in preferences, then loads or creates
 * a Base64 AES key. When the Android keystore is available, the stored key is wrapped with an RSA
 * key pair held under a fixed alias, and a preference flag records whether the stored value is
 * wrapped. encrypt and decrypt both use the derived secretKey and ivSpec, so stored values are
 * read back with the same preference key and IV.
 */
package com.evdedex.internal;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

/**
 * Encrypts and decrypts values stored in the local database.
 */
public class DbEncryptor {

    private static final String TAG = DbEncryptor.class.getSimpleName();
    //This is the saved key
    private SecretKey secretKey;
    // Keystore class that maintains the keys
    private KeyStore keyStore = null;
    private SecureRandom random = new SecureRandom();
    /**
     * Shared by every encrypt and decrypt call; it is created once and then reloaded from
     * preferences on later runs.
     */
    IvParameterSpec ivSpec;

    public DbEncryptor() {

        byte[] iv;

        final LpPreferences pref = LpPreferences.getInstance();

        final String sIv = pref.getString("initializationVector", "appLevelPreferences", null);

        // The first run stores a fresh random IV, Base64-encoded; later runs decode the same
        // bytes, so earlier values stay decryptable.
        if (sIv == null) {
            //Create new one
            iv = new byte[16];
            random.nextBytes(iv);
            LpPreferences.getInstance().putString("initializationVector", "appLevelPreferences", Base64.encodeToString(iv, Base64.DEFAULT));
        } else {
            iv = Base64.decode(sIv, Base64.DEFAULT);
        }
        ivSpec = new IvParameterSpec(iv);

        // Load the keystore
        try {
            // On devices below API 18, keyStore stays null.
            if (isKeyStoreSupported()) {
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null, null);
            }
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
        }

        // Get the key
        String key = pref.getString("dbEncryptionKey", "appLevelPreferences", null);
        KeyStore.PrivateKeyEntry entry = null;
        try {
            // If keyStore is null or the alias has no entry, the exception is swallowed and entry
            // stays null, which sends the constructor to the new-key branch.
            entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("androidInfraDbEncKey", null);
        } catch (Exception ex) {
            // no entry
        }
        // An existing key is reused only when both the stored key and the keystore entry exist. If
        // the flag says the key is wrapped, it is unwrapped with the RSA private key. Otherwise,
        // on a keystore-capable device, saveDbKey wraps and stores it, while the local key
        // variable keeps the plain Base64 text for this run.
        if (key != null && entry != null) {
            // decrypt the key
            if (pref.getBoolean("dbEncryptionUsesKeyStore", "appLevelPreferences", false)) {
                key = decryptDbKey(key);
            } else if (isKeyStoreSupported()) {
                // save the key in the keystore
                saveDbKey(key);
            }
        } else {
            // need to create a new key
            key = generateDbKey();
            // saveDbKey persists the wrapped form, but its return value is ignored, so secretKey
            // is built from the plain Base64 key returned by generateDbKey.
            saveDbKey(key);
        }

        // Create the secret key
        byte[] keyBytes = Base64.decode(key, Base64.DEFAULT);
        // increment the first byte to differentiate it from the iv
        keyBytes[0]++;
        // Because of the increment above, the AES key bytes differ from the stored bytes in their
        // first byte; a value of 127 wraps to -128. A 32-byte key gives AES-256.
        secretKey = new SecretKeySpec(keyBytes, "AES");
    }

    private String decryptDbKey(String encryptedKey) {

        String decryptedKey = null;
        try {
            final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("androidInfraDbEncKey", null);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
            // Reads the RSA-decrypted bytes one at a time into a list, copies them into an array,
            // and decodes them as UTF-8, which gives back the Base64 key text that saveDbKey
            // wrapped.
            final CipherInputStream cis = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedKey, Base64.DEFAULT)), cipher);
            final ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cis.read()) != -1) {
                values.add((byte) nextByte);
            }

            final byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i);
            }

            decryptedKey = new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing entry, is logged and null is returned.
            Logger.error(TAG, e);
        }
        return decryptedKey;
    }

    // Saves the key
    private String saveDbKey(String key) {

        boolean keyStoreUsed;

        // Wraps the key with the public key of the RSA pair, creating the pair if the alias is
        // absent, and stores the Base64 ciphertext. If wrapping fails or the keystore is
        // unsupported, the plain key is stored and the flag is false, so the constructor will not
        // try to unwrap it.
        if (isKeyStoreSupported()) {

            keyStoreUsed = true;

            generateKeyPair("androidInfraDbEncKey");

            try {

                final KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry)keyStore.getEntry("androidInfraDbEncKey", null);

                // Encrypt the text
                Cipher inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                inputCipher.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
                cipherOutputStream.write(key.getBytes("UTF-8"));
                // Closing finishes the cipher, which flushes the padded RSA block into
                // outputStream before it is read.
                cipherOutputStream.close();

                key = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);

            } catch (Exception e) {

                Logger.error(TAG, e);
                keyStoreUsed = false;
            }
        } else {

            keyStoreUsed = false;
        }

        final LpPreferences pref = LpPreferences.getInstance();

        // The key and the flag are written together; the constructor reads the flag to choose
        // between decryptDbKey and saving again.
        pref.putString("dbEncryptionKey", "appLevelPreferences", key);
        pref.putBoolean("dbEncryptionUsesKeyStore", "appLevelPreferences", keyStoreUsed);

        return key;
    }


    // Generates the base64 encoded key
    private String generateDbKey() {

        String key;

        try {

            // Generate a key
            final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // 256 bits is 32 bytes, the same length as the SecureRandom fallback below, so both
            // paths give 32 random bytes, Base64-encoded.
            keyGen.init(256);
            final SecretKey key2 = keyGen.generateKey();
            key = Base64.encodeToString(key2.getEncoded(), Base64.DEFAULT);

        } catch (NoSuchAlgorithmException e) {

            Logger.error(TAG, e);

            // fallback: create the key using SecureRandom
            final byte[] randomBytes = new byte[32];
            random.nextBytes(randomBytes);
            key = Base64.encodeToString(randomBytes, Base64.DEFAULT);
        }

        return key;
    }

    // Generate a public/private key pair to save
    private KeyPair generateKeyPair(String alias) {
        KeyPair keyPair = null;
        if (isKeyStoreSupported()) {
            try {
                // An existing pair is left as is and null is returned; saveDbKey ignores the
                // return value and fetches the pair from the keystore by alias.
                if (!keyStore.containsAlias(alias)) {
                    Calendar endDate = Calendar.getInstance();
                    Calendar startDate = Calendar.getInstance();
                    // The certificate is valid from now for 120 years.
                    endDate.add(Calendar.YEAR, 120);

                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(SdkCore.instance.appContext)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=DBKeyEncryptor, O=ExampleCo"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(startDate.getTime())
                            .setEndDate(endDate.getTime())
                            .build();

                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                    generator.initialize(spec);
                    keyPair = generator.generateKeyPair();
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        return keyPair;
    }

    private static boolean isKeyStoreSupported() {
        // API 18 is the level from which the AndroidKeyStore provider and KeyPairGeneratorSpec are
        // used here.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Encrypts the text with AES/CBC/PKCS5Padding.
     *
     * @param inString the plain text
     * @return the Base64 encoded cipher text, or the input if it is empty or encryption fails
     */
    final String encrypt(String inString) {
        String result = inString;
        if (!TextUtils.isEmpty(result)) {
            try {
                // With a fixed key and IV, equal plain texts give equal cipher texts; for example,
                // encrypting "abc" twice returns the same string.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
                return Base64.encodeToString(cipher.doFinal(result.getBytes("UTF-8")), Base64.DEFAULT);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
        return result;
    }

    /**
     * Decrypts Base64 encoded AES/CBC/PKCS5Padding cipher text.
     *
     * @param inString the Base64 encoded cipher text
     * @return the plain text, or an empty string if the input is empty or decryption fails
     */
    final String decrypt(String inString) {
        String result = "";
        if (!TextUtils.isEmpty(inString)) {

            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                // A malformed Base64 string or a padding failure from a wrong key both land in the
                // catch and give an empty string.
                byte[] enc = Base64.decode(inString, Base64.DEFAULT);
                byte[] utf8 = cipher.doFinal(enc);
                result = new String(utf8, "UTF-8");
            } catch (Exception e) {
                Logger.error(TAG, e);
                result = "";
            }
        }
        return result;
    }

    /**
     * Reads the configured encryption version.
     */
    public static int getEncryptionVersion(Context context) {
        // This default is kept only when the resource is missing; only NotFoundException is
        // caught, so other failures propagate.
        int result = EncryptionVersion.VALUE_TWO;
        try {
            result = EncryptionVersion.valueAt(context.getResources().getInteger(Resources3.IntegerIds.encryptionVersion));
        } catch (Resources.NotFoundException ex) {
            Logger.error(TAG, ex);
        }
        return result;
    }
}
