/*
 * Collects, for each affinity operation name, the accounts it applies to, in insertion order.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.NameIdent;

import java.util.LinkedList;
import java.util.List;

public class AccountAffinityOps  extends NamedValueMap<List<AccountIdent>>{

	/**
	 * Looks up the account list for the operation, creating an empty linked list on first use,
	 * then appends the account; duplicate accounts are kept, not merged.
	 */
	public void addAffinityOp(NameIdent affinityOp, AccountIdent account){
		List<AccountIdent> tmpList = null;
		if (this.map.containsKey(affinityOp)){
			tmpList = this.map.get(affinityOp);
		}else{
			tmpList = new LinkedList<>();
		}
		tmpList.add(account);
		// Required only when the list is new; for an existing key it stores the same list again.
		this.map.put(affinityOp, tmpList);
	}

}
