/*
 * Runs the agent in a separate JVM with the test's class path and talks to it over RMI through the
 * "vmAgent" binding. VMWARE_CMD_DATA points the agent at a copy of stubs/esx-host.data. One shared
 * agent, started in startAgent, serves most tests; the startup, shutdown, restart and p2v tests
 * each start their own process on a fresh port. waitFor polls a process's redirected output for
 * marker text, which is how a test knows the process has reached a state. Some tests rewrite the
 * shared data file to change what the agent sees, then restore it in finally.
 */
package com.hp.mx.vmm.vmtools.agent;

import static org.junit.Assert.*;

import com.hp.mx.vmm.Version;
import com.hp.mx.vmm.perfmon.PerformanceMonitorImpl;
import com.hp.mx.vmm.vmdisk.api.APIException;
import com.hp.mx.vmm.vmtools.ProductInfo;
import com.hp.mx.vmm.vmtools.VirtualizationLayerInfo;
import com.hp.mx.vmm.vmtools.grid.VMInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the agent the way its jar does, in a process of its own with stubs/ first on PATH, and
 * calls it as an RMI client.
 */
public class AgentImplTest {
	/**
	 * A fresh temporary directory that holds the data copy, every output file and reboot.log.
	 */
	static File dir;
	static File data;
	static File out;
	static Process process;
	static Agent agent;

	@BeforeClass
	public static void startAgent() throws Exception {
		dir = Files.createTempDirectory("agent").toFile();
		data = new File(dir, "esx-host.data");
		// The agent reads this copy, so tests may rewrite it without touching stubs/esx-host.data.
		// start also reads data and dir, so both must be set before the first start call.
		Files.copy(new File("stubs/esx-host.data").toPath(), data.toPath());
		out = new File(dir, "agent.out");
		int port = freePort();
		// The short sample interval lets hostSamplesNewerThanTheLastOneGiven expect at least two
		// samples within its two-second sleep.
		process = start(out, null, "-Dagent.port=" + port, "-Dagent.sampleInterval=500");
		// lookup must wait for this line, because the RMI registry on the port does not exist
		// before it.
		waitFor(out, "VMM Agent listening on port " + port);
		agent = lookup(port);
	}

	@AfterClass
	public static void stopAgent() {
		process.destroy();
	}

	static int freePort() throws Exception {
		// Port 0 lets the OS pick a free port. Closing the socket releases the port for the agent,
		// though another process could take it in between.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Runs AgentImpl with the given settings, its output in out; path goes first on PATH.
	 */
	static Process start(File out, String path, String... settings) throws Exception {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		// Settings go before the main class name, so -D options become system properties of the
		// child JVM rather than program arguments.
		cmd.addAll(List.of(settings));
		cmd.add(AgentImpl.class.getName());
		// Stderr is merged into out, so waitFor sees messages from both streams.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("VMWARE_CMD_DATA", data.getPath());
		// Tells the child where to write reboot.log; p2vModeHasNoLayersAndRebootsAfterShutdown
		// reads that file.
		pb.environment().put("REBOOT_LOG", new File(dir, "reboot.log").getPath());
		if (path != null) {
			// Joined with ':', so executables in path take precedence over same-named ones later
			// on PATH.
			pb.environment().put("PATH", path + ":" + System.getenv("PATH"));
		}
		return pb.start();
	}

	static String waitFor(File out, String text) throws Exception {
		// Up to 900 polls 100 ms apart, about 90 seconds, then it fails showing the output so far.
		// On a match it returns the whole text.
		for (int i = 0; i < 900; i++) {
			String s = out.exists() ? Files.readString(out.toPath()) : "";
			if (s.contains(text)) {
				return s;
			}
			Thread.sleep(100);
		}
		// If out was never created, readString throws NoSuchFileException here instead of the
		// AssertionError.
		throw new AssertionError("no '" + text + "' in " + Files.readString(out.toPath()));
	}

	static Agent lookup(int port) throws Exception {
		return (Agent) LocateRegistry.getRegistry(port).lookup("vmAgent");
	}

	@Test
	public void startWaitsWhileThePortIsTaken() throws Exception {
		File out2 = new File(dir, "taken.out");
		Process p;
		int port;
		try (ServerSocket taken = new ServerSocket(0)) {
			port = taken.getLocalPort();
			// The port is held while the agent starts, so it reports the port in use. Once the try
			// block closes the socket, a later retry (at most 2) can bind.
			p = start(out2, null, "-Dagent.port=" + port, "-Dagent.maxBindRetries=2");
			waitFor(out2, "already in use. Waiting");
		}
		waitFor(out2, "VMM Agent listening on port " + port);
		assertTrue(lookup(port).isAgentRunning());
		p.destroy();
	}

	@Test
	public void startGivesUpAfterTheLastRetry() throws Exception {
		File out2 = new File(dir, "giveup.out");
		try (ServerSocket taken = new ServerSocket(0)) {
			// With zero retries and the port held, the process must exit with a nonzero status and
			// log that it gave up.
			Process p = start(out2, null, "-Dagent.port=" + taken.getLocalPort(), "-Dagent.maxBindRetries=0");
			assertNotEquals(0, p.waitFor());
		}
		assertTrue(Files.readString(out2.toPath()).contains("Giving up after 0 retries"));
	}

	@Test
	public void logsTheHostAndDumpsItsResources() throws Exception {
		// Waits for the disk resource line, then checks that each resource prints as name=value, a
		// description line and a blank line. No line may end in "=null" unless it contains "<".
		String s = waitFor(out, "system.disk.HTL=vmhba0:0:0 vmhba0:1:0");
		assertTrue(s.contains("detected 'VMware ESX Server' version '3.0.2'"));
		assertTrue(s.contains("system.cpu.number=2\nNumber of CPUs on the ESX Server system.\n\n"));
		assertTrue(s.contains("system.mem.COS=272384\n"));
		for (String line : s.split("\n")) {
			assertFalse(line, line.endsWith("=null") && !line.contains("<"));
		}
	}

	@Test
	public void layerInfosListEveryVMAndAreCachedFiveSeconds() throws Exception {
		List layers = agent.getVirtualizationLayerInfos();
		assertEquals(1, layers.size());
		VirtualizationLayerInfo layer = (VirtualizationLayerInfo) layers.get(0);
		assertEquals("VMware", layer.getProduct().getManufacturer());
		assertEquals("VMware ESX Server", layer.getProduct().getProduct());
		assertEquals("3.0.2", layer.getProduct().getVersion());
		List vms = layer.getVirtualMachines();
		// The three VMs come back in data-file order: web01 and db01 in state 4, test01 in state
		// 0, and only web01 with tools available.
		assertEquals(3, vms.size());
		String[] names = {"web01", "db01", "test01"};
		int[] states = {4, 4, 0};
		boolean[] tools = {true, false, false};
		for (int i = 0; i < 3; i++) {
			VMInfo vm = (VMInfo) vms.get(i);
			assertEquals("/vmfs/volumes/storage1/" + names[i] + "/" + names[i] + ".vmx", vm.getConfigFile());
			assertEquals(states[i], vm.getState());
			assertEquals(tools[i], vm.isToolsAvailable());
		}

		String text = Files.readString(data.toPath());
		// Marks test01 as on. The first read still returns 0 from the agent's cached list; after
		// 5.5 s, past the five-second cache, state 4 shows.
		Files.writeString(data.toPath(), text.replace("test01.vmx off", "test01.vmx on"));
		try {
			assertEquals(0, stateOfTest01());
			Thread.sleep(5500);
			assertEquals(4, stateOfTest01());
		} finally {
			Files.writeString(data.toPath(), text);
		}
	}

	static int stateOfTest01() throws RemoteException {
		VirtualizationLayerInfo layer = (VirtualizationLayerInfo) agent.getVirtualizationLayerInfos().get(0);
		return ((VMInfo) layer.getVirtualMachines().get(2)).getState();
	}

	@Test
	public void hostSamplesNewerThanTheLastOneGiven() throws Exception {
		Thread.sleep(2000);
		// Passing -1 asks for every held host sample. The reply's sequence number must fall
		// between 0 and the last sample's number, and the agent time must not be earlier than that
		// sample's time.
		AgentImpl.VirtualizationLayerInfosAndHostPerformance res = agent.getVirtualizationLayerInfos(-1);
		assertEquals(1, res.virtualizationLayerInfos.size());
		assertTrue(res.hostPerformance.size() >= 2);
		PerformanceMonitorImpl.Sample last = (PerformanceMonitorImpl.Sample) res.hostPerformance.get(res.hostPerformance.size() - 1);
		assertTrue(res.sequenceNumber >= 0 && res.sequenceNumber <= last.sequenceNumber);
		assertTrue(res.agentTime >= last.time);
		assertTrue(last.diskRead > 0 && last.diskWritten > 0 && last.netReceived > 0 && last.netTransmitted > 0);
		assertTrue(last.cpuUsage > 20 && last.cpuUsage < 40);
		// Expected memory figures are fixed by the data file.
		assertEquals(3145728, last.freeMemory);
		assertEquals(4096 * 1024, last.totalMemory);
		VMInfo vm = (VMInfo) ((VirtualizationLayerInfo) res.virtualizationLayerInfos.get(0)).getVirtualMachines().get(0);
		assertTrue(vm.perfData.isEmpty());

		Thread.sleep(1000);
		// Asking with the last seen sequence number returns only later samples, and the first of
		// them is numbered one higher.
		List newer = agent.getVirtualizationLayerInfos(last.sequenceNumber).hostPerformance;
		assertFalse(newer.isEmpty());
		assertEquals(last.sequenceNumber + 1, ((PerformanceMonitorImpl.Sample) newer.get(0)).sequenceNumber);

		// a host that names no network adapters still gives samples with its disk totals
		String text = Files.readString(data.toPath());
		// Deletes the system.net.adapters line so the agent sees no network adapters.
		Files.writeString(data.toPath(), text.replaceFirst("system.net.adapters=.*\n", ""));
		try {
			int sn = agent.getVirtualizationLayerInfos(-1).sequenceNumber;
			Thread.sleep(2000);
			List without = agent.getVirtualizationLayerInfos(sn).hostPerformance;
			assertTrue(without.size() >= 2);
			assertTrue(((PerformanceMonitorImpl.Sample) without.get(1)).diskRead > 0);
		} finally {
			Files.writeString(data.toPath(), text);
		}
	}

	@Test
	public void lockIsHeldByOneCallerUntilUnlocked() throws Exception {
		// Setting the lock again with the same owner succeeds, a different owner is refused while
		// it is held, and null releases it.
		assertTrue(agent.setLock("A"));
		assertEquals("A", agent.getLock());
		assertTrue(agent.setLock("A"));
		assertFalse(agent.setLock("B"));
		assertEquals("A", agent.getLock());
		assertTrue(agent.setLock(null));
		assertNull(agent.getLock());
	}

	@Test
	public void createdDiskHasTheSizeAsked() throws Exception {
		File disk = new File(dir, "disk.vmdk");
		// A size of 2 gives 2L << 30 = 2147483648 bytes. Both the reported size and the length of
		// the flat extent file next to the descriptor must match it.
		agent.createDisk(DiskService.TYPE_VMFS, disk.getPath(), 2, true);
		assertEquals(2L << 30, agent.getDiskSize(disk.getPath()));
		assertEquals(2L << 30, new File(dir, "disk-flat.vmdk").length());
		assertTrue(Files.readString(disk.toPath()).contains("ddb.adapterType = \"lsilogic\""));
	}

	@Test
	public void diskSizeOfWhatIsNoDiskFails() throws Exception {
		// pom.xml exists but is not a disk, and missing.vmdk does not exist; both must raise
		// APIException.
		for (String name : new String[] {"pom.xml", new File(dir, "missing.vmdk").getPath()}) {
			try {
				agent.getDiskSize(new File(name).getAbsolutePath());
				fail(name);
			} catch (APIException e) {
			}
		}
	}

	@Test
	public void productInfoNamesTheAgent() throws Exception {
		ProductInfo pi = agent.getProductInfo();
		assertEquals("HP", pi.getManufacturer());
		assertEquals("VMM Agent", pi.getProduct());
		// A non-null version keeps the next equality from passing as null equals null.
		assertNotNull(Version.getVersion());
		assertEquals(Version.getVersion(), pi.getVersion());
	}

	@Test
	public void shutdownEndsTheAgentAfterAnswering() throws Exception {
		assertTrue(agent.isAgentRunning());
		int port = freePort();
		// A separate process, so shutting it down leaves the shared agent running.
		Process p = start(new File(dir, "shutdown.out"), null, "-Dagent.port=" + port);
		waitFor(new File(dir, "shutdown.out"), "listening");
		lookup(port).shutdownAgent();
		assertEquals(0, p.waitFor());
	}

	@Test
	public void restartStartsANewAgentOnThePort() throws Exception {
		int port = freePort();
		File out2 = new File(dir, "restart.out");
		Process p = start(out2, null, "-Dagent.port=" + port);
		waitFor(out2, "listening");
		lookup(port).restartAgent();
		assertEquals(0, p.waitFor());
		// replaceFirst removes the first "listening", so the loop ends only once the restarted
		// agent writes a second one to the same output file, within 450 polls of 100 ms.
		for (int i = 0; !Files.readString(out2.toPath()).replaceFirst("listening", "").contains("listening"); i++) {
			assertTrue(i < 450);
			Thread.sleep(100);
		}
		Agent again = lookup(port);
		assertTrue(again.isAgentRunning());
		again.shutdownAgent();
	}

	@Test
	public void p2vModeHasNoLayersAndRebootsAfterShutdown() throws Exception {
		int port = freePort();
		File bin = new File(dir, "bin");
		bin.mkdir();
		File sleep = new File(bin, "sleep");
		// An empty script first on PATH, so a sleep command run by the agent returns at once.
		Files.writeString(sleep.toPath(), "#!/bin/sh\n");
		sleep.setExecutable(true);
		File out2 = new File(dir, "p2v.out");
		Process p = start(out2, bin.getPath(), "-Dagent.port=" + port, "-Dagent.p2vmode=true");
		waitFor(out2, "listening");
		Agent a = lookup(port);
		assertTrue(a.getVirtualizationLayerInfos().isEmpty());
		assertNotNull(a.getMigrationService());
		try {
			a.shutdownAgent();
		} catch (RemoteException e) {
			// the agent exits within the call
		}
		assertEquals(0, p.waitFor());
		File log = new File(dir, "reboot.log");
		// Polls up to 100 times at 100 ms for reboot.log to record "reboot c:", the reboot
		// requested after shutdown in p2v mode.
		for (int i = 0; !(log.exists() && Files.readString(log.toPath()).contains("reboot c:")); i++) {
			assertTrue(i < 100);
			Thread.sleep(100);
		}
	}
}
