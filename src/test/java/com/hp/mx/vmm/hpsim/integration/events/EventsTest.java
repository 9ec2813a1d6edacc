/*
 * Tests the event-type classes in two ways: building XML extended-data blocks with escaped text,
 * and sending active events through an external event-log command. That command appends records to
 * the file named by EVENTLOG_FILE, and the tests read the file back. Class setup fills the shared
 * grid singleton so that lookup by IP address can be checked. lastEvent cuts out the newest
 * record, so each assertion reads the log straight after the call it checks.
 */
package com.hp.mx.vmm.hpsim.integration.events;

import static org.junit.Assert.*;

import com.hp.mx.vmm.vmtools.grid.AgentInfo;
import com.hp.mx.vmm.vmtools.grid.GridFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Uses the library as its caller does, with stubs/eventlog on PATH writing to EVENTLOG_FILE.
 */
public class EventsTest {
	/**
	 * Read once at class load; if EVENTLOG_FILE is unset, getenv gives null and new File(null)
	 * throws NullPointerException, so class initialization fails.
	 */
	static final File LOG = new File(System.getenv("EVENTLOG_FILE"));

	@BeforeClass
	public static void fillGrid() {
		List grid = GridFactory.getInstance().getGridInstance();
		// The three entries are a full record, one with an empty first name, and one with both
		// names empty. The host tests expect these to resolve to simhost, agenthost and the bare
		// address.
		grid.add(new AgentInfo("simhost", "agenthost", "127.0.0.1"));
		grid.add(new AgentInfo("", "agenthost", "127.0.0.2"));
		grid.add(new AgentInfo("", "", "127.0.0.3"));
	}

	static EventType type(String id) {
		// The short description holds < and > so escaping can be checked. "MAJOR" is the severity
		// the log is expected to show when a call passes a null severity.
		return new EventType(id, "name", "short <desc>", "MAJOR", "category", "en", "handler");
	}

	/** The last event the event log took. */
	static String lastEvent() throws Exception {
		String s = Files.readString(LOG.toPath());
		// lastIndexOf finds the start of the final record; if the text is absent it returns -1 and
		// substring throws StringIndexOutOfBoundsException.
		return s.substring(s.lastIndexOf("event device="));
	}

	@Test
	public void blockHoldsTheGivenPartsEscaped() throws Exception {
		List lines = Arrays.asList(type("e").getExtendedDataBlock("h&1", null, "it's", null));
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", lines.get(0));
		assertEquals("<event>", lines.get(1));
		assertEquals("<sysSystemsToScan>h&amp;1</sysSystemsToScan>", lines.get(3));
		assertEquals("<sysShortDescription>short &lt;desc&gt;</sysShortDescription>", lines.get(5));
		assertEquals("<sysLongDescription>it&apos;s</sysLongDescription>", lines.get(6));
		assertEquals("</event>", lines.get(7));
		assertEquals(8, lines.size());

		// For the threshold type, the second argument goes into sysSystemsToScan and the fourth
		// into sysLongDescription, and % passes through unescaped.
		String[] threshold = new ThresholdEventType("t", "n", null, "MINOR", "c", "en", "h").getExtendedDataBlock(null, "\"vm\"", "cpu", "CPU above 90%");
		assertEquals("<sysSystemsToScan>&quot;vm&quot;</sysSystemsToScan>", threshold[3]);
		assertEquals("<sysLongDescription>CPU above 90%</sysLongDescription>", threshold[6]);
	}

	@Test
	public void subclassBlocksDescribeTheirEventIds() {
		String[] add = new VMAddedRemovedEventType("vmmRemove", "n", "s", "INFO", "c", "en", "h").getExtendedDataBlock("host", null, null, null);
		// For "vmmRemove" the block's short description is "VM removed", not the "s" given to the
		// constructor.
		assertEquals("<sysShortDescription>VM removed</sysShortDescription>", add[5]);
		// Each row pairs a transport event id with the expected patch text for source hostA/vm1
		// and target hostB/vm&2. Begin and abort texts name the target, finish texts name the
		// source, and the target VM name comes out escaped.
		String[][] ids = {
				{"vmmBeginCopy", "The VM will be copied to vm&amp;2 on hostB"},
				{"vmmFinishCopy", "The VM was copied from vm1 on hostA"},
				{"vmmAbortCopy", "The copy to vm&amp;2 on hostB was aborted"},
				{"vmmBeginMove", "The VM will be moved to vm&amp;2 on hostB"},
				{"vmmFinishMove", "The VM was moved from vm1 on hostA"},
				{"vmmAbortMove", "The move to vm&amp;2 on hostB was aborted"}};
		for (int i = 0; i < ids.length; i++) {
			List lines = Arrays.asList(new VMTransportEventType(ids[i][0], "n", "s", "INFO", "c", "en", "h").getExtendedDataBlock("hostA", "vm1", "hostB", "vm&2"));
			assertTrue(ids[i][0], lines.contains("<sysPVMPatchDetails>" + ids[i][1] + "</sysPVMPatchDetails>"));
		}
	}

	@Test
	public void eventIsLoggedOnTheHostNamedByTheGrid() throws Exception {
		assertTrue(type("vmmTest").addActiveEventToEventLog("127.0.0.1", "vm1", "CRITICAL", "down", "disk"));
		String event = lastEvent();
		assertTrue(event.startsWith("event device=simhost id=vmmTest severity=CRITICAL state=ACTIVE\n"));
		assertTrue(event.contains("<sysSystemsToScan>simhost</sysSystemsToScan>\n"));
		assertTrue(event.contains("<sysSystemsToScan>vm1</sysSystemsToScan>\n"));
		assertTrue(event.contains("<sysPVMPatchDetails>disk</sysPVMPatchDetails>\n"));

		String[][] hosts = {{"127.0.0.2", "agenthost"}, {"127.0.0.3", "127.0.0.3"}, {"127.0.0.4", "127.0.0.4"}};
		for (int i = 0; i < hosts.length; i++) {
			assertTrue(type("vmmTest").addActiveEventToEventLog(hosts[i][0], null, null, null, null));
			assertTrue(lastEvent().startsWith("event device=" + hosts[i][1] + " id=vmmTest severity=MAJOR "));
		}
	}

	@Test
	public void eventWithoutHostIsLoggedOnTheVMAndWithNeitherNotAtAll() throws Exception {
		// An empty host falls back to the VM name as the device. With neither host nor VM, the
		// call returns false and the file length must stay unchanged.
		assertTrue(type("vmmVm").addActiveEventToEventLog("", "vm7", null, "m", null));
		assertTrue(lastEvent().startsWith("event device=vm7 id=vmmVm severity=MAJOR "));
		long length = LOG.length();
		assertFalse(type("vmmNone").addActiveEventToEventLog(null, "", "MINOR", "m", "d"));
		assertEquals(length, LOG.length());
	}

	@Test
	public void eventIsNotTakenWhenTheEventLogCannotBeRun() throws Exception {
		// Points events.command at a path that does not exist, so the call must report false. The
		// finally block clears the property so later tests run the stub again.
		System.setProperty("events.command", new File("no-such-eventlog").getAbsolutePath());
		try {
			assertFalse(type("vmmTest").addActiveEventToEventLog(null, "vm1", null, null, null));
		} finally {
			System.clearProperty("events.command");
		}
	}

	@Test
	public void transportIsLoggedOnSourceOrTargetByEventId() throws Exception {
		// Finish events are logged on the target host and begin events on the source host. An id
		// outside the six transport ids returns false, and the five-argument overload throws
		// NotSupportedException.
		assertTrue(new VMTransportEventType("vmmFinishMove", "n", "s", "WARNING", "c", "en", "h").addActiveEventToEventLog("hostA", "vm1", "hostB", "vm2"));
		assertTrue(lastEvent().startsWith("event device=hostB id=vmmFinishMove severity=WARNING state=ACTIVE\n"));
		assertTrue(new VMTransportEventType("vmmBeginCopy", "n", "s", "WARNING", "c", "en", "h").addActiveEventToEventLog("hostA", "vm1", "hostB", "vm2"));
		assertTrue(lastEvent().startsWith("event device=hostA id=vmmBeginCopy "));
		assertFalse(new VMTransportEventType("vmmOther", "n", "s", "WARNING", "c", "en", "h").addActiveEventToEventLog("hostA", "vm1", "hostB", "vm2"));
		try {
			new VMTransportEventType("vmmBeginCopy", "n", "s", "WARNING", "c", "en", "h").addActiveEventToEventLog("hostA", "vm1", null, null, null);
			fail();
		} catch (NotSupportedException e) {
		}
	}

	@Test
	public void toStringIsTheQuotedCsvLine() {
		// Fields are quoted and joined by commas in the order id, language, name, short
		// description, severity, handler and category, followed by an unquoted 0.
		assertEquals("\"vmmAdd\",\"en\",\"name\",\"short <desc>\",\"MAJOR\",\"handler\",\"category\",0", type("vmmAdd").toString());
	}
}
