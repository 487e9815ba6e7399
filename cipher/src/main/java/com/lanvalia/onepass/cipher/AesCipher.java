package com.lanvalia.onepass.cipher;

import com.lanvalia.onepass.cipher.util.ByteUtils;

import javax.crypto.Cipher;

public class AesCipher {
    /**
     * 양방향 AES 암호화.
     *
     * @param pvUserKey 미리 정의된 키를 입력 제공 한다.
     * @param pvSource 암호화 대상을 입력 제공 한다.
     * @param isBase64 "Y"는 base64 사용, "N"은 hex 사용.
     */
    public static String encrypt( String pvUserKey, String pvSource, String isBase64 ) {
        return encrypt(pvUserKey, pvSource, isBase64, null);
    }

    /**
     * 양방향 AES 암호화.
     *
     * @param pvUserKey 미리 정의된 키를 입력 제공 한다.
     * @param pvSource 암호화 대상을 입력 제공 한다.
     * @param isBase64 "Y"는 base64 사용, "N"은 hex 사용.
     * @param charset 바이트를 추출할 스트링의 캐릭셋.
     */
    public static String encrypt( String pvUserKey, String pvSource, String isBase64, String charset ) {
        String result = null;

        try {
            CipherKeyDTD cipherKeyDTD = CipherUtil.makeCipherKey( "AES", pvUserKey );

            String transformation = "AES/CBC/PKCS5Padding";
            Cipher cipher = Cipher.getInstance( transformation );

            cipher.init( Cipher.ENCRYPT_MODE, cipherKeyDTD.getCipherKey(), cipherKeyDTD.getIvParamSpec() );

            byte[] plain = null;
            if( charset==null ) plain = pvSource.getBytes();
            else                plain = pvSource.getBytes( charset );

            byte[] encrypt = cipher.doFinal( plain );
            
            if ("Y".equals(isBase64)) {
            	result = CipherUtil.base64Encode( encrypt );
            } else {
            	result = ByteUtils.toHexString( encrypt );
            }
          
        } catch( Exception ex ) {
            System.out.println("******************************* com.lanvalia.onepass.cipher.AesCipher.encrypt() ERROR  *******************************");
            ex.printStackTrace();
            
            result = "[ERROR]";
        }

        return result;
    }


    /**
     * 양방향 AES 복호화.
     *
     * @param pvUserKey 암호화때 사용한 키를 입력 제공 한다.
     * @param pvSource  복호화 대상을 입력 제공 한다.
     * @param isBase64 "Y"는 base64 사용, "N"은 hex 사용.
     */
    public static String decrypt( String pvUserKey, String pvSource, String isBase64 ) {
        String result = null;


        try {
            CipherKeyDTD cipherKeyDTD = CipherUtil.makeCipherKey( "AES", pvUserKey );

            String transformation = "AES/CBC/PKCS5Padding";
            Cipher cipher = Cipher.getInstance( transformation );

            cipher.init( Cipher.DECRYPT_MODE, cipherKeyDTD.getCipherKey(), cipherKeyDTD.getIvParamSpec() );

            if ("Y".equals(isBase64)) {
            	pvSource = CipherUtil.base64Decode( pvSource );
            } 
            byte[] byteSource = ByteUtils.toBytesFromHexString (pvSource);

            byte[] decrypt = cipher.doFinal( byteSource );
            result = new String( decrypt );

        } catch( Exception ex ) {
            System.out.println("******************************* com.lanvalia.onepass.cipher.AesCipher.decrypt() ERROR  *******************************");
            ex.printStackTrace();

            result = "[ERROR]";
        }

        return result;
    }
   
}
