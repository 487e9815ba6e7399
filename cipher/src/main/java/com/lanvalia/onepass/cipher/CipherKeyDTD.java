/*
 * Holds the key and IV made by CipherUtil.makeCipherKey; the fields have package access, so code
 * in this package sets them.
 */
package com.lanvalia.onepass.cipher;

import java.security.Key;

import javax.crypto.spec.IvParameterSpec;

public class CipherKeyDTD {
    Key cipherKey;                  // Cipher.init 에 쓰는 키
    IvParameterSpec ivParamSpec;    // CBC 초기화 벡터

    public Key getCipherKey() {
        return cipherKey;
    }

    public IvParameterSpec getIvParamSpec() {
        return ivParamSpec;
    }
}
