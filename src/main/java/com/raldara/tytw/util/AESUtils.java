/*
 * AES-CBC string encryption with PKCS5 padding. toKey hashes the key string with SHA-256 and keeps
 * the first 16 bytes as an AES-128 key. encrypt puts a fresh random 16-byte IV in front of the
 * ciphertext and Base64-encodes the whole; decrypt splits that layout apart again, so both sides
 * need the same key string.
 */
package com.raldara.tytw.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密, 密钥由给定字符串的SHA-256摘要得到, 密文为 Base64(IV + 密文)
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        // Copies the IV into a longer array and appends the ciphertext after it. For 5 bytes of
        // UTF-8 text, padding gives 16 ciphertext bytes, 32 bytes in all, which become 44 Base64
        // characters.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws Exception {
        byte[] data = Base64.decode(text.trim(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(key), new IvParameterSpec(data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
    }

    private static SecretKeySpec toKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
