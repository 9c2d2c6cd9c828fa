package com.obvanix.pd.utils;

import com.sun.crypto.provider.SunJCE;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密
 *
 */
public class DesUtil {

  private static String defaultKey = "YOUR_DES_KEY";

  /**
   * Created once per instance and reused by every encrypt and decrypt call. A Cipher holds state
   * and is not thread-safe.
   */
  private Cipher encryptCipher = null;

  private Cipher decryptCipher = null;

  /**
   * 将byte数组转换为表示16进制值的字符串 
   *
   * @param arr
   * @return
   * @throws Exception
   */
  public static String byteArr2HexStr(byte[] arr) throws Exception {
    int iLen = arr.length;
    // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
    StringBuffer sb = new StringBuffer(iLen * 2);
    for (int i = 0; i < iLen; i++) {
      // A Java byte is signed, so -1 becomes 255 and prints as "ff".
      int intTmp = arr[i];
      // 把负数转换为正数
      while (intTmp < 0) {
        intTmp = intTmp + 256;
      }
      // 小于0F的数需要在前面补0
      if (intTmp < 16) {
        sb.append("0");
      }
      sb.append(Integer.toString(intTmp, 16));
    }
    return sb.toString();
  }

  /**
   * 将表示16进制值的字符串转换为byte数组
   *
   * @param strIn
   * @return
   * @throws Exception
   */
  public static byte[] hexStr2ByteArr(String strIn) throws Exception {
    byte[] arrB = strIn.getBytes();
    int iLen = arrB.length;

    // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
    byte[] arrOut = new byte[iLen / 2];
    for (int i = 0; i < iLen; i = i + 2) {
      String strTmp = new String(arrB, i, 2);
      // parseInt gives 0–255, and the cast folds it back into a signed byte, e.g. "ff" becomes -1.
      arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
    }
    return arrOut;
  }

  /**
   * 默认构造方法，使用默认密钥
   *
   * @throws Exception
   */
  public DesUtil() throws Exception {
    this(defaultKey);
  }

  /**
   * 指定密钥构造方法
   *
   * @param strKey
   * @throws Exception
   */
  public DesUtil(String strKey) throws Exception {
    // Registers the provider on every construction.
    Security.addProvider(new SunJCE());
    Key key = getKey(strKey.getBytes());

    // With no mode or padding named, the provider's defaults apply, and both ciphers must use the
    // same ones.
    encryptCipher = Cipher.getInstance("DES");
    encryptCipher.init(Cipher.ENCRYPT_MODE, key);

    decryptCipher = Cipher.getInstance("DES");
    decryptCipher.init(Cipher.DECRYPT_MODE, key);
  }

  /**
   * 加密字节数组
   *
   * @param arrB
   * @return
   * @throws Exception
   */
  public byte[] encrypt(byte[] arrB) throws Exception {
    return encryptCipher.doFinal(arrB);
  }

  /**
   * 加密字符串
   *
   * @param strIn
   * @return
   * @throws Exception
   */
  public String encrypt(String strIn) throws Exception {
    // The output is lowercase hex, twice the ciphertext length. The plaintext uses the platform
    // default charset.
    return byteArr2HexStr(encrypt(strIn.getBytes()));
  }

  /**
   * 解密字节数组
   *
   * @param arrB
   * @return
   * @throws Exception
   */
  public byte[] decrypt(byte[] arrB) throws Exception {
    return decryptCipher.doFinal(arrB);
  }

  /**
   * 解密字符串
   *
   * @param strIn
   * @return
   * @throws Exception
   */
  public String decrypt(String strIn) throws Exception {
    // Expects hex as produced by encrypt(String). The result is decoded with the platform default
    // charset.
    return new String(decrypt(hexStr2ByteArr(strIn)));
  }

  /**
   * 从指定字符串生成密钥，密钥所需的字节数组长度为8位 不足8位时后面补0，超出8位只取前8位
   *
   * @param arrBTmp
   * @return
   * @throws Exception
   */
  private Key getKey(byte[] arrBTmp) throws Exception {
    // 创建一个空的8位字节数组（默认值为0）
    byte[] arrB = new byte[8];
    // 将原始字节数组转换为8位
    for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
      // Copies at most 8 bytes, and shorter keys keep zero padding. For example, "dsds " fills 5
      // bytes and leaves 3 zeros.
      arrB[i] = arrBTmp[i];
    }

    // 生成密钥
    return new SecretKeySpec(arrB, "DES");
  }

  /**
   * 测试
   *
   * @param args
   */
  public static void main(String[] args) throws Exception {
    DesUtil des = new DesUtil();// 默认密钥

    System.out.println(des.decrypt("757111a50a972f919d9d9697728cb6359c06ec2b39d90222c5e785a06ba822049e2e42f45fe4d523"));
      des = new DesUtil("dsds ");// 自定义密钥
      System.out.println(des.encrypt(""));
      System.out.println(des.decrypt("30075ed51d0a3bf0"));
  }

}
