/*
 * Round-trips data through ThreeDesCrypt, DesCrypt and RSA crypts and through ZipUtil, then checks
 * the error each one gives. The errors cover a missing key, signing without a private key, data
 * over the ZipUtil size cap, cut or non-compressed input, and cipher text that is not whole
 * blocks. Failures are told apart by message text or by the bracketed error code in toString.
 */
package com.ralvenor.secret.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.util.KeyGen;
import com.ralvenor.secret.wrapper.RSACryptWrapper;
import com.ralvenor.util.ZipUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Arrays;

import javax.crypto.SecretKey;

import org.junit.Test;

public class CryptTest {
	private static final byte[] TEXT = "transfer 100.00 to 6222-0001".getBytes(StandardCharsets.UTF_8);

	@Test
	public void threeDesRoundTrip() throws Exception {
		ThreeDesCrypt crypt = new ThreeDesCrypt(KeyGen.gen3Des(null));
		byte[] enc = crypt.encrypt(TEXT);
		// Cipher text that differs from the plain text shows the key was actually applied.
		assertFalse(Arrays.equals(TEXT, enc));
		assertArrayEquals(TEXT, crypt.decrypt(enc));
	}

	/** The sign-in key pool may hold 8-byte DES keys; setDeskey then gives plain DES. */
	@Test
	public void desRoundTripAndDesKeyInThreeDes() throws Exception {
		SecretKey des = KeyGen.genDes(null);
		DesCrypt crypt = new DesCrypt(des);
		byte[] enc = crypt.encrypt(TEXT);
		assertArrayEquals(TEXT, crypt.decrypt(enc));
		ThreeDesCrypt tdes = new ThreeDesCrypt();
		tdes.setDeskey(des.getEncoded());
		// Given an 8-byte key, ThreeDesCrypt must produce exactly the bytes DesCrypt produced for
		// the same text.
		assertArrayEquals(enc, tdes.encrypt(TEXT));
	}

	@Test
	public void rsaRoundTripAndSignature() throws Exception {
		KeyPair pair = KeyGen.genRSA(null, 1024);
		// Each wrapper starts from a keyless RSACrypt and gets one key as encoded bytes. pub thus
		// holds only the public key and pri only the private key.
		RSACryptWrapper pub = new RSACryptWrapper(new RSACrypt(null, null, null));
		pub.setPublicKey(pair.getPublic().getEncoded());
		RSACryptWrapper pri = new RSACryptWrapper(new RSACrypt(null, null, null));
		pri.setPrivateKey(pair.getPrivate().getEncoded());

		assertArrayEquals(TEXT, pri.decrypt(pub.encrypt(TEXT)));
		byte[] sign = pri.sign(TEXT);
		assertTrue(pub.verify(TEXT, sign));
		byte[] tampered = TEXT.clone();
		// Flipping the lowest bit of the first byte is enough for verify to return false.
		tampered[0] ^= 1;
		assertFalse(pub.verify(tampered, sign));
		// no private key to sign with, no public key to verify with
		try {
			pub.sign(TEXT);
			fail();
		} catch (SecretException e) {
			assertTrue(e.toString().contains("[S03]"));
		}
		// pri has no public key. verify then returns false rather than throwing, unlike sign
		// without a private key, which threw S03.
		assertFalse(pri.verify(TEXT, sign));
	}

	@Test
	public void compressViaZipUtilAndMaxSize() throws Exception {
		// Exactly MAX_SIZE bytes is the largest input accepted. Filled with one repeated byte, it
		// compresses to under 100 bytes.
		byte[] big = new byte[ZipUtil.MAX_SIZE];
		Arrays.fill(big, (byte) 'a');
		byte[] zipped = ZipUtil.zip(big);
		assertTrue(zipped.length < 100);
		assertArrayEquals(big, ZipUtil.unzip(zipped));

		try {
			// One byte over the cap is refused by zip.
			ZipUtil.zip(new byte[ZipUtil.MAX_SIZE + 1]);
			fail();
		} catch (SecretException e) {
			assertTrue(e.getMessage().startsWith("ZIP DATA TOO LONG"));
		}
		// data zipped without the cap does not inflate past it
		byte[] bomb = new CompressCrypt().encrypt(new byte[ZipUtil.MAX_SIZE + 1]);
		try {
			// unzip stops once the output would pass MAX_SIZE and throws instead of returning the
			// data.
			ZipUtil.unzip(bomb);
			fail();
		} catch (SecretException e) {
			assertTrue(e.getMessage().startsWith("UNZIP DATA TOO LONG"));
		}
		try {
			// Dropping the last 4 bytes leaves a stream that ends early, which unzip reports as
			// incomplete.
			ZipUtil.unzip(Arrays.copyOf(zipped, zipped.length - 4));
			fail();
		} catch (SecretException e) {
			assertEquals("UNZIP DATA INCOMPLETE", e.getMessage());
		}
		try {
			// Bytes that are not compressed data at all give UNZIP FAIL.
			ZipUtil.unzip("id=plain".getBytes(StandardCharsets.UTF_8));
			fail();
		} catch (SecretException e) {
			assertEquals("UNZIP FAIL", e.getMessage());
		}
	}

	@Test
	public void emptyDataRoundTrips() throws Exception {
		// Zero bytes compress and inflate back to an empty array, not null and not an error.
		assertArrayEquals(new byte[0], ZipUtil.unzip(ZipUtil.zip(new byte[0])));
	}

	@Test
	public void missingOrWrongKeyFails() throws Exception {
		try {
			// A ThreeDesCrypt built without a key throws code S01 on encrypt.
			new ThreeDesCrypt().encrypt(TEXT);
			fail();
		} catch (SecretException e) {
			assertTrue(e.toString().contains("[S01]"));
		}
		try {
			// 5 bytes of cipher text are not a whole DES block
			new DesCrypt(KeyGen.genDes(null)).decrypt(new byte[5]);
			fail();
		} catch (SecretException e) {
			assertEquals("DES DECRYPT FAIL", e.getMessage());
		}
	}
}
