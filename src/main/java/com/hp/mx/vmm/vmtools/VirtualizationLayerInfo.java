/*
 * A serializable bean filled through setters; each getter returns null until its setter runs, and
 * the list is stored as given, not copied.
 */
package com.hp.mx.vmm.vmtools;

import com.hp.mx.vmm.vmlayer.ServerRemote;

import java.io.Serializable;
import java.util.List;

/**
 * A snapshot of one virtualization layer: its product, its VMs as VMInfo, and the layer itself.
 */
public class VirtualizationLayerInfo implements Serializable {
	ProductInfo product;
	List virtualMachines;
	/**
	 * Held as the remote interface, so a client can still call the layer after it receives the
	 * snapshot.
	 */
	ServerRemote virtualizationLayerService;

	public ProductInfo getProduct() {
		return product;
	}

	public void setProduct(ProductInfo product) {
		this.product = product;
	}

	public List getVirtualMachines() {
		return virtualMachines;
	}

	public void setVirtualMachines(List virtualMachines) {
		this.virtualMachines = virtualMachines;
	}

	public ServerRemote getVirtualizationLayerService() {
		return virtualizationLayerService;
	}

	public void setVirtualizationLayerService(ServerRemote virtualizationLayerService) {
		this.virtualizationLayerService = virtualizationLayerService;
	}
}
