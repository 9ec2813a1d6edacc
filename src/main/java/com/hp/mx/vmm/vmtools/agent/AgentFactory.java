package com.hp.mx.vmm.vmtools.agent;

public class AgentFactory {
	/**
	 * The agent of this process, set by its constructor.
	 */
	public static Agent agent;
}
