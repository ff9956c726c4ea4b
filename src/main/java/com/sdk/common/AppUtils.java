/*
 * Converts density-independent pixels to screen pixels and decrypts Base64 text with AES-CBC,
 * using a key and IV built inside the class. decrypt returns an empty string on any failure,
 * including a bad Base64 input, a wrong key or a null key or IV from the helpers.
 */
package com.sdk.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
    public static int dpToPx(float dp)
    {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int)(dp * AppContext.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String decrypt(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, getAesKey(), getAesIv());
            bytes = cipher.doFinal(bytes);
            // The decrypted bytes are decoded with the platform default charset.
            return new String(bytes);
        } catch (Throwable e) {
            return "";
        }
    }

    static Key getAesKey() {
        try {
            // A SHA-256 digest is 32 bytes, so the key is an AES-256 key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("I AM FINE".getBytes("UTF-8"));
            return new SecretKeySpec(digest, "AES");
        } catch (Exception e) {
            return null;
        }
    }
    static AlgorithmParameterSpec getAesIv() {
        try {
            return new IvParameterSpec("AreYouOkThankYou".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

}
