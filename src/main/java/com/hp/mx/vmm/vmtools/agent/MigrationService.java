package com.hp.mx.vmm.vmtools.agent;

import java.rmi.Remote;

/**
 * The migration service that the agent offers in p2vmode.
 */
public interface MigrationService extends Remote {
}
