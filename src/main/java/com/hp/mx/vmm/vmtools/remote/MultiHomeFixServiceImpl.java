/*
 * Switch of the multi-home fix service, which runs only while the agent is not locked to a caller.
 */
package com.hp.mx.vmm.vmtools.remote;

public class MultiHomeFixServiceImpl {
	static boolean enabled = true;

	public static void setEnable(boolean enable) {
		enabled = enable;
	}
}
