/*
 * Wraps the custom byte scrambler with Base64 so strings can be encoded and decoded as text.
 */
package com.obvanix.pd.utils;

public class CommomUtil {
	  /**
	   * 加密 字符串加密
	   * 
	   * @param source
	   * @return
	   */
	  public static String encrpyEncode(String source) {
		// Null or whitespace-only input yields null instead of an encoded string.
		if (source == null||source.trim().length()==0) {
			return null;
		}
	    byte[] data = source.getBytes();
	    CustomEncrpyUtil.encodeBytes(data);
	    data = Base64.encodeFetchString(data).getBytes();
	    
	    return new String(data);
	  }

	  /**
	   * 解密 字符串解密
	   * 
	   * @param source
	   * @return
	   */
	  public static String encrpyDecode(String source) {
		  
		if (source == null||source.trim().length()==0) {
			return null;
		}
	    byte[] data = Base64.decode(source);
	    // Same routine as encoding; applying it again restores the original bytes.
	    data = CustomEncrpyUtil.decodeBytes(data);
	    return new String(data);
	  }
}
