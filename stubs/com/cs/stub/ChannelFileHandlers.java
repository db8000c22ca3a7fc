/*
 * STAND-IN DEVICE, not a real device: answers the channel information, measurement value, channel count, device control, config file, IMG, 605 report, alarm and calibration file commands.
 */
package com.cs.stub;

class ChannelFileHandlers {

	static void register() {
	}
}
