package com.cs.utils;

/** Progress of a download job: all steps and the current count, which counts down the steps left when descending; stop freezes it. */
public class PercentageUtil {
	private int allProcess;
	private int currentProcess;
	private boolean desc;
	private boolean stopped;

	public synchronized void setAllProcess(int allProcess) {
		this.allProcess = allProcess;
		currentProcess = desc ? allProcess : 0;
		stopped = false;
	}

	public synchronized void setDesc(boolean desc) {
		this.desc = desc;
		currentProcess = desc ? allProcess : 0;
	}

	public synchronized void updateCurrentProcess(int currentProcess) {
		if (!stopped) {
			this.currentProcess = currentProcess;
		}
	}

	public synchronized void stop() {
		stopped = true;
	}

	/** The share done, 0 to 100. */
	public synchronized int getPercentage() {
		if (allProcess <= 0) {
			return 0;
		}
		long done = desc ? allProcess - currentProcess : currentProcess;
		return (int) Math.max(0, Math.min(100, done * 100 / allProcess));
	}
}
