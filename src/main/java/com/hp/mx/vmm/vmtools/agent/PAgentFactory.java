package com.hp.mx.vmm.vmtools.agent;

import com.hp.mx.vmm.win32.registry.Registry;

public class PAgentFactory {
	static final String SETUP_HOOK = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Hewlett-Packard\\VMM\\AgentSetupHook";

	/**
	 * Windows only: true when the registry holds the agent's setup hook.
	 */
	public static boolean isAgentSetupHookInstalled() {
		try {
			return Registry.get(SETUP_HOOK) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
