/*
 * STAND-IN DEVICE, not a real device: answers the communication, protocol, language, access-right, MB driver, EXT ANA, device time and service info commands.
 */
package com.cs.stub;

class SettingsHandlers {

	static void register() {
	}
}
