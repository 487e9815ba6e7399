package com.lanvalia.onepass.cipher;

import com.lanvalia.onepass.cipher.util.ByteUtils;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SeedCipher {
	
	/**
     * 양방향 SEED 암호화.
     *
     * @param pvUserKey 미리 정의된 키를 입력 제공 한다.
     * @param pvSource 암호화 대상을 입력 제공 한다.
     * @param isBase64 "Y"는 base64 사용, "N"은 hex 사용.
     */
    public static String encrypt( String pvUserKey, String pvSource, String isBase64 ) {
        return encrypt(pvUserKey, pvSource, isBase64, null);
    }

    /**
     * 양방향 SEED 암호화.
     *
     * @param pvUserKey 미리 정의된 키를 입력 제공 한다.
     * @param pvSource 암호화 대상을 입력 제공 한다.
     * @param isBase64 "Y"는 base64 사용, "N"은 hex 사용.
     * @param charset 사용되지 않는다 (기본 캐릭셋으로 바이트를 추출).
     */
    public static String encrypt( String pvUserKey, String pvSource, String isBase64, String charset ) {
        String result = null;

        try {
            BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
            CipherKeyDTD cipherKeyDTD = CipherUtil.makeCipherKey( "SEED", pvUserKey );
            
            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", bouncyCastleProvider);

            byte[] plain = pvSource.getBytes();
	        
            cipher.init( Cipher.ENCRYPT_MODE, cipherKeyDTD.getCipherKey(), cipherKeyDTD.getIvParamSpec() );

            byte[] encrypt = cipher.doFinal( plain );
            
            if ("Y".equals(isBase64)) {
            	result = CipherUtil.base64Encode( encrypt );
            } else {
            	result = ByteUtils.toHexString( encrypt );
            }
            
        } catch( Exception ex ) {
            System.out.println("******************************* com.lanvalia.onepass.cipher.SeedCipher.encrypt() ERROR  *******************************");
            ex.printStackTrace();
            
            result = "[ERROR]";
            
        }

        return result;
    }
    
    /**
     * 양방향 SEED 복호화.
     *
     * @param pvUserKey 암호화때 사용한 키를 입력 제공 한다.
     * @param pvSource  복호화 대상을 입력 제공 한다.
     * @param isBase64 "Y"는 base64 사용, "N"은 hex 사용.
     */
    public static String decrypt( String pvUserKey, String pvSource, String isBase64 ) {
        String result = null;


        try {
            BouncyCastleProvider bouncyCastleProvider = new BouncyCastleProvider();
            CipherKeyDTD cipherKeyDTD = CipherUtil.makeCipherKey( "SEED", pvUserKey );

            Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", bouncyCastleProvider);

            cipher.init( Cipher.DECRYPT_MODE, cipherKeyDTD.getCipherKey(), cipherKeyDTD.getIvParamSpec() );

            if ("Y".equals(isBase64)) {
            	pvSource = CipherUtil.base64Decode( pvSource );
            } 
            byte[] byteSource = ByteUtils.toBytesFromHexString (pvSource);

            byte[] decrypt = cipher.doFinal( byteSource );
            result = new String( decrypt );

        } catch( Exception ex ) {
            System.out.println("******************************* com.lanvalia.onepass.cipher.SeedCipher.decrypt() ERROR  *******************************");
            ex.printStackTrace();

            result = "[ERROR]";
        }

        return result;
    }
   
}
