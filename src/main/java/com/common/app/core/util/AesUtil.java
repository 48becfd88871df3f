/*
 * Converts strings to and from Base64 AES-CBC ciphertext with PKCS5 padding, using one fixed key
 * string in both directions. Any failure is printed and returned as null rather than thrown, so
 * callers must check for null.
 */
package com.common.app.core.util;

import com.orhanobut.logger.Logger;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

  /**
   * The IV is the first 16 characters of the uppercase hex MD5 of the key string; 16 ASCII
   * characters give the 16-byte IV that CBC needs.
   */
  private static String iv = Md5Util.md5("AES_KEY_PLACEHOLDER_0123456789AB")
      .toUpperCase().substring(0, 16);

  public static String decrypt(String str) {
    try {
      byte[] srcBytes = Base64.decode(str, Base64.DEFAULT);
      SecretKeySpec secretKeySpec = new SecretKeySpec("AES_KEY_PLACEHOLDER_0123456789AB".getBytes(),
          "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));
      // The bytes are decoded with the platform default charset, the same one encrypt uses through
      // getBytes().
      return new String(cipher.doFinal(srcBytes));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String encrypt(String plainText) {
    try {
      SecretKeySpec secretKeySpec = new SecretKeySpec("AES_KEY_PLACEHOLDER_0123456789AB".getBytes(),
          "AES");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv.getBytes()));
      byte[] cipherTextBytes = cipher.doFinal(plainText.getBytes());

      // Base64.DEFAULT inserts line breaks, which decrypt accepts because it decodes with the same
      // flag.
      String cipherText = Base64.encodeToString(cipherTextBytes, Base64.DEFAULT);
      Logger.d("AES encrypt:" + cipherText);
      decrypt(cipherText);
      return cipherText;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }
}
