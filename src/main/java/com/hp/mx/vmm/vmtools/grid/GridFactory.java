package com.hp.mx.vmm.vmtools.grid;

public class GridFactory {
	static final GridImpl grid = new GridImpl();

	/**
	 * The one grid of this program.
	 */
	public static GridImpl getInstance() {
		return grid;
	}
}
