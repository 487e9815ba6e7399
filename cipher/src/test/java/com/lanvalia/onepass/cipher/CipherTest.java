/*
 * Exercises the cipher layer directly: AES and SEED round trips in hex and base64, the cipher
 * PropertyLoad exception for a missing key, the form of the hash output and the window of
 * OnepassUtil.timeCheck. It needs config.file.path set to a directory whose cipher properties name
 * AES.
 */
package com.lanvalia.onepass.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvalia.onepass.cipher.util.OnepassUtil;
import com.lanvalia.onepass.cipher.util.PropertyLoad;
import com.lanvalia.onepass.cipher.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CipherTest {
	private static final String TEXT = "onepass user|1234";

	@Test
	public void aesRoundTripsInHexAndBase64AndRefusesAnotherKey() {
		// With "N" the result is expected to be lowercase hex; this call also passes a charset
		// name.
		String hex = AesCipher.encrypt("user-key", TEXT, "N", "UTF-8");
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals(TEXT, AesCipher.decrypt("user-key", hex, "N"));
		assertEquals(TEXT, AesCipher.decrypt("user-key", AesCipher.encrypt("user-key", TEXT, "Y"), "Y"));
		// Decrypting with another key is expected to give the "[ERROR]" marker rather than throw.
		assertEquals("[ERROR]", AesCipher.decrypt("other-key", hex, "N"));
	}

	@Test
	public void seedRoundTripsInHexAndBase64AndRefusesAnotherKey() {
		String hex = SeedCipher.encrypt("user-key", TEXT, "N");
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals(TEXT, SeedCipher.decrypt("user-key", hex, "N"));
		assertEquals(TEXT, SeedCipher.decrypt("user-key", SeedCipher.encrypt("user-key", TEXT, "Y"), "Y"));
		assertEquals("[ERROR]", SeedCipher.decrypt("other-key", hex, "N"));
	}

	@Test(expected = Exception.class)
	public void cipherPropertyLoadThrowsForMissingKey() throws Exception {
		assertEquals("AES", PropertyLoad.getProperty("cipher.algorithm"));
		PropertyLoad.getProperty("no.such.key");
	}

	@Test
	public void hashesGiveTwoHexDigitsForEachByte() {
		// The standard MD5 and SHA-1 digests of "abc", in uppercase hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", UiUtils.encrypt_md5("abc"));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", UiUtils.encrypt_sha1("abc"));
	}

	@Test
	public void timeCheckHoldsInsideItsGapOnly() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
		long now = System.currentTimeMillis();
		assertTrue(OnepassUtil.timeCheck(600, OnepassUtil.fGetDateTime()));
		// One hour either side of now lies outside a gap of 600, so times in the future are
		// rejected as well as past ones.
		assertEquals(false, OnepassUtil.timeCheck(600, format.format(new Date(now - 3600 * 1000L))));
		assertEquals(false, OnepassUtil.timeCheck(600, format.format(new Date(now + 3600 * 1000L))));
	}
}
