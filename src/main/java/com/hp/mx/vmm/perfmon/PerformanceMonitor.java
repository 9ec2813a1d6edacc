package com.hp.mx.vmm.perfmon;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface PerformanceMonitor extends Remote {
	/**
	 * The samples whose sequence number is greater than lastSn, oldest first.
	 */
	List getPerformanceDataBySn(int lastSn) throws RemoteException;
}
