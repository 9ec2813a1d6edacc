package com.hp.mx.vmm.vmtools.config;

import java.io.File;
import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

public class Configuration {
	/**
	 * Reads the log4j settings from the named file in the working directory, or else from the one
	 * shipped on the class path.
	 */
	public static void configureLog4J(String name) throws Exception {
		File f = new File(name);
		URL url = f.isFile() ? f.toURI().toURL() : Configuration.class.getClassLoader().getResource(name);
		PropertyConfigurator.configure(url);
	}
}
