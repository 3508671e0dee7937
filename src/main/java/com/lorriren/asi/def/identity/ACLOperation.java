/*
 * Names the three ways one access control list can be applied to another: assign, add and remove.
 */
package com.lorriren.asi.def.identity;

public enum ACLOperation
{
	ACL_ASSIGN("ACL_ASSIGN"),
	ACL_ADD("ACL_ADD"),
	ACL_REMOVE("ACL_REMOVE");

	private final String opName;

	ACLOperation(String opName) {
		this.opName = opName;
	}

	public String getOperationName() {
		return opName;
	}
}
