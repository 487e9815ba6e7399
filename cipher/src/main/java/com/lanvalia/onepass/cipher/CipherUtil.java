package com.lanvalia.onepass.cipher;

import com.lanvalia.onepass.cipher.util.ByteUtils;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtil {

    /**
     * 사용자 키의 SHA-256 앞 16바이트를 키로, 뒤 16바이트를 IV로 쓴다 (AES-128, SEED).
     */
    public static CipherKeyDTD makeCipherKey( String algorithm, String pvUserKey ) throws Exception {
        byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( pvUserKey.getBytes( "UTF-8" ) );

        CipherKeyDTD cipherKeyDTD = new CipherKeyDTD();
        cipherKeyDTD.cipherKey = new SecretKeySpec( Arrays.copyOfRange( digest, 0, 16 ), algorithm );
        cipherKeyDTD.ivParamSpec = new IvParameterSpec( Arrays.copyOfRange( digest, 16, 32 ) );
        return cipherKeyDTD;
    }

    public static String base64Encode( byte[] bytes ) {
        return Base64.getEncoder().encodeToString( bytes );
    }

    /**
     * base64 를 풀어 hex 문자열로 돌려준다 (decrypt() 가 ByteUtils.toBytesFromHexString 에 넘긴다).
     */
    public static String base64Decode( String source ) {
        return ByteUtils.toHexString( Base64.getDecoder().decode( source ) );
    }
}
