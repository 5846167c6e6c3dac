/*
 * Applies DbEncryptor to a value only when the given version equals EncryptionVersion.VALUE_TWO;
 * any other version returns the value unchanged.
 */
package com.evdedex.internal;

public final class FieldCrypto {

    public static String encryptIfNeeded(int encryptionVersion, String value) {
        if (encryptionVersion == EncryptionVersion.VALUE_TWO) {
            // Needs SdkInitTask to have set SdkCore.instance.encryptor first.
            DbEncryptor encryptor = SdkCore.instance.encryptor;
            value = encryptor.encrypt(value);
        }
        return value;
    }

    public static String decryptIfEncrypted(int encryptionVersion, String value) {
        if (encryptionVersion == EncryptionVersion.VALUE_TWO) {
            DbEncryptor encryptor = SdkCore.instance.encryptor;
            value = encryptor.decrypt(value);
        }
        return value;
    }
}
