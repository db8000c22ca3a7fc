/*
 * STAND-IN DEVICE, not a real device: registers every handler group with StandInDevice.
 */
package com.cs.stub;

class DeviceHandlers {

	static void register() {
		SettingsHandlers.register();
		LoggerHandlers.register();
		DisplayAlarmHandlers.register();
		ChannelFileHandlers.register();
		AccessMeterHandlers.register();
	}
}
