/*
 * Drives OnepassCipher.validate through one good token and one token per failing check. Tokens are
 * built as the class javadoc describes and encrypted with xCipher under the current cipher
 * properties.
 */
package com.lanvalia.onepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvalia.onepass.cipher.util.OnepassUtil;
import com.lanvalia.onepass.cipher.util.UiUtils;

import org.junit.Test;

public class OnepassCipherTest {
	private final OnepassCipher cipher = new OnepassCipher("");

	// the point token as the SSO server issues it
	private String token(String time, String ip, String hashTail) {
		String fields = time + "|user1|secret|E001|G01|" + ip;
		return cipher.xCipher(fields + "|" + UiUtils.encrypt_sha1(fields) + hashTail, "E");
	}

	private int errorOf(String token, String userIp) {
		OnepassCipher onepassCipher = new OnepassCipher(token, userIp);
		assertEquals(false, onepassCipher.validate());
		return onepassCipher.getErrorCode();
	}

	@Test
	public void goodTokenValidatesAndGivesItsFields() {
		OnepassCipher onepassCipher = new OnepassCipher(token(OnepassUtil.fGetDateTime(), "10.1.2.3", ""), "10.1.2.3");
		assertTrue(onepassCipher.validate());
		assertEquals(UiUtils.ERROK, onepassCipher.getErrorCode());
		assertEquals("user1", onepassCipher.getSsoID());
		assertEquals("secret", onepassCipher.getSsoPwd());
		assertEquals("E001", onepassCipher.getData(3));
		assertEquals("G01", onepassCipher.getData(4));
		// Index 7 is past the seven fields, so getData gives null and records DATA_INDEX_ERROR.
		assertNull(onepassCipher.getData(7));
		assertEquals(UiUtils.DATA_INDEX_ERROR, onepassCipher.getErrorCode());
	}

	@Test
	public void eachFaultGivesItsErrorCode() {
		String now = OnepassUtil.fGetDateTime();
		assertEquals(UiUtils.EMPTY_TOKEN, errorOf("", ""));
		assertEquals(UiUtils.TOKEN_VARIFY_ERROR, errorOf("not-a-token", ""));
		// Splitting gives three fields, so the length check fails before any hash is compared.
		assertEquals(UiUtils.VALID_TOKEN_LEN, errorOf(cipher.xCipher(now + "|user1|secret", "E"), ""));
		assertEquals(UiUtils.TOKEN_HASH_ERROR, errorOf(token(now, "10.1.2.3", "0"), ""));
		assertEquals(UiUtils.TOKEN_IP_ERROR, errorOf(token(now, "10.1.2.3", ""), "10.9.9.9"));
		// A fixed past time fails the age check; the IP check is skipped because userIp is empty.
		assertEquals(UiUtils.TOKEN_TIME_ERROR, errorOf(token("2020.01.01.00.00.00", "10.1.2.3", ""), ""));
	}
}
