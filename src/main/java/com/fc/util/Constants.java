/*
 * Shared buffer size, UTF-8 charset name and success/failure result flags.
 */
package com.fc.util;

public interface Constants {

	int BUFFER_SIZE = 64 * 1024;
	
	String UTF8_CHARSET = "UTF-8";
	
	int FLAG_SUCCESS = 0;
	int FLAG_FAIL = -1;
	
}
