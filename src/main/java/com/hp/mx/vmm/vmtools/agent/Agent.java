/*
 * The remote interface of the agent, covering layer and VM discovery, host performance, process
 * shutdown and restart, disk creation and sizing, a lock, and access to the system, copy, disk and
 * migration services. Every method can fail with RemoteException, because each call crosses RMI.
 */
package com.hp.mx.vmm.vmtools.agent;

import com.hp.mx.vmm.perfmon.PerformanceMonitor;
import com.hp.mx.vmm.vmdisk.api.APIException;
import com.hp.mx.vmm.vmdisk.api.CopyServiceRemote;
import com.hp.mx.vmm.vmtools.ProductInfo;
import com.hp.mx.vmm.vmtools.SystemService;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * The agent as RMI clients see it, bound as "vmAgent" in the registry on the client port.
 */
public interface Agent extends Remote {
	List getVirtualizationServices() throws RemoteException;

	PerformanceMonitor getPerformanceMonitor() throws RemoteException;

	void shutdownAgent() throws RemoteException;

	void restartAgent() throws RemoteException;

	boolean isAgentRunning() throws RemoteException;

	List getVirtualizationLayerInfos() throws RemoteException;

	/**
	 * lastSn is a sample sequence number, the same kind that
	 * PerformanceMonitor.getPerformanceDataBySn takes.
	 */
	AgentImpl.VirtualizationLayerInfosAndHostPerformance getVirtualizationLayerInfos(int lastSn) throws RemoteException;

	SystemService getSystemService() throws RemoteException;

	ProductInfo getProductInfo() throws RemoteException;

	CopyServiceRemote getCopyService() throws RemoteException;

	DiskService getDiskService() throws RemoteException;

	MigrationService getMigrationService() throws RemoteException;

	long getDiskSize(String absoluteFileName) throws APIException, RemoteException;

	/**
	 * The same signature as in DiskService, which documents the disk types, the sizes and the
	 * adapter choice.
	 */
	void createDisk(int type, String fileName, int sizeInGig, boolean scsi) throws IOException, RemoteException;

	boolean setLock(String unique) throws RemoteException;

	String getLock() throws RemoteException;
}
