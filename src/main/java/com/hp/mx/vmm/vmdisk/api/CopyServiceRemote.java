package com.hp.mx.vmm.vmdisk.api;

import java.rmi.Remote;

/**
 * The copy service as RMI clients see it.
 */
public interface CopyServiceRemote extends Remote {
}
