/*
 * Reads one protobuf collection-operation number in three ways, as a capability, access-right or
 * access-control-list operation, depending on which method the caller picks.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AROperation;
import com.lorriren.asi.def.identity.CAPOperation;

public class _CollectionOp
{
	/**
	 * Numbers 0 to 4 map to assign, add, remove, enable and disable; anything else goes to
	 * Misc.FAIL.
	 */
	public static CAPOperation ConvertFromCAPsOps(pb2message.PB2CollectionOp PB)
	{
		switch (PB.getNumber())
		{
			case 0: return CAPOperation.CAP_ASSIGN;
			case 1: return CAPOperation.CAP_ADD;
			case 2: return CAPOperation.CAP_REMOVE;
			case 3: return CAPOperation.CAP_ENABLE;
			case 4: return CAPOperation.CAP_DISABLE;
			default:
				Misc.FAIL("Unrecognized capability set operation #%d", PB.getNumber());
		}
		return null;
	}

	/**
	 * Only 0 to 2 are valid here, so a capability-only number such as 3 (enable) goes to Misc.FAIL
	 * instead of mapping.
	 */
	public static AROperation ConvertFromARsOps(pb2message.PB2CollectionOp PB)
	{
		switch (PB.getNumber())
		{
			case 0: return AROperation.ACCESS_RIGHT_ASSIGN;
			case 1: return AROperation.ACCESS_RIGHT_ADD;
			case 2: return AROperation.ACCESS_RIGHT_REMOVE;
			default:
				Misc.FAIL("Unrecognized access rights operation #%d", PB.getNumber());
		}
		return null;
	}

	/**
	 * Same 0 to 2 scheme as the access-right operations: assign, add, remove.
	 */
	public static ACLOperation ConvertFromACLOps(pb2message.PB2CollectionOp PB)
	{
		switch (PB.getNumber())
		{
			case 0: return ACLOperation.ACL_ASSIGN;
			case 1: return ACLOperation.ACL_ADD;
			case 2: return ACLOperation.ACL_REMOVE;
			default:
				Misc.FAIL("Unrecognized access control list operation #%d", PB.getNumber());
		}
		return null;
	}
}
