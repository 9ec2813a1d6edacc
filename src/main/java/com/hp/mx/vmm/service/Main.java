/*
 * Ends or restarts the running agent process on a client's request. The exit waits a moment so the
 * remote call that asked for it returns to its caller first.
 */
package com.hp.mx.vmm.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Main {
	private static final Logger logger = Logger.getLogger(Main.class);

	/**
	 * In milliseconds: time left to the remote call to return before the process exits.
	 */
	static final int EXIT_DELAY = 1000;

	public static void shutdown(final int code) {
		logger.info("VMM Agent: shutting down with exit code " + code);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(EXIT_DELAY);
				} catch (InterruptedException e) {
				}
				System.exit(code);
			}
		}.start();
	}

	/**
	 * Starts a new agent with this one's command line; it waits for the port until this one has
	 * exited.
	 */
	public static void restart() {
		ProcessHandle.Info info = ProcessHandle.current().info();
		List cmd = new ArrayList();
		cmd.add(info.command().get());
		cmd.addAll(List.of(info.arguments().orElse(new String[0])));
		try {
			new ProcessBuilder(cmd).inheritIO().start();
		} catch (Exception e) {
			logger.error("VMM Agent: restart failed", e);
			return;
		}
		shutdown(0);
	}
}
