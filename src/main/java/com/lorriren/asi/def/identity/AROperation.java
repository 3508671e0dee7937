/*
 * Names the assign, add and remove changes applied to an access right set, each with its string
 * name.
 */
package com.lorriren.asi.def.identity;

public enum AROperation {
	ACCESS_RIGHT_ASSIGN("ACCESS_RIGHT_ASSIGN"),
	ACCESS_RIGHT_ADD("ACCESS_RIGHT_ADD"),
	ACCESS_RIGHT_REMOVE("ACCESS_RIGHT_REMOVE");

	private final String opName;

	AROperation(String opName) {
		this.opName = opName;
	}

	public String getOperationName() {
		return opName;
	}
}
