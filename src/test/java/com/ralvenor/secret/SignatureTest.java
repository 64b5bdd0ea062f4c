/*
 * Checks Signature's sign-and-verify round trips for JSON objects and key-value arrays. One
 * RSACrypt holds only the private key for signing, another only the public key for checking.
 * Verification returns false for altered values, a missing signature, a non-hex signature and
 * unsigned input. Signing a JSON that already has the signature field throws.
 */
package com.ralvenor.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralvenor.common.KeyValuePair;
import com.ralvenor.exception.SecretException;
import com.ralvenor.secret.crypt.RSACrypt;
import com.ralvenor.secret.util.KeyGen;
import com.ralvenor.util.Signature;

import java.security.KeyPair;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignatureTest {
	private static Signature signer;
	private static Signature checker;

	@BeforeClass
	public static void keys() throws Exception {
		KeyPair pair = KeyGen.genRSA(null, 1024);
		// Signing needs only the private key and checking only the public key, so each side gets
		// just one half of the pair.
		signer = new Signature(new RSACrypt(null, pair.getPrivate(), null));
		checker = new Signature(new RSACrypt(null, null, pair.getPublic()));
	}

	@Test
	public void jsonSignVerify() throws Exception {
		JSONObject json = JSON.parseObject("{\"acct\":\"6222\",\"amt\":\"100.00\",\"memo\":\"rent\"}");
		// signJson adds the sign field to the object it is given and returns that same object.
		assertSame(json, signer.signJson(json, "sign", "UTF-8"));
		String sent = json.toJSONString();
		// Verification runs on a reparsed copy of the text, as a receiver would get it.
		assertTrue(checker.verifyJson(JSON.parseObject(sent), "sign", "UTF-8"));

		JSONObject tampered = JSON.parseObject(sent);
		tampered.put("amt", "900.00");
		assertFalse(checker.verifyJson(tampered, "sign", "UTF-8"));
		JSONObject unsigned = JSON.parseObject(sent);
		unsigned.remove("sign");
		assertFalse(checker.verifyJson(unsigned, "sign", "UTF-8"));
		JSONObject badHex = JSON.parseObject(sent);
		badHex.put("sign", "XYZ");
		assertFalse(checker.verifyJson(badHex, "sign", "UTF-8"));
		try {
			// json already carries sign from the first call, so signing it again throws with code
			// S10.
			signer.signJson(json, "sign", "UTF-8");
			fail();
		} catch (SecretException e) {
			assertTrue(e.toString().contains("[S10]"));
		}
	}

	/** The signed text does not depend on the key order of the map, which changes as it grows. */
	@Test
	public void jsonOfManyFieldsVerifies() throws Exception {
		// Each size is signed, written out and parsed back separately. The receiver's map may then
		// hold the keys in another order than the sender's.
		for (int n : new int[] { 12, 24, 40 }) {
			JSONObject json = new JSONObject();
			for (int i = 0; i < n; i++)
				json.put("field" + i, "v" + i);
			String sent = signer.signJson(json, "sign", "UTF-8").toJSONString();
			assertTrue(n + " fields", checker.verifyJson(JSON.parseObject(sent), "sign", "UTF-8"));
		}
		// an ordered map, and one inside it, keep their own order when written
		JSONObject ordered = new JSONObject(true).fluentPut("b", "2").fluentPut("a", new JSONObject(true).fluentPut("z", 1).fluentPut("y", 2));
		String sent = signer.signJson(ordered, "sign", "UTF-8").toJSONString();
		assertTrue("ordered", checker.verifyJson(JSON.parseObject(sent), "sign", "UTF-8"));
	}

	@Test
	public void nvpsSignVerify() throws Exception {
		KeyValuePair<String, String>[] nvps = new KeyValuePair[] { new KeyValuePair<String, String>("b", "2"),
				new KeyValuePair<String, String>("a", "1") };
		// signNvps returns a new array with the signature pair last. The input array keeps only
		// its two pairs, which is why verifying nvps below fails.
		KeyValuePair<String, String>[] signed = signer.signNvps(nvps, "mac", "UTF-8");
		assertEquals(3, signed.length);
		assertEquals("mac", signed[2].getKey());
		// order does not matter: both sides sort by key
		KeyValuePair<String, String>[] received = new KeyValuePair[] { signed[2], signed[1], signed[0] };
		assertTrue(checker.verifyNvps(received, "mac", "UTF-8"));

		// received[2] is one of the two data pairs; changing its value to 3 breaks the signature.
		received[2] = new KeyValuePair<String, String>(received[2].getKey(), "3");
		assertFalse(checker.verifyNvps(received, "mac", "UTF-8"));
		// The original array has no mac pair, so verification returns false instead of throwing.
		assertFalse(checker.verifyNvps(nvps, "mac", "UTF-8"));
	}
}
