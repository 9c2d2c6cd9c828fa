/*
 * XORs bytes in place in runs of PIECE_LENGTH, leaving SKIP bytes untouched between runs; because
 * XOR undoes itself, encode and decode are the same operation.
 */
package com.obvanix.pd.utils;

/**
 * 自定义加解密算法 ; 使用异或,和固定长度隔段跳过的方式
 *
 */
public class CustomEncrpyUtil {

  private static final int KEY = 0x77;

  private static int PIECE_LENGTH = 20;

  private static int SKIP = 4;

  public static void encodeBytes(byte[] sourceBytes) {
    int skip = SKIP;
    int length = sourceBytes.length;
    // Example with 30 bytes: indices 0-19 are XORed, 20-23 skipped, 24-29 XORed; an empty array is
    // left as is.
    for (int i = 0; i < length;) {
      for (int j = 0; j < PIECE_LENGTH; j++) {
        sourceBytes[i] = (byte) (sourceBytes[i] ^ KEY);
        i++;
        if (i >= length) {
          break;
        }
      }
      if (i >= length) {
        break;
      }
      i += skip;
    }
  }

  public static byte[] decodeBytes(byte[] decodeBytes) {
    int skip = SKIP;
    int length = decodeBytes.length;
    for (int i = 0; i < length;) {
      for (int j = 0; j < PIECE_LENGTH; j++) {
        decodeBytes[i] = (byte) (decodeBytes[i] ^ KEY);
        i++;
        if (i >= length) {
          break;
        }
      }
      if (i >= length) {
        break;
      }
      i += skip;
    }
    return decodeBytes;
  }

}
