/*
 * The sizes of one command's reply: the data bytes asked for, the frames they come in and the raw
 * bytes to read. calculateTotalNeedReceiveBytes sets them; sendCommand and parsePacket read them.
 */
package com.cs.cscomm310;

public class CSCommDataAnalysisObj {

	private int needReceivedDataSizeInt;
	private int numOfFrameInt;
	private int totalNeedReceiveBytes;

	public int getNeedReceivedDataSizeInt() {
		return needReceivedDataSizeInt;
	}

	public void setNeedReceivedDataSizeInt(int needReceivedDataSizeInt) {
		this.needReceivedDataSizeInt = needReceivedDataSizeInt;
	}

	public int getNumOfFrameInt() {
		return numOfFrameInt;
	}

	public void setNumOfFrameInt(int numOfFrameInt) {
		this.numOfFrameInt = numOfFrameInt;
	}

	public int getTotalNeedReceiveBytes() {
		return totalNeedReceiveBytes;
	}

	public void setTotalNeedReceiveBytes(int totalNeedReceiveBytes) {
		this.totalNeedReceiveBytes = totalNeedReceiveBytes;
	}
}
