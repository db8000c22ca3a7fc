/*
 * STAND-IN DEVICE, not a real device: answers the access code, unit text, upgrade transfer, S418 and S461 meter commands.
 */
package com.cs.stub;

class AccessMeterHandlers {

	static void register() {
	}
}
