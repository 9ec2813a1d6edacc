/*
 * Runs a remote agent that gives RMI clients access to a host's virtualization layers, to host and
 * VM performance data, and to disk, copy and system services, plus a migration service when the
 * agent.p2vmode system property is true. The constructor discovers the layers and builds the
 * service objects. getVirtualizationLayerInfos builds a per-layer snapshot of VM state and caches
 * it for five seconds, and its sequence-number overload attaches performance samples to that
 * snapshot. A static lock string lets one caller claim the agent. main prepares the host and
 * logging, binds the agent in a new RMI registry with retries, and then prints diagnostic resource
 * values.
 */
package com.hp.mx.vmm.vmtools.agent;

import com.hp.mx.vmm.Version;
import com.hp.mx.vmm.perfmon.PerformanceMonitor;
import com.hp.mx.vmm.perfmon.PerformanceMonitorImpl;
import com.hp.mx.vmm.service.Main;
import com.hp.mx.vmm.util.Exec;
import com.hp.mx.vmm.util.OSHelper;
import com.hp.mx.vmm.vmdisk.api.APIException;
import com.hp.mx.vmm.vmdisk.api.CopyService;
import com.hp.mx.vmm.vmdisk.api.CopyServiceRemote;
import com.hp.mx.vmm.vmlayer.Factory;
import com.hp.mx.vmm.vmlayer.Server;
import com.hp.mx.vmm.vmlayer.ServerRemote;
import com.hp.mx.vmm.vmlayer.VMRemote;
import com.hp.mx.vmm.vmlayer.vmware.VMWServer;
import com.hp.mx.vmm.vmtools.ProductInfo;
import com.hp.mx.vmm.vmtools.SystemService;
import com.hp.mx.vmm.vmtools.SystemServiceImpl;
import com.hp.mx.vmm.vmtools.VirtualizationLayerInfo;
import com.hp.mx.vmm.vmtools.config.Configuration;
import com.hp.mx.vmm.vmtools.grid.VMInfo;
import com.hp.mx.vmm.vmtools.helper.VMMConfiguration;
import com.hp.mx.vmm.vmtools.remote.MultiHomeFixServiceImpl;
import com.hp.mx.vmm.vmtools.remote.RemoteServerBase;
import com.hp.mx.vmm.win32.registry.Registry;
import com.hp.mx.vmm.win32.system.WinSystem;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Most state is per instance, but the lock lives in the static uniquelock, so every AgentImpl in
 * the JVM shares it.
 */
public class AgentImpl extends RemoteServerBase implements Agent {
	private static final Logger logger=Logger.getLogger(AgentImpl.class);
	
	/**
	 * Holds the Server objects returned by Factory.getServers(), or an empty list in p2vmode; code
	 * elsewhere casts the same elements to ServerRemote.
	 */
	List servers;
	PerformanceMonitor perfMon;
	SystemService systemService;
	CopyService copyService;
	DiskService diskService;
	MigrationService migrationService;
    /**
     * Null means unlocked; otherwise it holds the string passed by the caller that locked the
     * agent.
     */
    static String uniquelock = null;
	/**
	 * Layers are detected first, then this instance is published through AgentFactory.agent before
	 * the services are built; migrationService stays null unless p2vmode is on, so
	 * getMigrationService can return null.
	 */
	public AgentImpl() throws RemoteException {
		initVMServers();
		AgentFactory.agent=this;
		systemService = new SystemServiceImpl();
		copyService = new CopyService();
		diskService = new DiskServiceImpl();
		// Boolean.getBoolean is true only when the system property exists and equals "true",
		// ignoring case.
		if (Boolean.getBoolean("agent.p2vmode")) {
			migrationService = new MigrationServiceImpl();
		}
	}

	void initVMServers() {
		// In p2vmode no layer detection runs, so every layer-info call returns an empty list.
		if(Boolean.getBoolean("agent.p2vmode")) {
			servers=new ArrayList();
			return;
		}
		servers=Factory.getServers();
		if(servers.size()==0) {
			logger.info("VMM Agent: no VM layers detected.");
		}
		for(int i=0;i<servers.size();i++) {
			Server srv=(Server)servers.get(i);
			logger.info("VMM Agent: detected '"+srv.getProduct()+"' version '"+srv.getVersion()+"'");
		}
	}
	
	public List getVirtualizationServices() {
		return servers;
	}

	public PerformanceMonitor getPerformanceMonitor() {
		return perfMon;
	}

	/**
	 * In p2vmode the JVM always ends with System.exit(0), whether or not a reboot was started;
	 * otherwise shutdown is handed to Main.shutdown(0).
	 */
	public void shutdownAgent() {
		if(Boolean.getBoolean("agent.p2vmode")) {

			if (OSHelper.isWindowsHost()) {
				// On Windows a reboot is requested only when the setup hook is installed;
				// otherwise the agent just exits.
				if(PAgentFactory.isAgentSetupHookInstalled()) {
					WinSystem.Reboot("HP SMP Agent initiated Reboot.",5);
				}
			} else {
				try {
					// If this sleep is interrupted, the catch skips the Exec call, so no reboot
					// command is launched.
					Thread.sleep(2000);
					// The trailing & runs the command in the background, so exec returns and the
					// exit below runs well before the 60-second delay ends.
					Exec.exec(new String[] {"/bin/bash","-c","sleep 60 && reboot c: &"});
				} catch (InterruptedException e) {
				}
			}
			System.exit(0);
		}
		else {
			Main.shutdown(0);
		}
	}
	
	public void restartAgent() {
		Main.restart();
	}

	/**
	 * Always true, because a remote client can only get an answer here while the agent process is
	 * serving calls.
	 */
	public boolean isAgentRunning() {
		return true;
	}

	List lastVLInfos;
	long lastVLInfosTime;
	
	/**
	 * In milliseconds.
	 */
	final static int MIN_TIME_BETWEEN_VL_REFRESH=5000;
	
	/**
	 * Rebuilds only when nothing is cached or more than 5000 ms have passed. Example: a build at
	 * t=0 is reused at t=3000 and rebuilt at t=5001. Callers receive the same list and VMInfo
	 * objects until the next rebuild.
	 */
	public List getVirtualizationLayerInfos() {
		if(lastVLInfos==null || System.currentTimeMillis()-lastVLInfosTime>MIN_TIME_BETWEEN_VL_REFRESH) {
			lastVLInfos=intgetVirtualizationLayerInfos();
			lastVLInfosTime=System.currentTimeMillis();
		}
		return lastVLInfos;
	}

	
	/**
	 * Serializable, so it can be returned as one RMI result that carries the layers, the host
	 * samples, the agent clock and a sequence number.
	 */
	public static class VirtualizationLayerInfosAndHostPerformance implements Serializable {
		public List virtualizationLayerInfos;
		public List hostPerformance;
		public long agentTime;
		public int sequenceNumber;
	}
	
	
	/**
	 * Fills perfData on each cached VMInfo with that VM monitor's samples for lastSn, or with an
	 * empty list when the VM has no monitor, and does the same for the host through systemService.
	 * These VMInfo objects are the cached ones, so the assignments stay on them until the cache is
	 * rebuilt.
	 */
	public VirtualizationLayerInfosAndHostPerformance getVirtualizationLayerInfos(int lastSn) throws RemoteException {
		List vli=getVirtualizationLayerInfos();

		VirtualizationLayerInfosAndHostPerformance res=new VirtualizationLayerInfosAndHostPerformance();
		// Read before any samples are gathered, as one less than the static counter in
		// PerformanceMonitorImpl.
		res.sequenceNumber=PerformanceMonitorImpl.sequenceNumber-1;
		for(int i=0;i<vli.size();i++) {
			VirtualizationLayerInfo vi=(VirtualizationLayerInfo)vli.get(i);
			List vms=vi.getVirtualMachines();
			for(int v=0;v<vms.size();v++) {
				VMInfo vm=(VMInfo)vms.get(v);
				PerformanceMonitor pm=vm.getVmService().getPerformanceMonitor();
				if(pm!=null) {
					vm.perfData=pm.getPerformanceDataBySn(lastSn);
				} else {
					vm.perfData=new ArrayList();
				}
			}
		}

		PerformanceMonitor pm=systemService.getPerformanceMonitor();
		if(pm!=null) {
			res.hostPerformance=pm.getPerformanceDataBySn(lastSn);
		} else {
			res.hostPerformance=new ArrayList();
		}
		
		res.virtualizationLayerInfos=vli;
		res.agentTime=PerformanceMonitorImpl.currentTimeMillis;
			
		// Clears the static flag only after a full result has been assembled.
		PerformanceMonitorImpl.restartedSinceLastQuery=false;
		
		return res;
	}
	
	/**
	 * Builds one VirtualizationLayerInfo per layer. If one VM fails, only that VM is skipped. If
	 * listing the VMs throws, the layer keeps the VMs collected so far. If reading product data
	 * throws, the whole layer is left out of the result.
	 */
	List intgetVirtualizationLayerInfos() {
		List vmLayers = getVirtualizationServices();
		List infoList = new ArrayList(vmLayers.size());
		for (int i = 0; i < vmLayers.size(); i++) {
			List vms = new ArrayList();
			ServerRemote vmLayer = (ServerRemote) vmLayers.get(i);
			VirtualizationLayerInfo vli = new VirtualizationLayerInfo();
			try {
				List virtualMachines = vmLayer.getVirtualMachines();
				for (int k = 0; k < virtualMachines.size(); k++) {
					VMRemote vm = (VMRemote) virtualMachines.get(k);
					VMInfo vmInfo = new VMInfo();
					vmInfo.setVmService(vm);
					// Links back to the layer info before that info is filled in below.
					vmInfo.setVirtualizationLayerInfo(vli);
					try {
						String configPath = vm.getConfigFileName();
						// File.lastModified returns 0 when the file is missing or unreadable, so a
						// stale config path still gives a VM entry with timestamp 0; a null path
						// throws and that VM is skipped.
						long lastModified = new File(configPath).lastModified();
						vmInfo.setConfigFile(configPath);
						vmInfo.setTimestamp(lastModified);
						vmInfo.setState(vm.getState());
						// tools availability is only queried for running VMs
						if (vmInfo.getState() == VMRemote.STATE_RUNNING) {
							vmInfo.setToolsAvailable(vm.isToolsAvailable());
						} else {
							vmInfo.setToolsAvailable(false);
						}
						// The VM is added only after every getter above has succeeded.
						vms.add(vmInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				// All three remote calls must succeed before the layer is added; otherwise its VMs
				// are dropped with it.
				ProductInfo pi = new ProductInfo(vmLayer.getManufacturer(), vmLayer.getProduct(), vmLayer.getVersion());
				vli.setProduct(pi);
				vli.setVirtualMachines(vms);
				vli.setVirtualizationLayerService(vmLayer);
				infoList.add(vli);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return infoList;
	}

	public SystemService getSystemService() {
		return systemService;
	}

	public ProductInfo getProductInfo() {
		// The version string comes from Version.getVersion() at each call.
		return new ProductInfo("HP", "VMM Agent", Version.getVersion());
	}

	public CopyServiceRemote getCopyService() throws RemoteException {
		return copyService;
	}

	public DiskService getDiskService() throws RemoteException {
		return diskService;
	}

	public MigrationService getMigrationService() throws RemoteException {
		return migrationService;
	}


	class GCTimer extends TimerTask {
		public void run() {
			System.gc(); // request a garbage collection
		}
	}

	/**
	 * Delegates directly to diskService; exceptions pass through to the caller.
	 */
	public long getDiskSize(String absoluteFileName) throws APIException, RemoteException {
		return diskService.getDiskSize(absoluteFileName);
	}

	public void createDisk(int type, String fileName, int sizeInGig, boolean scsi) throws IOException, RemoteException {
		diskService.createDisk(type, fileName, sizeInGig, scsi);
	}

    /**
     * If the agent is locked and the argument is non-null, it returns true for the same string
     * with no change, and false for any other string. In every other case the lock is replaced and
     * true is returned. Example: locked to "A", setLock("A") gives true, setLock("B") gives false,
     * and setLock(null) unlocks.
     */
    public synchronized boolean setLock(String unique) throws RemoteException {
        if (uniquelock != null && unique != null) {
            if (uniquelock.equals(unique)) {
                logger.info("Agent already locked to " + unique);
                return true;
            } else {
                logger.info("CMS " + unique + " tried to lock, but Agent is locked to " + uniquelock);
                return false;
            }
        }
        // Locking turns MultiHomeFixServiceImpl off and unlocking turns it back on, so the service
        // runs only while the agent is unlocked.
        if (unique != null) {
            logger.info("Locking Agent to " + unique + ", was locked to " + uniquelock);
            MultiHomeFixServiceImpl.setEnable(false);
        } else {
            logger.info("Unlocking Agent, was locked to " + uniquelock);
            MultiHomeFixServiceImpl.setEnable(true);
        }
        uniquelock = unique;
        return true;
    }

    /**
     * Returns null when the agent is unlocked.
     */
    public String getLock() throws RemoteException {
        return uniquelock;
    }
	
	
	/**
	 * Order matters: base initialisation comes before logging is configured, and the port is set
	 * before the agent is created and before the registry is created on that same port.
	 */
	public static void main(String[] args) throws Throwable {
		if (OSHelper.isWindowsHost()) {
			// add explicit windows registy flag to disable drive errors
			try {
				// Any failure here, including a missing value that makes the cast or intValue
				// fail, falls into the empty catch.
				Integer em = (Integer) Registry
						.get("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Windows\\ErrorMode");
				// Writes the value only when it differs from 2, so an already correct host gets no
				// write and no warning.
				if (em.intValue() != 2) {
					Registry.set("HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Windows\\ErrorMode",
							"REG_DWORD:0x02");
					logger.warn("HKLM\\SYSTEM\\CurrentControlSet\\Windows\\ErrorMode=0x02 explicitly set to avoid drive popups!");
				}
			} catch (Exception e) {
				// intentionally ignored, just a best effort.
			}
		}
		AgentImpl agent;

		RemoteServerBase.initialize();		

		Configuration.configureLog4J("hpvmmcnt.log4j");
		
		int agentPort=VMMConfiguration.getVMMClientPort();
		RemoteServerBase.setPort(agentPort);

		agent = new AgentImpl();
		java.rmi.registry.Registry registry = null;
		// Counts down from getMaxBindRetries() and rethrows once a failure happens at retry 1 or
		// lower. Example: with 3, attempts run at 3, 2 and 1, with 30-second waits after the first
		// two failures and a throw after the third. With 0 there is a single attempt.
		for(int retry=VMMConfiguration.getMaxBindRetries();retry>=0;retry--) {
			try {
				registry = RemoteServerBase.createRegistry(agentPort);
				break;
			} catch ( Exception e) {
				if(retry<=1) {
					logger.warn("The agent communication port is still in use. Giving up after "+VMMConfiguration.getMaxBindRetries()+" retries.");
					throw e;
				}
				logger.warn("The agent communication port is already in use. Waiting for for 30 seconds.");
				Thread.sleep(30000);
			}
		}
		
		// Clients look the agent up under the name "vmAgent" in this registry.
		registry.bind("vmAgent", agent);
		new java.util.Timer("gc", true).schedule(agent.new GCTimer(), 60000, 60000);
		
		System.err.println("VMM Agent listening on port "+agentPort);
		List servers=agent.getVirtualizationServices();
		// Runs only when exactly one layer was detected and it is a VMWServer.
		if(servers.size()==1 && servers.get(0) instanceof VMWServer) {
			VMWServer s=(VMWServer)servers.get(0);

			// Flat list of pairs: each even index is a resource name passed to getResource, and
			// the following odd index is its description. The length must stay even, or res[i+1]
			// goes out of bounds.
			String[] res={
					"system.sys.cosUptime",
					"VMware Service Console uptime, in seconds.",
					
					"system.sys.vmkUptime",
					"VMkernel uptime, in seconds.",
					
					"system.cpu.number",
					"Number of CPUs on the ESX Server system.",
					
					"system.cpu.1",
					"Information about the CPU (specified by #).",
					
					"system.cpu.1.idlesec",
					"Idle time, in seconds, of the physical or logical CPU (specified by #).",
					
					"system.cpu.1.usedsec",
					"Time, in seconds, the physical or logical CPU (specified by #) is in use.",

					"system.mem.avail",
					"Amount of memory, in KB, available for all virtual machines.",
					
					"system.mem.COS",
					"Amount of memory, in KB, allocated to the service console.",
					
					"system.mem.COSavail",
					"Amount of free memory, in KB, available to the service console.",
					
					"system.mem.active",
					"Amount of memory (subset of system.mem.size) that has been recently used.",
					
					"system.mem.cosUsage",
					"Amount of memory, in KB, currently used by the service console. ",
					
					"system.mem.cpt-tgt",
					"Total amount of data, in KB, read from suspend files for all virtual machines.",
					
					"system.mem.cptread",
					"Sum of cptread (KB read from suspend files) for all running virtual machines.",
					
					"system.mem.mctltgt",
					"Total amount of memory, in KB, that the vmmemctl balloon drivers should reclaim from all guest operating systems in running VMs.",
					
					"system.mem.memctl",
					"Total amount of memory, in KB, that the vmmemctl balloon drivers have reclaimed from all running VMs.",
					
					"system.mem.overhd",
					"Sum of the current overhead memory, in KB, for all running VMs.",
					
					"system.mem.ovhdmax",
					"Sum of the maximum overhead memory, in KB, for all running VMs.",
					
					"system.mem.reservedMem",
					"ESX Server 2.1.x.: Reserved memory, in KB, across all running VMs.",
					
					"system.mem.reservedSwap",
					"ESX Server 2.1.x.: Reserved swap space, in KB, across all VMs.",
					
					"system.mem.shared",
					"Memory allocated and shared between VMs.",
					
					"system.mem.sharedCommon",
					"ESX Server 2.1.x.: Total amount of memory, in MB, that\u75f4 required for a single copy of shared pages in running VMs.",
					
					"system.mem.sharedVM",
					"ESX Server 2.1.x.: Total amount of shared memory, in MB, for running VMs.",

					"system.mem.size",
					"Sum of the current memory size, in KB, for all running VMs.",
					
					"system.mem.sizetgt",
					"Sum of the target memory size, in KB, for all running VMs.",
					
					"system.mem.swapin",
					"ESX Server 2.1.x.: Cumulative memory, in KB, swapped into memory since the last time ESX Server was booted.",
					
					"system.mem.swapout",
					"ESX Server 2.1.x.: Cumulative memory, in KB, swapped out to disk since the last time ESX Server was booted.",
					
					"system.mem.swapped",
					"Sum of currently swapped memory, in KB, for all running VMs.",
					
					"system.mem.swaptgt",
					"For all running virtual machines, the target memory size, in KB, used for swapping to the VMFS swap files.",
					
					"system.mem.sysCodeSize",
					"ESX Server 2.1.x.: VMkernel code size (memory used to store the executable instructions of the VMkernel).",
					
					"system.mem.sysHeapSize",
					"ESX Server 2.1.x.: Amount of memory allocated, in KB, to the VMkernel heap file.",
					
					"system.mem.sysUsage",
					"ESX Server 2.1.x.: Amount of overhead memory, in KB, currently used by the VMkernel.",
					
					"system.mem.totalMem",
					"ESX Server 2.1.x.: Total amount of memory, in KB, on ESX Server.",
					
					"system.mem.totalSwap",
					"ESX Server 2.1.x.: Total amount of swap space, in MB, on ESX Server.",
					
					"system.mem.vmMaxSize",
					"Memory size of the largest virtual machine that can be powered on, if the minimum (min) size is unspecified.",
					
					"system.mem.vmkUsage",
					"Amount of memory, in KB, currently used by the VMkernel.",
					
					"system.mem.vmkernel",
					"Amount of memory, in MB, currently allocated to the VMkernel.",

					"system.disk.<HTL>.KBread",
					"Total data read (in KB) for the target SCSI device specified by <HTL>.",
					
					"system.disk.<HTL>.KBwritten",
					"Total data written (in KB) for the target SCSI device specified by <HTL>.",
					
					"system.disk.<HTL>.busResets",
					"Total number of bus resets for the target SCSI device specified by <HTL>.",
					
					"system.disk.<HTL>.cmds",
					"Total number of commands for the target SCSI device specified by <HTL>.",
					
					"system.disk.<HTL>.cmdsAborted",
					"Total number of commands aborted for the target SCSI device specified by <HTL>.",
					
					"system.disk.<HTL>.reads",
					"Total number of reads for the target SCSI device specified by <HTL>.",
					
					"system.disk.<HTL>.writes",
					"Total number of writes for the target SCSI device specified by <HTL>.",

					"system.net.<device>.totKBRx",
					"Total amount of data received (in KB) on the virtual switch attached",
					
					"system.net.<device>.totKBTx",
					"Total amount of data transmitted (in KB) on the virtual switch",
					
					"system.net.<device>.totPktsRx",
					"Total number of packets received on the virtual switch attached",
					
					"system.net.<device>.totPktsTx",
					"Total number of packets transmitted on the virtual switch attached",

					"system.worlds",
					"Space-delimited set of IDs listing running virtual machines.",
					
					"system.net.adapters",
					"Space-delimited set of bonds and physical network adapters; for example, bond0 or vmnet_0.",
					
					"system.disk.HTL",
					"Space-delimited set of disks specified as a set of host target LUN",
			
				
			};
			// For each pair it prints name=value, then the description, then a blank line.
			for(int i=0;i<res.length;i+=2) {
				String value=s.getResource(res[i]);
				System.out.println(res[i]+"="+value);
				System.out.println(res[i+1]);
				System.out.println();
			}
		}
	}
	
}
