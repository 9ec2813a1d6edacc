/*
 * A serializable snapshot of one VM, filled through setters; until then each field reads back as
 * null, 0 or false. vmService is held as the remote interface, so a client can call the VM itself,
 * and virtualizationLayerInfo points back to the snapshot of the layer that holds the VM.
 */
package com.hp.mx.vmm.vmtools.grid;

import com.hp.mx.vmm.vmlayer.VMRemote;
import com.hp.mx.vmm.vmtools.VirtualizationLayerInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A snapshot of one VM; perfData holds its performance samples when the agent attaches them.
 */
public class VMInfo implements Serializable {
	VMRemote vmService;
	VirtualizationLayerInfo virtualizationLayerInfo;
	String configFile;
	long timestamp;
	int state;
	boolean toolsAvailable;
	/**
	 * This field is public and has no accessors, so callers set and read it directly; it is null
	 * when no samples are attached.
	 */
	public List perfData;

	public VMRemote getVmService() {
		return vmService;
	}

	public void setVmService(VMRemote vmService) {
		this.vmService = vmService;
	}

	public VirtualizationLayerInfo getVirtualizationLayerInfo() {
		return virtualizationLayerInfo;
	}

	public void setVirtualizationLayerInfo(VirtualizationLayerInfo virtualizationLayerInfo) {
		this.virtualizationLayerInfo = virtualizationLayerInfo;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * The configuration file's last modification time, 0 when it cannot be read.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isToolsAvailable() {
		return toolsAvailable;
	}

	public void setToolsAvailable(boolean toolsAvailable) {
		this.toolsAvailable = toolsAvailable;
	}
}
