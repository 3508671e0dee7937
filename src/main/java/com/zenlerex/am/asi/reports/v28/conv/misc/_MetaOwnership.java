/*
 * Builds a MetaOwnership map from typed account entries. Each account is converted against the
 * host and stored under the NameIdent that NameIdent.TypedOwners gives for the entry's kind.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameIdent;

import java.util.List;

public class _MetaOwnership {

	public static MetaOwnership ConvertFrom(
			HostIdent host,
			List<pb2message.PB2TypedAccount> PB )
	{
		MetaOwnership TypedOwners = new MetaOwnership();
		for (pb2message.PB2TypedAccount iPB : PB) {
			AccountIdent AccIdent = Account.ConvertFrom(host, iPB.getAccount());
			NameIdent AccType = NameIdent.TypedOwners.get(iPB.getKind());
			TypedOwners.put(AccType, AccIdent);
		}

		return TypedOwners;
	}

}
