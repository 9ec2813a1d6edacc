/*
 * Checked, message-only exception; getDiskSize throws it for non-descriptor files.
 */
package com.hp.mx.vmm.vmdisk.api;

public class APIException extends Exception {
	public APIException(String message) {
		super(message);
	}
}
