/*
 * Library error codes, negative like every other failed reply.
 */
package com.cs.cscomm310;

public class ErrorCode {

	/** The logger stopped but its access code could not be released. */
	public static final int ERROR_RELEASE_ACCESS_CODE = -30;
}
