/*
 * The VMware ESX layer of this host, asked through the host's vmware-cmd tool, which prints each
 * answer as "call(args) = value".
 */
package com.hp.mx.vmm.vmlayer.vmware;

import com.hp.mx.vmm.util.Exec;
import com.hp.mx.vmm.vmlayer.Server;
import com.hp.mx.vmm.vmlayer.ServerRemote;
import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VMWServer extends RemoteServerBase implements Server, ServerRemote {
	public static final String VMWARE_CMD = "vmware-cmd";

	/**
	 * One exported VM object per configuration file.
	 */
	Map vms = new HashMap();

	public VMWServer() throws RemoteException {
	}

	/**
	 * Runs vmware-cmd and returns the value of its answer, null when it fails or gives none.
	 */
	static String query(String... args) {
		String[] cmd = new String[args.length + 1];
		cmd[0] = VMWARE_CMD;
		System.arraycopy(args, 0, cmd, 1, args.length);
		List lines = Exec.output(cmd);
		if (lines == null || lines.isEmpty()) {
			return null;
		}
		String answer = (String) lines.get(0);
		int eq = answer.indexOf(" = ");
		return eq < 0 ? null : answer.substring(eq + 3).trim();
	}

	/**
	 * For example getResource("system.cpu.number") gives "2".
	 */
	public String getResource(String name) {
		return query("-s", "getresource", name);
	}

	public synchronized List getVirtualMachines() throws RemoteException {
		List cfgs = Exec.output(VMWARE_CMD, "-l");
		List res = new ArrayList();
		if (cfgs == null) {
			return res;
		}
		for (int i = 0; i < cfgs.size(); i++) {
			String cfg = ((String) cfgs.get(i)).trim();
			if (cfg.length() == 0) {
				continue;
			}
			VMWVirtualMachine vm = (VMWVirtualMachine) vms.get(cfg);
			if (vm == null) {
				vm = new VMWVirtualMachine(cfg);
				vms.put(cfg, vm);
			}
			res.add(vm);
		}
		return res;
	}

	public String getManufacturer() {
		return "VMware";
	}

	public String getProduct() {
		return query("-s", "getproductinfo", "product");
	}

	public String getVersion() {
		return query("-s", "getproductinfo", "version");
	}
}
