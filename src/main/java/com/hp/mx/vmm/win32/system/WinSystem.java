package com.hp.mx.vmm.win32.system;

import com.hp.mx.vmm.util.Exec;

public class WinSystem {
	/**
	 * Asks Windows to restart after delay seconds, showing message.
	 */
	public static void Reboot(String message, int delay) {
		Exec.exec(new String[] { "shutdown", "/r", "/t", String.valueOf(delay), "/c", message });
	}
}
