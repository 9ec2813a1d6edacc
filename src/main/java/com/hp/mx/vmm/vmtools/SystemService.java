package com.hp.mx.vmm.vmtools;

import com.hp.mx.vmm.perfmon.PerformanceMonitor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The host system's services.
 */
public interface SystemService extends Remote {
	/**
	 * The host's performance monitor, null when there is none.
	 */
	PerformanceMonitor getPerformanceMonitor() throws RemoteException;
}
