package com.hp.mx.vmm.hpsim.integration;

import com.hp.mx.vmm.vmtools.grid.AgentInfo;

import java.net.InetAddress;
import java.util.function.Predicate;

/**
 * Matches the agents whose location resolves to the IP address of the given host; a host that does
 * not resolve matches none.
 */
public class MatchAgentIPAddress implements Predicate<AgentInfo> {
	InetAddress address;

	public MatchAgentIPAddress(String host) {
		try {
			address = InetAddress.getByName(host);
		} catch (Exception e) {
			address = null;
		}
	}

	public boolean test(AgentInfo agent) {
		try {
			return address != null && address.equals(InetAddress.getByName(agent.getLocationString()));
		} catch (Exception e) {
			return false;
		}
	}
}
