/*
 * Loads the cipher settings once, when the class is first used, from
 * config/eMateOnepassCrypto.properties under the directory in the config.file.path system
 * property. It serves trimmed values from that copy, so later edits to the file or changes to the
 * property are not seen.
 */
package com.lanvalia.onepass.cipher.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class PropertyLoad {
       
	private static String PROPERTIES_CIPHER_DIRECTORY = null;
    private static String PROPERTIES_CIPHER_FILE = null;
    
    /* Properties 파일 속성 값 */ 
    static private Properties cipher_props = null;
    
    static {
                    
    	PROPERTIES_CIPHER_DIRECTORY = System.getProperty("config.file.path");
        PROPERTIES_CIPHER_FILE = "/config/eMateOnepassCrypto.properties";
       
        cipher_props = new Properties();      
       
        File cipherFile = new File(PROPERTIES_CIPHER_DIRECTORY + PROPERTIES_CIPHER_FILE);
        try { 
            FileInputStream cipherFileInst = new FileInputStream(cipherFile);  
            cipher_props.load(cipherFileInst);
            cipherFileInst.close();
                        
        } catch (Exception e) {
        	// A failed load leaves cipher_props empty, so every later getProperty throws and
        	// OnepassCipher.xCipher returns "[ERROR]".
        	System.out.println("******************************* com.lanvalia.onepass.cipher.util.PropertyLoad.setPropertyPath() ERROR  *******************************");
            e.printStackTrace();
        }    	
    }
    
    /**
     * Returns the shared object itself, so changes made through it are seen by getProperty.
     */
    public static Properties getProperties(){
        return cipher_props;
    }
    
    public static String getProperty(String keyName) throws Exception{
        String value = null;
        String temp = cipher_props.getProperty(keyName);
        if (temp != null) {
            value = temp.trim();
        } else {
            throw new Exception("환경설정파일에서 조회할 넘겨받은  Name이 없습니다.");
        }
        return value;
    }
    
}
