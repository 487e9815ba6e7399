/*
 * Decrypts a point token with the algorithm and key from the cipher properties and checks it in a
 * fixed order: non-empty, decryptable, seven fields, hash, IP, age. The first failing check
 * records its code and returns false. A successful validate keeps the fields for getData and its
 * shortcuts, and xCipher also encrypts values on its own with the same settings.
 */
package com.lanvalia.onepass;

import com.lanvalia.onepass.cipher.AesCipher;
import com.lanvalia.onepass.cipher.SeedCipher;
import com.lanvalia.onepass.cipher.util.OnepassUtil;
import com.lanvalia.onepass.cipher.util.PropertyLoad;
import com.lanvalia.onepass.cipher.util.UiUtils;

/**
 * SSO 서버와 Agent가 공유하는 토큰 암복호화.
 * Point 토큰(eMatePTK) = xCipher("발급시간|ID|비밀번호|사번|부서ID|IP|SHA1(앞의 6개 필드)", "E")
 */
public class OnepassCipher {
	private String token;					// 검증할 토큰
	private String userIp;					// 비교할 사용자 IP (빈값이면 비교하지 않음)
	/**
	 * Left unchanged when validate fails, so fields from an earlier success stay readable.
	 */
	private String[] data = null;			// 검증된 토큰의 필드
	private int errorCode = UiUtils.ERROK;	// 오류 코드

	public OnepassCipher(String token) {
		this(token, "");
	}

	public OnepassCipher(String token, String userIp) {
		this.token = token;
		this.userIp = userIp;
	}

	/**
	 * eMateOnepassCrypto.properties 의 cipher.algorithm, cipher.key, cipher.base64 로 암호화("E") 또는 복호화("D")
	 */
	public String xCipher(String value, String mode) {
		try {
			String algorithm = PropertyLoad.getProperty("cipher.algorithm");
			String key = PropertyLoad.getProperty("cipher.key");
			String isBase64 = PropertyLoad.getProperty("cipher.base64");

			if ("E".equals(mode)) {
				// Any algorithm other than SEED uses AES, and any mode other than "E" decrypts.
				return "SEED".equals(algorithm) ? SeedCipher.encrypt(key, value, isBase64) : AesCipher.encrypt(key, value, isBase64);
			}
			return "SEED".equals(algorithm) ? SeedCipher.decrypt(key, value, isBase64) : AesCipher.decrypt(key, value, isBase64);
		} catch (Exception e) {
			e.printStackTrace();
			// validate detects failure by this exact string, the same marker the cipher decrypt
			// methods give for a wrong key.
			return "[ERROR]";
		}
	}

	/**
	 * 토큰 검증, 실패시 getErrorCode()로 원인을 알 수 있다.
	 */
	public boolean validate() {
		if (token == null || "".equals(token)) {
			return fail(UiUtils.EMPTY_TOKEN);
		}
		String plain = xCipher(token, "D");
		if ("[ERROR]".equals(plain)) {
			return fail(UiUtils.TOKEN_VARIFY_ERROR);
		}
		// The -1 limit keeps trailing empty fields: "t|a|b|c|d|e|" gives seven fields with an
		// empty hash rather than six.
		String[] fields = plain.split("\\|", -1);
		if (fields.length != 7) {
			return fail(UiUtils.VALID_TOKEN_LEN);
		}
		// The hash covers everything before the last '|', the six fields as issued; equals is
		// case-sensitive, so the tail must match encrypt_sha1's uppercase hex.
		if (!UiUtils.encrypt_sha1(plain.substring(0, plain.lastIndexOf('|'))).equals(fields[6])) {
			return fail(UiUtils.TOKEN_HASH_ERROR);
		}
		if (userIp != null && !"".equals(userIp) && !userIp.equals(fields[5])) {
			return fail(UiUtils.TOKEN_IP_ERROR);
		}
		try {
			if (!OnepassUtil.timeCheck(Integer.parseInt(PropertyLoad.getProperty("token.valid.time")), fields[0])) {
				return fail(UiUtils.TOKEN_TIME_ERROR);
			}
		} catch (Exception e) {
			// A missing or non-numeric token.valid.time also counts as a time error.
			return fail(UiUtils.TOKEN_TIME_ERROR);
		}
		data = fields;
		errorCode = UiUtils.ERROK;
		return true;
	}

	private boolean fail(int code) {
		errorCode = code;
		return false;
	}

	public String getData(int i) {
		if (data == null || i < 0 || i >= data.length) {
			errorCode = UiUtils.DATA_INDEX_ERROR;
			return null;
		}
		return data[i];
	}

	public String getSsoID() {
		return getData(1);
	}

	public String getSsoPwd() {
		return getData(2);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
