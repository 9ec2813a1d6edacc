/*
 * Samples a PerformanceDataBase on a timer: every agent.sampleInterval milliseconds (10000 by
 * default) the new totals are compared with the previous ones, and the difference becomes one
 * Sample. The numbering is shared by every monitor in the agent.
 */
package com.hp.mx.vmm.perfmon;

import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PerformanceMonitorImpl extends RemoteServerBase implements PerformanceMonitor {
	/**
	 * The number the next sample gets.
	 */
	public static int sequenceNumber = 0;
	/**
	 * When the last sample was taken.
	 */
	public static long currentTimeMillis = System.currentTimeMillis();
	/**
	 * True until a client has collected the samples of this agent run.
	 */
	public static boolean restartedSinceLastQuery = true;

	static final int MAX_HISTORY = 360;

	/**
	 * What the host did between two samplings: CPU use in percent, memory as the source reports
	 * it, disk and network amounts in the units of Stats.
	 */
	public static class Sample implements Serializable {
		public int sequenceNumber;
		public long time;
		public long interval;
		public float cpuUsage;
		public long freeMemory;
		public long totalMemory;
		public long diskRead;
		public long diskWritten;
		public long netReceived;
		public long netTransmitted;
	}

	final PerformanceDataBase data;
	final LinkedList history = new LinkedList();
	PerformanceDataBase.Stats last;
	long lastTime;

	public PerformanceMonitorImpl(PerformanceDataBase data) throws RemoteException {
		this.data = data;
		int interval = Integer.getInteger("agent.sampleInterval", 10000).intValue();
		new Timer("perfmon", true).schedule(new TimerTask() {
			public void run() {
				sample();
			}
		}, 0, interval);
	}

	void sample() {
		PerformanceDataBase.Stats now = data.getStats();
		long time = System.currentTimeMillis();
		if (last != null) {
			Sample s = new Sample();
			s.time = time;
			s.interval = time - lastTime;
			long total = now.cpu.total - last.cpu.total;
			long idle = now.cpu.cycles[3] - last.cpu.cycles[3];
			s.cpuUsage = total > 0 ? 100f * (total - idle) / total : 0;
			s.freeMemory = data.getFreeMemory();
			s.totalMemory = data.getTotalMemory();
			s.diskRead = now.diskReadBlocks - last.diskReadBlocks;
			s.diskWritten = now.diskWrittenBlocks - last.diskWrittenBlocks;
			s.netReceived = now.netReceivedBytes - last.netReceivedBytes;
			s.netTransmitted = now.netTransmittedBytes - last.netTransmittedBytes;
			synchronized (PerformanceMonitorImpl.class) {
				s.sequenceNumber = sequenceNumber++;
				currentTimeMillis = time;
				history.add(s);
				if (history.size() > MAX_HISTORY) {
					history.removeFirst();
				}
			}
		}
		last = now;
		lastTime = time;
	}

	public List getPerformanceDataBySn(int lastSn) {
		List res = new ArrayList();
		synchronized (PerformanceMonitorImpl.class) {
			for (int i = 0; i < history.size(); i++) {
				Sample s = (Sample) history.get(i);
				if (s.sequenceNumber > lastSn) {
					res.add(s);
				}
			}
		}
		return res;
	}
}
