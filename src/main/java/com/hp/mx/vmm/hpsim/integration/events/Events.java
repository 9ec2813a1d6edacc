/*
 * Hands events to the central event log through its command, named by the system property
 * events.command (eventlog on the PATH by default): device, event id, severity and state are its
 * arguments, and the event's data block is its standard input, one line each.
 */
package com.hp.mx.vmm.hpsim.integration.events;

import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

public class Events {
	private static final Logger logger = Logger.getLogger(Events.class);

	/**
	 * True when the event log took the event.
	 */
	public static boolean addEvent(String device, String eventID, String severity, String state, String[] block) {
		String cmd = System.getProperty("events.command", "eventlog");
		try {
			Process p = new ProcessBuilder(cmd, device, eventID, severity, state).inheritIO()
					.redirectInput(ProcessBuilder.Redirect.PIPE).start();
			try (Writer w = new OutputStreamWriter(p.getOutputStream(), "UTF-8")) {
				for (int i = 0; i < block.length; i++) {
					w.write(block[i] + "\n");
				}
			}
			return p.waitFor() == 0;
		} catch (Exception e) {
			logger.warn("event " + eventID + " not logged on " + device, e);
			return false;
		}
	}
}
