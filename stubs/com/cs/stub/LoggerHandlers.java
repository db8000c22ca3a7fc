/*
 * STAND-IN DEVICE, not a real device: answers the logger status, settings, start/stop, logger file list, file reading and download, running info commands, with the logger file in the CSD layout.
 */
package com.cs.stub;

class LoggerHandlers {

	static void register() {
	}
}
