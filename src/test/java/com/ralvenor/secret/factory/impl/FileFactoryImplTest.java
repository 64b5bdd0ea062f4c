/*
 * Writes four key sets with SecretUtil once before the tests, then reads them back through
 * FileFactoryImpl and the configured default SecretFactory. peer's licence is generated from
 * node's and receives node's public key file. peer can therefore encrypt and verify for node,
 * while node decrypts and signs. The tests also cover joining factories whose keys clash and the
 * errors from reading a licence.
 */
package com.ralvenor.secret.factory.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvenor.common.impl.IDImpl;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.Crypt;
import com.ralvenor.secret.Digest;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.secret.factory.SecretFactory;
import com.ralvenor.secret.util.SecretUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Key sets under target/secret-keys (the "default" SecretFactory of test-secret.xml reads node/):
 * node holds its own RSA private keys, peer a licence sharing node's public slot plus node's
 * public key file, sym a 3DES pair key and aes an AES pair key, which FileFactoryImpl cannot use.
 */
public class FileFactoryImplTest {
	private static final String		DIR		= "target/secret-keys";
	/**
	 * Licence positions and offsets for the public and private slots, the same for every set. The
	 * symmetric sets store their key in the private slot.
	 */
	private static final int[]		SLOTS	= { LicInfo.PUB_POS, LicInfo.PUB_OFF, LicInfo.PRIV_POS, LicInfo.PRIV_OFF };
	private static final byte[]		TEXT	= "key set".getBytes(StandardCharsets.UTF_8);
	private static final IDImpl		NODE	= new IDImpl("node");

	@BeforeClass
	public static void writeKeySets() throws Exception {
		if (new File(DIR).exists())
			Files.walk(new File(DIR).toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		SecretUtil util = new SecretUtil(DIR);
		// nodeLic is kept because peer's licence is generated from it two lines below.
		String nodeLic = util.genLicence("node", null, null, SLOTS, -1);
		util.buildRsaKey("node", null, LicInfo.PUB_POS, LicInfo.PUB_OFF, LicInfo.PRIV_POS, LicInfo.PRIV_OFF);
		util.genLicence("peer", nodeLic, null, SLOTS, 0);
		// The public key file is moved, not copied, so node's directory ends up without it.
		Files.move(new File(DIR + "/node/PublicKey_node.key").toPath(), new File(DIR + "/peer/PublicKey_node.key").toPath());
		for (String id : new String[] { "sym", "aes" }) {
			util.genLicence(id, null, null, SLOTS, -1);
			// sym and aes differ only in the key type passed here. keySetReadBack then finds sym
			// read as a ThreeDesCrypt and aes giving no Crypt.
			util.buildSelfKey(id, "sym".equals(id) ? 1 : 3, null, LicInfo.PRIV_POS, LicInfo.PRIV_OFF);
		}
	}

	private static FileFactoryImpl load(String id) {
		FileFactoryImpl f = new FileFactoryImpl();
		// Each set's licence sits at DIR/id/id.lic.
		f.init(DIR + "/" + id + "/" + id + ".lic");
		return f;
	}

	@Test
	public void keySetReadBack() throws Exception {
		SecretFactory node = SecretFactory.getFactory();
		// getFactory with no name gives the same instance as the factory named default.
		assertSame(node, SecretFactory.getFactory("default"));
		FileFactoryImpl peer = load("peer");
		Crypt nodeCrypt = node.getCrypt(NODE);
		Digest nodeDigest = node.getDigest(NODE);
		// the peer encrypts and verifies with node's public keys, node decrypts and signs
		assertArrayEquals(TEXT, nodeCrypt.decrypt(peer.getCrypt(NODE).encrypt(TEXT)));
		byte[] sign = nodeDigest.sign(TEXT);
		assertTrue(peer.getDigest(NODE).verify(TEXT, sign));
		assertFalse(peer.getDigest(NODE).verify("other".getBytes(), sign));
		// a 2048-bit key signs in 256 bytes
		assertEquals(256, sign.length);

		FileFactoryImpl sym = load("sym");
		Crypt des = sym.getCrypt(new IDImpl("sym"));
		assertTrue(des instanceof ThreeDesCrypt);
		assertArrayEquals(TEXT, des.decrypt(des.encrypt(TEXT)));
		// A set with only a symmetric key gives no Digest, and the AES set gives no Crypt at all.
		assertNull(sym.getDigest(new IDImpl("sym")));
		assertNull(load("aes").getCrypt(new IDImpl("aes")));
	}

	@Test
	public void joinRefusesKeyConflicts() throws Exception {
		FileFactoryImpl node = load("node");
		try {
			// node and peer both carry node's public slot, so joining them is refused with S09.
			node.joinSecretFactory(load("peer"));
			fail();
		} catch (SecretException e) {
			assertTrue(e.toString().contains("[S09]"));
		}
		// A set with no clash joins, and joinSecretFactory returns the factory it was called on.
		// That factory then also serves sym's key.
		assertSame(node, node.joinSecretFactory(load("sym")));
		assertTrue(node.getCrypt(new IDImpl("sym")) instanceof ThreeDesCrypt);
	}

	@Test
	public void licenceReadErrors() throws Exception {
		String lic = DIR + "/node/node.lic";
		try {
			// Reading at offset 3090 fails the length check with invalid licence length.
			SecretUtil.readLicKey(lic, LicInfo.PUB_POS, 3090, null);
			fail();
		} catch (SecretException e) {
			assertEquals("invalid licence length!", e.getMessage());
		}
		try {
			// A licence file that does not exist fails with READ TRI-DES FAIL.
			SecretUtil.readLicKey(DIR + "/none.lic", LicInfo.PUB_POS, LicInfo.PUB_OFF, null);
			fail();
		} catch (SecretException e) {
			assertEquals("READ TRI-DES FAIL", e.getMessage());
		}
	}
}
