/*
 * STAND-IN DEVICE, not a real device: answers the struct channel, display, location, curve, alarm (classic, S331, S307) and measure channel setting commands.
 */
package com.cs.stub;

class DisplayAlarmHandlers {

	static void register() {
	}
}
