package com.hp.mx.vmm.vmlayer.vmware;

import com.hp.mx.vmm.perfmon.PerformanceMonitor;
import com.hp.mx.vmm.vmlayer.VMRemote;
import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.rmi.RemoteException;

/**
 * One VM of the ESX host, named by its configuration file.
 */
public class VMWVirtualMachine extends RemoteServerBase implements VMRemote {
	final String configFile;

	VMWVirtualMachine(String configFile) throws RemoteException {
		this.configFile = configFile;
	}

	public String getConfigFileName() {
		return configFile;
	}

	/**
	 * Maps getstate's on, suspended and off to STATE_RUNNING, 2 and 0; RemoteException when the host
	 * does not know the VM.
	 */
	public int getState() throws RemoteException {
		String state = VMWServer.query(configFile, "getstate");
		if (state == null) {
			throw new RemoteException("no state for " + configFile);
		}
		return state.equals("on") ? STATE_RUNNING : state.equals("suspended") ? 2 : 0;
	}

	/**
	 * The tools are available when gettoolslastactive is above 0.
	 */
	public boolean isToolsAvailable() {
		try {
			return Integer.parseInt(VMWServer.query(configFile, "gettoolslastactive")) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public PerformanceMonitor getPerformanceMonitor() {
		return null;
	}
}
