package com.hp.mx.vmm.vmlayer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * A virtualization layer as RMI clients see it; getVirtualMachines gives VMRemote objects.
 */
public interface ServerRemote extends Remote {
	List getVirtualMachines() throws RemoteException;

	String getManufacturer() throws RemoteException;

	String getProduct() throws RemoteException;

	String getVersion() throws RemoteException;
}
