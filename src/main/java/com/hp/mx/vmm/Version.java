/*
 * The project's version, as the build writes it into version.properties from the pom.
 */
package com.hp.mx.vmm;

import java.io.InputStream;
import java.util.Properties;

public class Version {
	public static String getVersion() {
		Properties p = new Properties();
		try (InputStream in = Version.class.getResourceAsStream("version.properties")) {
			p.load(in);
		} catch (Exception e) {
			return "unknown";
		}
		return p.getProperty("version");
	}
}
