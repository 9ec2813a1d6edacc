package com.hp.mx.vmm.vmtools.grid;

/**
 * An agent of the grid: the device name the management server knows it by, its own host name, and
 * its address.
 */
public class AgentInfo {
	public static class SimSystemInfo {
		String deviceName;

		public String getDeviceName() {
			return deviceName;
		}
	}

	public static class SystemInfo {
		String hostname;

		public String getHostname() {
			return hostname;
		}
	}

	final SimSystemInfo simSystemInfo = new SimSystemInfo();
	final SystemInfo systemInfo = new SystemInfo();
	final String location;

	public AgentInfo(String deviceName, String hostname, String location) {
		simSystemInfo.deviceName = deviceName;
		systemInfo.hostname = hostname;
		this.location = location;
	}

	public SimSystemInfo getSimSystemInfo() {
		return simSystemInfo;
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public String getLocationString() {
		return location;
	}
}
