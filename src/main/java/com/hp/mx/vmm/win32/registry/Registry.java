/*
 * Reads and writes Windows registry values through the host's reg command. A path is the key
 * followed by the value name, e.g. HKEY_LOCAL_MACHINE\SYSTEM\CurrentControlSet\Control\Windows\ErrorMode.
 */
package com.hp.mx.vmm.win32.registry;

import com.hp.mx.vmm.util.Exec;

import java.io.IOException;
import java.util.List;

public class Registry {
	/**
	 * An Integer for a REG_DWORD value, else the value's text; null when there is no such value.
	 */
	public static Object get(String path) {
		int sep = path.lastIndexOf('\\');
		String name = path.substring(sep + 1);
		List lines = Exec.output("reg", "query", path.substring(0, sep), "/v", name);
		for (int i = 0; lines != null && i < lines.size(); i++) {
			String[] w = ((String) lines.get(i)).trim().split("\\s+", 3);
			if (w.length == 3 && w[0].equals(name)) {
				return w[1].equals("REG_DWORD") ? (Object) Integer.decode(w[2]) : w[2];
			}
		}
		return null;
	}

	/**
	 * Sets the value from "TYPE:data", e.g. "REG_DWORD:0x02".
	 */
	public static void set(String path, String typeAndData) throws IOException {
		int sep = path.lastIndexOf('\\');
		int colon = typeAndData.indexOf(':');
		int rc = Exec.exec(new String[] { "reg", "add", path.substring(0, sep), "/v", path.substring(sep + 1),
				"/t", typeAndData.substring(0, colon), "/d", typeAndData.substring(colon + 1), "/f" });
		if (rc != 0) {
			throw new IOException("reg add " + path + " failed");
		}
	}
}
