package com.hp.mx.vmm.vmtools.helper;

import com.hp.mx.vmm.vmtools.grid.AgentInfo;

import java.util.List;
import java.util.function.Predicate;

public class Helper {
	/**
	 * The first AgentInfo of the grid that the matcher accepts, or null.
	 */
	public static AgentInfo findAgent(List grid, Predicate<AgentInfo> matcher) {
		synchronized (grid) {
			for (int i = 0; i < grid.size(); i++) {
				AgentInfo ai = (AgentInfo) grid.get(i);
				if (matcher.test(ai)) {
					return ai;
				}
			}
		}
		return null;
	}
}
