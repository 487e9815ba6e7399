/*
 * Reads and writes single entries of a config.properties file whose path is resolved once and
 * cached in a static field. The path is the file under the directory in the config.file.path
 * system property, or else the classpath resource found through the context or system class
 * loader. Each get or set reopens the file, so changes made on disk between calls are seen.
 */
package com.lanvalia.onepass.agent.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyLoad {
	private final Log logger = LogFactory.getLog(getClass());
	/**
	 * Null until the first get or set resolves it; later calls reuse the cached path.
	 */
	private static String PROPERTIES_FILE = null;

	private static void setConfigFilePath(String configFileNm) throws Exception {
		try {
			// 설정파일은 절대경로에 위치, 설정자가 원하는 디렉토리에 설정파일을 둘 수 있음.
			String configPath = null;
			String propertiesDirectory = System.getProperty("config.file.path");

			if(propertiesDirectory != null && !"".equals(propertiesDirectory))
			{
				PROPERTIES_FILE = new StringBuffer(propertiesDirectory).append(File.separator).append("config.properties").toString();
			}
			else
			{
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if(cl == null){
					cl = ClassLoader.getSystemClassLoader();
				}

				URL url = cl.getResource("config.properties");
				// A missing classpath resource makes url null, so this throws
				// NullPointerException, which is rethrown.
				configPath = url.getPath();
				// URL paths encode spaces as %20; only that escape is turned back into a space.
				PROPERTIES_FILE = configPath.replaceAll("%20", " ");
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * 해당 key에 해당하는 value를 읽어옴
	 */
	public static String getProperty(String keyName) throws Exception {
		String value = null;
		try {
			// 설정파일의 경로가 없다면 설정
			if(PROPERTIES_FILE == null){
				setConfigFilePath("config.properties");
			}

			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(PROPERTIES_FILE);
			props.load(new BufferedInputStream(fis));
			fis.close();
			// A key absent from the file yields null, so trim throws NullPointerException.
			value = props.getProperty(keyName).trim();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		return value;
	}

	/**
	 * 해당 key에 해당하는 value를 설정함
	 */
	public static void setProperty(String keyName, String value) throws Exception {
		try {
			// 설정파일의 경로가 없다면 설정
			if(PROPERTIES_FILE == null){
				setConfigFilePath("config.properties");
			}

			Properties props = new Properties();
			FileInputStream fis = new FileInputStream(PROPERTIES_FILE);
			props.load(new BufferedInputStream(fis));
			props.setProperty(keyName, value);
			FileOutputStream fos = new FileOutputStream(PROPERTIES_FILE);
			// The whole file is rewritten from the loaded entries, so its original comments and
			// key order are not kept.
			props.store(fos, "");
			fos.close();

			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
