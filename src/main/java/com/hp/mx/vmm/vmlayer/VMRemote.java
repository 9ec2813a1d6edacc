package com.hp.mx.vmm.vmlayer;

import com.hp.mx.vmm.perfmon.PerformanceMonitor;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A virtual machine of a layer.
 */
public interface VMRemote extends Remote {
	int STATE_RUNNING = 4;

	String getConfigFileName() throws RemoteException;

	/**
	 * STATE_RUNNING when the VM is on.
	 */
	int getState() throws RemoteException;

	boolean isToolsAvailable() throws RemoteException;

	/**
	 * Null when there is no monitor for the VM.
	 */
	PerformanceMonitor getPerformanceMonitor() throws RemoteException;
}
