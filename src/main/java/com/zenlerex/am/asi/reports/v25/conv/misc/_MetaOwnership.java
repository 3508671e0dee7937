/*
 * Builds a MetaOwnership from typed protobuf accounts, keying each converted account by the
 * NameIdent that its kind selects in NameIdent.TypedOwners.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameIdent;

import java.util.List;

public class _MetaOwnership
{
	public static MetaOwnership ConvertFrom(HostIdent host, List<pb2message.PB2TypedAccount> PB)
	{
		MetaOwnership TypedOwners = new MetaOwnership();
		// An empty list yields an empty MetaOwnership.
		for (pb2message.PB2TypedAccount iPB: PB)
		{
			AccountIdent AccIdent = Account.ConvertFrom(host, iPB.getAccount());
			NameIdent AccType = NameIdent.TypedOwners.get(iPB.getKind());

			TypedOwners.put(AccType, AccIdent);
		}

		return TypedOwners;
	}
}
