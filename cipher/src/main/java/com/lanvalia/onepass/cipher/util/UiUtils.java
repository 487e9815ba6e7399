/*
 * Static helpers that re-encode strings between ISO-8859-1 and the platform default charset, turn
 * MD5 or SHA1 digests into uppercase hex, and measure the gap in seconds between timestamps
 * written as "yyyy.MM.dd.HH.mm.ss". The int constants are result codes: 0 for success and 100 to
 * 106 for token and data-index failures.
 */
package com.lanvalia.onepass.cipher.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class UiUtils {
     
	private Logger logger = Logger.getLogger( getClass() );

	public static final int ERROK = 0; // 성공

	public static final int EMPTY_TOKEN = 100;
	public static final int VALID_TOKEN_LEN = 101;
	public static final int TOKEN_VARIFY_ERROR = 102;
	public static final int TOKEN_HASH_ERROR = 103;
	public static final int TOKEN_IP_ERROR = 104;
	public static final int TOKEN_TIME_ERROR = 105;
	public static final int DATA_INDEX_ERROR = 106;

	 
	/**
	 * ISO-8859-1 -> 기본 캐릭셋으로 인코딩
	 */
	public static String toUnicode(String str) {
		try {
			if (str == null || "".equals(str)) 
				return "";
			// Takes each char as one Latin-1 byte and decodes those bytes with the default
			// charset. Null or empty input returns "", while a charset failure returns null.
			byte[] b = str.getBytes("ISO-8859-1");
			return new String(b);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return null;
		}
	}

	/**
	 * 기본 캐릭셋 -> ISO-8859-1로 인코딩
	 */
	public static String toLatin(String str) {
		try {
			if (str == null || "".equals(str)) 
				return "";
			// Encodes with the default charset and reads each byte back as one Latin-1 char,
			// reversing toUnicode.
			byte[] b = str.getBytes();
			return new String(b, "ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			return null;
		}
	}
    
    /**
     * MD5 형태 암호화 
     * @param String strData  원본 데이터
     * @return String 암호화된 데이터
     */	
    public static String encrypt_md5(String strData){
    	
    	String srcEncData = "";
      																				
    	try {										
    		MessageDigest md = MessageDigest.getInstance("MD5");						
    		byte[] bytData = strData.getBytes();	
    		md.update(bytData);						
    		byte[] digest = md.digest();			
    			
    		for (int i=0; i<digest.length; i++) {
    			// OR-ing 0x100 always gives three hex digits, so substring(1) keeps a zero-padded
    			// pair: byte 0x0A becomes "10a", then "0A". MD5 yields 32 characters.
    			srcEncData += Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1).toUpperCase();
    		}
    	} catch (NoSuchAlgorithmException e) {
    		// If the algorithm is unavailable, the result stays "" rather than null.
    		System.out.println("암호화 에러" + e.toString());
    	}
    	
    	return srcEncData;
    }
    
    /**
     * SHA1 형태 암호화 
     * @param String strData  원본 데이터
     * @return String 암호화된 데이터
     */
    public static String encrypt_sha1(String strData){
    	
    	String srcEncData = "";
      																				
    	try {										
    		MessageDigest md = MessageDigest.getInstance("SHA1");						
    		byte[] bytData = strData.getBytes();	
    		md.update(bytData);						
    		byte[] digest = md.digest();			
    			
    		for (int i=0; i<digest.length; i++) {
    			// SHA1 yields 20 bytes, so 40 hex characters.
    			srcEncData += Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1).toUpperCase();
    		}
    	} catch (NoSuchAlgorithmException e) {	
    		System.out.println("암호화 에러" + e.toString());
    	}
    	
    	return srcEncData;
    }

   
    // begin 과 end(밀리초) 사이의 차이를 초 단위로 반환한다.
    public static long diffOfMinutes( String begin, long end) throws Exception {
      
      SimpleDateFormat formatter = new SimpleDateFormat(  "yyyy.MM.dd.HH.mm.ss" );
      // A malformed begin string throws a ParseException to the caller. The timestamp is read in
      // the default time zone.
      Date beginDate = formatter.parse(begin);
      
      // The result is in seconds, not minutes. Division truncates toward zero, so 90,500 ms gives
      // 90, and the value is negative when begin is later than end.
      long diff = (end - beginDate.getTime()) / 1000;
      
        return diff;
    }
    
    
    // begin 과 end 사이의 차이를 초 단위로 반환한다.
    public static long diffOfMinutes(  String begin, String end) throws Exception {
      
      SimpleDateFormat formatter = new SimpleDateFormat(  "yyyy.MM.dd.HH.mm.ss" );
      Date beginDate = formatter.parse(begin);
      Date endDate = formatter.parse(end);
      
      // Both strings are parsed with the same pattern, so the result is in seconds and truncates
      // the same way.
      long diff = (endDate.getTime() - beginDate.getTime()) / 1000;
      
        return diff;
    }
    
    

}
