/*
 * A serializable value whose three fields are set only by the constructor and read through
 * getters, so clients receive a copy of it over RMI.
 */
package com.hp.mx.vmm.vmtools;

import java.io.Serializable;

/**
 * Who made a product, its name and its version.
 */
public class ProductInfo implements Serializable {
	String manufacturer;
	String product;
	String version;

	public ProductInfo(String manufacturer, String product, String version) {
		this.manufacturer = manufacturer;
		this.product = product;
		this.version = version;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getProduct() {
		return product;
	}

	public String getVersion() {
		return version;
	}
}
