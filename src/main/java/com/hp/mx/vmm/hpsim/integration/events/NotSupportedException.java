package com.hp.mx.vmm.hpsim.integration.events;

/**
 * Thrown by the forms of a call that an event type does not support.
 */
public class NotSupportedException extends Exception {
	public NotSupportedException(String message) {
		super(message);
	}
}
