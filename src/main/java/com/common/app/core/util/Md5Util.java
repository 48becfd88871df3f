/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as lowercase hex.
 */
package com.common.app.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

  public static String md5(String string) {
    MessageDigest digester = null;
    try {
      digester = MessageDigest.getInstance("MD5");
      digester.reset();
      digester.update(string.getBytes("UTF-8"));
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    byte[] bytes = digester.digest();
    StringBuilder hexString = new StringBuilder();
    for (byte b : bytes) {
      // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). Values below 16 get a
      // leading zero, so 0x0A becomes "0a" and every byte takes two characters, 32 in all.
      int hexInt = b & 0xFF;
      if (Integer.toHexString(hexInt).length() == 1) {
        hexString.append("0").append(Integer.toHexString(hexInt));
      } else {
        hexString.append(Integer.toHexString(hexInt));
      }
    }
    return hexString.toString();
  }
}
