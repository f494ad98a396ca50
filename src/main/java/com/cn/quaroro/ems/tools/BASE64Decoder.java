/*
 * Decodes Base64 with the MIME decoder, which skips line breaks, and rethrows malformed input as
 * CEFormatException.
 */
package com.cn.quaroro.ems.tools;

import java.util.Base64;

/**
 * Base64解码
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String s) throws CEFormatException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new CEFormatException(e.getMessage());
		}
	}
}
