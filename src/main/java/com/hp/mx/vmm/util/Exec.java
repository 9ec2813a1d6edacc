/*
 * Runs host commands. exec waits only for the command itself: its output goes where the agent's
 * goes, so children it puts in the background hold no pipe open and do not keep the caller
 * waiting. output collects what a command prints, for commands that answer a query.
 */
package com.hp.mx.vmm.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Exec {
	private static final Logger logger = Logger.getLogger(Exec.class);

	/**
	 * Returns the command's exit code, or -1 when it cannot be run or the wait is interrupted.
	 */
	public static int exec(String[] cmd) {
		try {
			return new ProcessBuilder(cmd).inheritIO().start().waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			logger.warn("cannot run " + cmd[0], e);
		}
		return -1;
	}

	/**
	 * Returns the lines the command printed, or null when it cannot be run or exits with an error.
	 */
	public static List output(String... cmd) {
		try {
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			List lines = new ArrayList();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String l = r.readLine(); l != null; l = r.readLine()) {
					lines.add(l);
				}
			}
			return p.waitFor() == 0 ? lines : null;
		} catch (Exception e) {
			return null;
		}
	}
}
