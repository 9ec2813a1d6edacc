/*
 * Remote migration service with no methods; its superclass constructor exports or queues it.
 */
package com.hp.mx.vmm.vmtools.agent;

import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.rmi.RemoteException;

public class MigrationServiceImpl extends RemoteServerBase implements MigrationService {
	public MigrationServiceImpl() throws RemoteException {
	}
}
