/*
 * Copies config.properties from the config.file.path directory into a temporary directory and
 * points the property there. It then expects getProperty to return the value setProperty wrote,
 * with other keys kept.
 */
package com.lanvalia.onepass.agent.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PropertyLoadTest {

	@Test
	public void readsBackWhatSetPropertyWrote() throws Exception {
		File dir = Files.createTempDirectory("agent-config").toFile();
		String confPath = System.getProperty("config.file.path");
		Files.copy(new File(confPath, "config.properties").toPath(), new File(dir, "config.properties").toPath());
		System.setProperty("config.file.path", dir.getPath());
		try {
			PropertyLoad.setProperty("app.ptk.use", "Y");
			assertEquals("Y", PropertyLoad.getProperty("app.ptk.use"));
			assertEquals("login.do", PropertyLoad.getProperty("sso.server.login.url"));
		} finally {
			// Restored in finally so that later tests see the original directory even if an
			// assertion fails.
			System.setProperty("config.file.path", confPath);
		}
	}
}
