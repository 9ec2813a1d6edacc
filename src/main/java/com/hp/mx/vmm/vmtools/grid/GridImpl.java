package com.hp.mx.vmm.vmtools.grid;

import java.util.List;
import java.util.Vector;

/**
 * The grid of agents known to this program: its caller adds an AgentInfo for each agent.
 */
public class GridImpl {
	final List agents = new Vector();

	public List getGridInstance() {
		return agents;
	}
}
