package com.cs.cscomm.structs;

/** Protocol header setting; the logger takes its values from the logger setting instead. */
public class CSCOMM_LOGGER_HEADER_SETTING {
}
