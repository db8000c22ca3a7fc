package com.cs.cscomm.structs;

/** First and last S418 log positions of a time span. */
public class CSCOMM_S418_LOG_POSITION {
	public int beginPosition;
	public int endPosition;

	public void setBeginPosition(int beginPosition) {
		this.beginPosition = beginPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}
}
