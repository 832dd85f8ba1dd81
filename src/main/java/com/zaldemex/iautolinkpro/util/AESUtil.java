package com.zaldemex.iautolinkpro.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the remembered login password unreadable in preferences. The text is AES/CBC encrypted
 * with a fresh random IV put in front of it, and the whole is stored as Base64.
 */
public class AESUtil {

    private static final String TAG = "AESUtil";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String KEY_SEED = "LOGIN_USER_PASSWORD.LAST_PASSWORD";

    private static final int IV_LENGTH = 16;

    /**
     * 128-bit key: the first 16 bytes of the SHA-256 of KEY_SEED.
     */
    private static SecretKeySpec getKey() throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(String content) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
            byte[] result = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "encrypt failed", e);
            return "";
        }
    }

    /**
     * Reverses encrypt. Never throws: text that does not decrypt gives an empty string.
     */
    public static String decrypt(String content) {
        try {
            byte[] data = Base64.decode(content, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(data, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Logger.getLogger().e(TAG, "decrypt failed", e);
            return "";
        }
    }
}
