/*
 * The agent's settings, read from system properties.
 */
package com.hp.mx.vmm.vmtools.helper;

public class VMMConfiguration {
	/**
	 * agent.port: the port of the RMI registry and of every remote object, 1099 by default.
	 */
	public static int getVMMClientPort() {
		return Integer.getInteger("agent.port", 1099).intValue();
	}

	/**
	 * agent.maxBindRetries: how often main tries to create the registry while the port is taken, 3
	 * by default.
	 */
	public static int getMaxBindRetries() {
		return Integer.getInteger("agent.maxBindRetries", 3).intValue();
	}
}
