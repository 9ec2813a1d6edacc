/*
 * Superclass of the agent's remote objects: each is exported on the port set by setPort. After
 * initialize(), objects made before the registry exists wait for createRegistry to export them, so
 * a port still held by another process fails at createRegistry, where the caller can wait and
 * retry, and not while the objects are built.
 */
package com.hp.mx.vmm.vmtools.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;

public abstract class RemoteServerBase implements Remote {
	static int port = 0;

	/**
	 * Objects waiting for createRegistry; null when objects are exported as they are made.
	 */
	static List pending = null;

	protected RemoteServerBase() throws RemoteException {
		synchronized (RemoteServerBase.class) {
			if (pending != null) {
				pending.add(this);
				return;
			}
		}
		UnicastRemoteObject.exportObject(this, port);
	}

	public static synchronized void initialize() {
		pending = new ArrayList();
	}

	public static void setPort(int p) {
		port = p;
	}

	/**
	 * Throws while the port is taken; otherwise exports the waiting objects on the same port.
	 */
	public static synchronized Registry createRegistry(int p) throws RemoteException {
		Registry registry = LocateRegistry.createRegistry(p);
		if (pending != null) {
			for (int i = 0; i < pending.size(); i++) {
				UnicastRemoteObject.exportObject((Remote) pending.get(i), port);
			}
			pending = null;
		}
		return registry;
	}
}
