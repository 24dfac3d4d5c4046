/*
 * Turns a string into the lowercase hex MD5 digest of its UTF-8 bytes. md5crypt hashes the input,
 * and hex renders each digest byte as two characters through the shared digit table.
 */
package kd.fi.er.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class MD5 {
	//不需要加盐的MD5加密字符串
	public static String md5crypt(String input) {
		// MD5 yields 16 bytes at two hex characters each, so 32 fits exactly.
		StringBuilder sb = new StringBuilder(32);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// A null input raises a plain RuntimeException, which neither catch below intercepts.
			if (input == null) {
				throw new RuntimeException("md5 input string couldn't null");
			}
			md5.update(input.getBytes("utf-8"));

			byte[] digest = md5.digest();
			for (byte d : digest) {
				sb.append(hex(d));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new KDException(e, new ErrorCode("md5 error", "not exist md5 instance"), new Object[0]);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		return sb.toString();
	}

	private static final char base[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static char[] hex(byte b) {
		// Masking keeps the sign out: byte 0xA3 (-93) gives high 10 and low 3, printed as "a3".
		int low = b & 0xf;
		int high = (b >> 4) & 0xf;

		return new char[] { base[high], base[low] };
	}
}
