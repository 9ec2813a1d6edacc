/*
 * A source of performance counters: subclasses fill a Stats record with the host's running totals,
 * and PerformanceMonitorImpl turns two successive records into one sample.
 */
package com.hp.mx.vmm.perfmon;

import java.rmi.RemoteException;

public abstract class PerformanceDataBase {
	/**
	 * Time counters of one CPU, in milliseconds since boot.
	 */
	public static class Cpu {
		/**
		 * Slots: 0 user, 1 nice, 2 system, 3 idle.
		 */
		public long[] cycles = new long[4];
		public long total;
	}

	/**
	 * Running totals at one moment: per CPU, over all CPUs, and of the disks and the network.
	 */
	public static class Stats {
		public Cpu[] cpus;
		public Cpu cpu = new Cpu();
		public long diskReadBlocks;
		public long diskWrittenBlocks;
		public long netReceivedBytes;
		public long netTransmittedBytes;

		Stats(int ncpus) {
			cpus = new Cpu[ncpus];
			for (int i = 0; i < ncpus; i++) {
				cpus[i] = new Cpu();
			}
		}
	}

	protected int ncpus;

	protected PerformanceDataBase() throws RemoteException {
	}

	/**
	 * Called once the subclass can answer getNumCPUs.
	 */
	protected void init() {
		ncpus = getNumCPUs();
	}

	/**
	 * A new Stats record with the current totals.
	 */
	Stats getStats() {
		Stats stats = new Stats(ncpus);
		update(stats);
		return stats;
	}

	protected abstract int getNumCPUs();

	protected abstract void update(Stats stats);

	public abstract long getFreeMemory();

	public abstract long getTotalMemory();

	public abstract String getSignature();

	public abstract short getReservedSystemCapacity() throws RemoteException;

	public abstract short getMaximumSystemCapacity() throws RemoteException;

	public abstract short getRelativeWeight() throws RemoteException;
}
