/*
 * Enumerates two agent types, Linux and Windows.
 */
package com.lorriren.asi.server.message;

public enum AgentType {
	Linux,
	Windows
}
