/*
 * A remote system service that, when built, scans the agent's virtualization layers and attaches a
 * host performance monitor fed by the first VMWServer it finds; with no such layer,
 * getPerformanceMonitor returns null.
 */
package com.hp.mx.vmm.vmtools;

import com.hp.mx.vmm.perfmon.PerformanceDataESXImpl;
import com.hp.mx.vmm.perfmon.PerformanceMonitor;
import com.hp.mx.vmm.perfmon.PerformanceMonitorImpl;
import com.hp.mx.vmm.vmlayer.vmware.VMWServer;
import com.hp.mx.vmm.vmtools.agent.AgentFactory;
import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.rmi.RemoteException;
import java.util.List;

public class SystemServiceImpl extends RemoteServerBase implements SystemService {
	PerformanceMonitor perfMon;

	/**
	 * Starts monitoring the host when the agent has a VMware layer.
	 */
	public SystemServiceImpl() throws RemoteException {
		// AgentFactory.agent must be set before this constructor runs, or this line throws a
		// NullPointerException.
		List servers = AgentFactory.agent.getVirtualizationServices();
		for (int i = 0; i < servers.size(); i++) {
			if (servers.get(i) instanceof VMWServer) {
				perfMon = new PerformanceMonitorImpl(new PerformanceDataESXImpl((VMWServer) servers.get(i)));
				break;
			}
		}
	}

	public PerformanceMonitor getPerformanceMonitor() {
		return perfMon;
	}
}
