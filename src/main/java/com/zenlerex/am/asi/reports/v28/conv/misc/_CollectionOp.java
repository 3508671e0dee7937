/*
 * Translates the number of a collection-operation enum into one of three operation types; the
 * caller chooses the type by calling the capability, access-right or access-control-list method.
 * All three methods share the numbering 0, 1 and 2 for assign, add and remove. Only capabilities
 * also accept 3 and 4, for enable and disable, and any other number goes to Misc.FAIL.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.ACLOperation;
import com.lorriren.asi.def.identity.AROperation;
import com.lorriren.asi.def.identity.CAPOperation;

public class _CollectionOp {
	
	public static CAPOperation ConvertFromCAPsOps( 
			pb2message.PB2CollectionOp PB ) {
		
		// Example: number 3 gives CAP_ENABLE here, but the access-right and ACL methods report it
		// as unrecognized.
		switch( PB.getNumber() ) {
			case 0:  return CAPOperation.CAP_ASSIGN;
			case 1:  return CAPOperation.CAP_ADD;
			case 2:  return CAPOperation.CAP_REMOVE;
			case 3:  return CAPOperation.CAP_ENABLE;
			case 4:  return CAPOperation.CAP_DISABLE;
			default:
				Misc.FAIL( "Unrecognized capability set operation #%d", PB.getNumber() );
		}
		return null;
	}

	public static AROperation ConvertFromARsOps( 
			pb2message.PB2CollectionOp PB ) {
		
		switch( PB.getNumber() ) {
			case 0:  return AROperation.ACCESS_RIGHT_ASSIGN;
			case 1:  return AROperation.ACCESS_RIGHT_ADD;
			case 2:  return AROperation.ACCESS_RIGHT_REMOVE;
			default:
				Misc.FAIL( "Unrecognized access rights operation #%d", PB.getNumber() );
		}
		return null;
	}

	public static ACLOperation ConvertFromACLOps( 
			pb2message.PB2CollectionOp PB ) {
		
		switch( PB.getNumber() ) {
			case 0:  return ACLOperation.ACL_ASSIGN;
			case 1:  return ACLOperation.ACL_ADD;
			case 2:  return ACLOperation.ACL_REMOVE;
			default:
				Misc.FAIL( "Unrecognized access control list operation #%d", PB.getNumber() );
		}
		return null;
	}
}
