/*
 * Maps host OS types to integer codes and back.
 */
package com.lorriren.asi.event.state;

public enum HostOSType {
	
	LINUX(0),WINDOWS(1), UNKNOWN(-1);
	
	private final int type;
	
	/**
	 * Codes other than 0 and 1, including -1, give UNKNOWN.
	 */
	public static HostOSType fromInt(int type) {
		for (HostOSType osType: HostOSType.values()) {
			if (osType.type == type) {
				return osType;
			}
		}
		return UNKNOWN;
	}
	
	public int getType() {return type;}
	
	private HostOSType(int type) {
		this.type = type;
	}
	
}
