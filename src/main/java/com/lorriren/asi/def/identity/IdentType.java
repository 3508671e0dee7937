/*
 * Lists the identity kinds as a tree in which each constant names its parent kind, with IDENT_OBJ
 * as the root whose parent is null.
 */
package com.lorriren.asi.def.identity;

public enum IdentType
{
	/**
	 * Each constant must be declared after its parent, because an enum constant cannot refer to
	 * one declared later.
	 */
	IDENT_OBJ(null),
		IDENT_ENTITY(IDENT_OBJ),
			IDENT_PROCESS(IDENT_ENTITY),
			IDENT_THREAD(IDENT_ENTITY),
			IDENT_DEVICE(IDENT_ENTITY),
		IDENT_ACCOUNT(IDENT_OBJ),
		IDENT_RESOURCE(IDENT_OBJ),
			IDENT_STORAGE(IDENT_RESOURCE),
				IDENT_FILE(IDENT_STORAGE),
				IDENT_VOLUME(IDENT_STORAGE),
				IDENT_KVSTORE(IDENT_STORAGE),
				IDENT_BOARD(IDENT_STORAGE),
			IDENT_COMM(IDENT_RESOURCE),
		IDENT_ALIAS(IDENT_OBJ),
			IDENT_ADDRALIAS(IDENT_ALIAS),
				IDENT_PATHNAME(IDENT_ADDRALIAS),
			IDENT_DESCRIPTOR(IDENT_ALIAS);
	
	private IdentType parent;
	
	IdentType(IdentType parent)
	{
		this.parent = parent;
	}
}
