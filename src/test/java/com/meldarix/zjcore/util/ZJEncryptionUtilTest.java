/*
 * Plain JUnit tests, without Robolectric, of ZJEncryptionUtil's triple-DES round trip, hex coding,
 * MD5 and RSA block encryption.
 */
package com.meldarix.zjcore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.KeyPair;

import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.junit.Test;

public class ZJEncryptionUtilTest {
	@Test
	public void desedeRoundTripWithSessionKey() {
		// A 24-byte key gives triple-DES its three 8-byte subkeys; the output is a whole number of
		// 8-byte blocks, and passing it through hex and back must not change it.
		byte[] key = ZJEncryptionUtil.getRandomByte(24);
		byte[] msg = "{\"code\":0,\"msg\":\"成功\"}".getBytes(StandardCharsets.UTF_8);
		byte[] enc = ZJEncryptionUtil.encryptDESede(key, msg);
		assertEquals(0, enc.length % 8);
		assertArrayEquals(msg, ZJEncryptionUtil.decryptDESede(key, ZJEncryptionUtil.hexDecode(ZJEncryptionUtil.hexEncode(enc))));
	}

	@Test
	public void hexAndMd5() {
		// Bytes 0, 15, -1, -128 encode as 00 0f ff 80 in lowercase, and decoding accepts mixed
		// case; the MD5 value is the standard digest of abc.
		assertEquals("000fff80", ZJEncryptionUtil.hexEncode(new byte[] { 0, 15, -1, -128 }));
		assertArrayEquals(new byte[] { 0, 15, -1, -128 }, ZJEncryptionUtil.hexDecode("000FfF80"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", ZJEncryptionUtil.encryptMD5("abc".getBytes()));
	}

	@Test(expected = IllegalArgumentException.class)
	public void plainJsonIsNotHex() {
		// Braces and quotes are not hex digits, so decoding must throw.
		ZJEncryptionUtil.hexDecode("{\"code\":0}");
	}

	@Test
	public void rsaBlockOpensWithPrivateKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		BigInteger n = ((RSAPublicKey) pair.getPublic()).getModulus();
		BigInteger e = ((RSAPublicKey) pair.getPublic()).getPublicExponent();
		BigInteger d = ((RSAPrivateKey) pair.getPrivate()).getPrivateExponent();
		String plain = ZJEncryptionUtil.hexEncode(ZJEncryptionUtil.getRandomByte(24));
		// A 1024-bit modulus gives a 128-byte block, and raising it to d mod n gives back the
		// plain bytes exactly, so no padding was added; toByteArray adds no sign byte because the
		// hex text's first byte is below 0x80.
		byte[] block = ZJEncryptionUtil.RSAEncrypt(plain, new RSAKeyParameters(true, n, e));
		assertEquals(128, block.length);
		assertEquals(plain, new String(new BigInteger(1, block).modPow(d, n).toByteArray(), StandardCharsets.UTF_8));
	}
}
