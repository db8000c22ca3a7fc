/*
 * STAND-IN DEVICE launcher: starts the stand-in device on a free port of this machine and runs the
 * example start against it.
 */
package com.cs.stub;

import com.cs.example.Example;

public class RunExample {

	public static void main(String[] args) throws Exception {
		StandInDevice stand = new StandInDevice(0).start();
		Example.main(new String[] { "127.0.0.1", String.valueOf(stand.getPort()) });
		stand.close();
	}
}
