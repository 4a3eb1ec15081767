/*
 * Stateless crypto helpers on top of the JCE and Bouncy Castle. Byte results are turned into text
 * by hexEncode, which encryptMD5 uses for its output. The 3DES pair shares one desede routine that
 * wraps every checked exception in an IllegalStateException. encrypt and getClientChecksum build
 * their inputs as UTF-8 strings and return MD5 hex. A single SecureRandom instance serves
 * getRandomByte.
 */
package com.meldarix.zjcore.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * 加密工具：hex、3DES(ECB/PKCS5Padding，24字节密钥)、MD5、RSA
 */
public class ZJEncryptionUtil {
	private static final String DES_ALGORITHM = "DESede/ECB/PKCS5Padding";
	private static final SecureRandom mRandom = new SecureRandom();

	/**
	 * 转为小写十六进制字符串，null返回null
	 */
	public static String hexEncode(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0xF cancels the sign extension of negative bytes: for -1 (0xFF), b >> 4
			// is -1, and masking gives 15, so the output is "ff"; forDigit produces lowercase
			// letters.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节，不是合法十六进制时抛IllegalArgumentException
	 */
	public static byte[] hexDecode(String hex) {
		// A null string throws NullPointerException here; an odd length is rejected before any
		// byte is read.
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex length is odd");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit accepts upper and lower case, so "0aFF" decodes to {10, -1}.
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}

	public static byte[] encryptDESede(byte[] key, byte[] data) {
		return desede(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decryptDESede(byte[] key, byte[] data) {
		return desede(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] desede(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(DES_ALGORITHM);
			// DESedeKeySpec needs at least 24 key bytes and uses only the first 24; a shorter key
			// fails here and comes out as IllegalStateException.
			cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
			// With PKCS5 padding, the ciphertext length is the input rounded up to the next
			// multiple of 8 bytes, and a full block is added when the input is already aligned: 10
			// bytes give 16, and 16 give 24. A wrong key or damaged data on decryption also ends
			// up as IllegalStateException.
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("3DES: " + e.getMessage(), e);
		}
	}

	/**
	 * MD5摘要的小写十六进制
	 */
	public static String encryptMD5(byte[] data) {
		try {
			// MD5 gives 16 bytes, so the result is always 32 hex characters.
			return hexEncode(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException("MD5: " + e.getMessage(), e);
		}
	}

	public static byte[] getRandomByte(int len) {
		// A negative len throws NegativeArraySizeException; a len of 0 returns an empty array.
		byte[] data = new byte[len];
		mRandom.nextBytes(data);
		return data;
	}

	/**
	 * 用公钥对data的UTF-8字节做一次RSA运算(无填充)，data须短于模数
	 */
	public static byte[] RSAEncrypt(String data, RSAKeyParameters key) {
		byte[] in = data.getBytes(StandardCharsets.UTF_8);
		RSAEngine engine = new RSAEngine();
		// true selects encryption, so key is used as the public key.
		engine.init(true, key);
		// The bytes are read as one big-endian number; input that is too long makes Bouncy Castle
		// throw a DataLengthException.
		return engine.processBlock(in, 0, in.length);
	}

	/**
	 * 登录密码加密：MD5hex(password + account)，账号作盐
	 */
	public static String encrypt(String password, String account) {
		// The two strings are joined with no separator, for example "abc123" + "13800138000".
		return encryptMD5((password + account).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * passport头：MD5hex(包名 + "," + 客户端信息 + "," + hex会话密钥)
	 */
	public static String getClientChecksum(Context context, String hexSessionKey, String clientInfo) {
		// Each side must join the fields in this order with commas for the checksums to match.
		String text = context.getPackageName() + "," + clientInfo + "," + hexSessionKey;
		return encryptMD5(text.getBytes(StandardCharsets.UTF_8));
	}
}
