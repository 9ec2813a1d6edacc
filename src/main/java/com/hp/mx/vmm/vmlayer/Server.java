package com.hp.mx.vmm.vmlayer;

/**
 * A virtualization layer found on this host.
 */
public interface Server {
	String getProduct();

	String getVersion();
}
