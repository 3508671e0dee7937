/*
 * Three outcomes: no error, error fixed, error left unfixed.
 */
package com.lorriren.asi.def.event;

public enum ErrorStatus {
	NO_ERROR,
	ERROR_FIXED,
	ERROR_NOT_FIXED,
}
