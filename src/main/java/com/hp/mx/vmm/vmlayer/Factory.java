package com.hp.mx.vmm.vmlayer;

import com.hp.mx.vmm.util.Exec;
import com.hp.mx.vmm.vmlayer.vmware.VMWServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Factory {
	private static final Logger logger = Logger.getLogger(Factory.class);

	/**
	 * The layers of this host: a VMWServer when vmware-cmd lists the VMs, else none.
	 */
	public static List getServers() {
		List servers = new ArrayList();
		if (Exec.output(VMWServer.VMWARE_CMD, "-l") != null) {
			try {
				servers.add(new VMWServer());
			} catch (Exception e) {
				logger.error("VMware layer unavailable", e);
			}
		}
		return servers;
	}
}
