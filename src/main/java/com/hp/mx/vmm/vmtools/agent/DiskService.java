package com.hp.mx.vmm.vmtools.agent;

import com.hp.mx.vmm.vmdisk.api.APIException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Creates virtual disks and reads their size.
 */
public interface DiskService extends Remote {
	/**
	 * Disk types of createDisk: a flat disk as a hosted product makes it ("monolithicFlat"), and a
	 * flat disk on a VMFS volume ("vmfs").
	 */
	int TYPE_MONOLITHIC_FLAT = 0;
	int TYPE_VMFS = 1;

	/**
	 * The capacity in bytes of the disk described by the descriptor file.
	 */
	long getDiskSize(String absoluteFileName) throws APIException, RemoteException;

	/**
	 * Writes a descriptor at fileName and its flat extent of sizeInGig GB beside it; the adapter is
	 * lsilogic when scsi is true, else ide.
	 */
	void createDisk(int type, String fileName, int sizeInGig, boolean scsi) throws IOException, RemoteException;
}
