/*
 * True when the os.name property starts with Windows; unset counts as not.
 */
package com.hp.mx.vmm.util;

public class OSHelper {
	public static boolean isWindowsHost() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
