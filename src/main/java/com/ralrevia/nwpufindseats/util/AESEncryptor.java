/*
 * Encrypts text with AES in CBC mode under a key derived from the seed, puts a fresh random
 * 16-byte IV before the ciphertext, and Base64-encodes the whole without line breaks. decrypt
 * takes the same layout apart, so it reads only encrypt's output made with the same seed.
 */
package com.ralrevia.nwpufindseats.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存密码用的AES加密：密钥由种子的SHA-256得出，随机IV放在密文前，结果以Base64保存
 */
public class AESEncryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        // copyOf pads the IV with zeros to the full length, and the ciphertext then fills bytes 16
        // onward. A 5-byte text pads to one 16-byte block, giving 32 bytes before Base64.
        byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
    }

    private static SecretKeySpec key(String seed) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
        // Only the first 16 of the 32 digest bytes are used, which makes a 128-bit AES key.
        return new SecretKeySpec(digest, 0, 16, "AES");
    }
}
