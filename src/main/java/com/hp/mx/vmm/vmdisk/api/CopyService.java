/*
 * Remote copy service with no methods; its superclass constructor exports or queues it.
 */
package com.hp.mx.vmm.vmdisk.api;

import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.rmi.RemoteException;

public class CopyService extends RemoteServerBase implements CopyServiceRemote {
	public CopyService() throws RemoteException {
	}
}
