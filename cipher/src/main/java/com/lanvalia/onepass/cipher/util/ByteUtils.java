/*
 * Converts between bytes and lowercase hex, two digits per byte.
 */
package com.lanvalia.onepass.cipher.util;

public class ByteUtils {

    /**
     * 바이트 배열을 hex 문자열로 변환한다.
     */
    public static String toHexString( byte[] bytes ) {
        StringBuffer sb = new StringBuffer( bytes.length * 2 );
        for( int i=0; i<bytes.length; i++ ) {
            // The shift sign-extends, and & 0xF keeps only the high nibble: (byte)0xAB gives 0xA
            // and so 'a'.
            sb.append( Character.forDigit( (bytes[i] >> 4) & 0xF, 16 ) );
            sb.append( Character.forDigit( bytes[i] & 0xF, 16 ) );
        }
        return sb.toString();
    }

    /**
     * hex 문자열을 바이트 배열로 변환한다.
     */
    public static byte[] toBytesFromHexString( String hex ) {
        // An odd-length string drops its last character: "abc" gives one byte; non-hex pairs throw
        // NumberFormatException.
        byte[] bytes = new byte[ hex.length() / 2 ];
        for( int i=0; i<bytes.length; i++ ) {
            bytes[i] = (byte)Integer.parseInt( hex.substring( i*2, i*2+2 ), 16 );
        }
        return bytes;
    }
}
