/*
 * Tests three bean kinds. Account keeps ENC plus a MAC over ID and ENC, Card keeps only ENC, and
 * Audit keeps only a MAC over its text. Each test builds a stored bean, then a fresh bean copied
 * from a template that carries the Crypt and Digest. It feeds that bean column values and checks
 * validate and decrypt.
 */
package com.ralvenor.db.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvenor.secret.crypt.RSACrypt;
import com.ralvenor.secret.crypt.ThreeDesCrypt;
import com.ralvenor.secret.util.KeyGen;
import com.ralvenor.secret.wrapper.CryptWrapper;
import com.ralvenor.secret.wrapper.DigestWrapper;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The beans as DBUtil.fetchObject fills them: newInstance of a template, encape per column, then
 * validate.
 */
public class SecretBeansTest {
	private static final byte[]	CARD	= "6222000011112222".getBytes(StandardCharsets.UTF_8);
	/**
	 * Set up once in keys before any test. row and the tests copy its Crypt and Digest through
	 * newInstance.
	 */
	private static Account		template;

	/** A row of ID, ENC and MAC; the MAC covers ID and ENC. */
	public static class Account extends SecurityBean<Account> {
		String id;

		/**
		 * Only ID is handled here; every other column, including ENC and MAC, goes to
		 * SecurityBean.encape.
		 */
		public void encape(String fieldName, Object fieldValue) {
			if ("ID".equalsIgnoreCase(fieldName))
				id = (String) fieldValue;
			else
				super.encape(fieldName, fieldValue);
		}

		protected byte[] buildMacByteArray() {
			// The MAC input joins id and the encrypted text with a bar. The same ENC under another
			// id therefore gives a different MAC, which securityBeanStoreAndFetch checks with A2.
			return (id + "|" + getEnc()).getBytes(StandardCharsets.UTF_8);
		}

		/**
		 * A bean without the template's crypt and digest could neither decrypt ENC nor check its
		 * MAC, so both are passed on.
		 */
		public Account newInstance() {
			Account a = new Account();
			a.setCrypt(getCrypt());
			a.setDigest(getDigest());
			return a;
		}

		public String toString() {
			return id;
		}
	}

	public static class Card extends CryptBean<Card> {
		public Card newInstance() {
			Card c = new Card();
			c.setCrypt(getCrypt());
			return c;
		}

		public String toString() {
			return getEnc();
		}
	}

	public static class Audit extends DigestBean<Audit> {
		String text;

		public void encape(String fieldName, Object fieldValue) {
			if ("TEXT".equalsIgnoreCase(fieldName))
				text = (String) fieldValue;
			else
				super.encape(fieldName, fieldValue);
		}

		protected byte[] buildMacByteArray() {
			return text.getBytes(StandardCharsets.UTF_8);
		}

		public Audit newInstance() {
			Audit audit = new Audit();
			audit.setDigest(getDigest());
			return audit;
		}

		public String toString() {
			return text;
		}
	}

	@BeforeClass
	public static void keys() throws Exception {
		template = new Account();
		// A fresh 3DES key for each run; the Account encrypts ENC with it.
		template.setCrypt(new CryptWrapper(new ThreeDesCrypt(KeyGen.gen3Des(null))));
		// Built without keys and then given a fresh 1024-bit pair. It serves as the Account's
		// Digest both for building the MAC and for checking it.
		RSACrypt rsa = new RSACrypt(null, null, null);
		rsa.setKeyPair(KeyGen.genRSA(null, 1024));
		template.setDigest(rsa);
	}

	private static Account row(String id, String enc, String mac) {
		Account a = template.newInstance();
		// The names arrive in mixed case. The test relies on them reaching the right fields
		// through case-insensitive matching, here and in SecurityBean.
		a.encape("id", id);
		a.encape("enc", enc);
		a.encape("Mac", mac);
		return a;
	}

	@Test
	public void securityBeanStoreAndFetch() throws Exception {
		Account a = template.newInstance();
		a.encape("ID", "A1");
		a.encrypt(CARD);
		a.buildMAC();

		// ENC comes back padded with spaces and the MAC lower-cased, yet validate still passes.
		// The test thus expects ENC to be trimmed and the MAC compared without regard to case.
		Account fetched = row("A1", " " + a.getEnc() + " ", a.getMac().toLowerCase());
		assertTrue(fetched.validate());
		assertArrayEquals(CARD, fetched.decrypt());
		// the MAC binds ENC to its row
		assertFalse(row("A2", a.getEnc(), a.getMac()).validate());
		// A MAC that does not match makes validate return false rather than throw.
		assertFalse(row("A1", a.getEnc(), "ABC").validate());
	}

	@Test
	public void cryptAndDigestBeans() throws Exception {
		Card card = new Card();
		card.setCrypt(template.getCrypt());
		Card stored = card.newInstance();
		stored.encrypt(CARD);
		Card fetched = card.newInstance();
		fetched.encape("ENC", stored.getEnc());
		// A null ENC from a second column must leave the stored ENC in place, since validate and
		// decrypt still succeed afterwards.
		fetched.encape("ENC", null);
		assertTrue(fetched.validate());
		assertArrayEquals(CARD, fetched.decrypt());

		Audit audit = new Audit();
		// The RSA digest is wrapped in a DigestWrapper. written builds the MAC and read checks it
		// through copies of the same wrapper.
		audit.setDigest(new DigestWrapper(template.getDigest()));
		Audit written = audit.newInstance();
		written.encape("TEXT", "login ok");
		written.buildMAC();
		Audit read = audit.newInstance();
		read.encape("TEXT", "login ok");
		read.encape("MAC", written.getMac());
		assertTrue(read.validate());
		// Changing TEXT after the MAC was read makes validate fail, while the stored MAC stays the
		// same as written's.
		read.encape("TEXT", "login failed");
		assertFalse(read.validate());
		assertEquals(written.getMac(), read.getMac());
	}
}
