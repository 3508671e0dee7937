/*
 * Name-keyed map whose values are account identities; it adds no behaviour.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.AccountIdent;

public class MetaOwnership extends NamedValueMap<AccountIdent>
{
}
