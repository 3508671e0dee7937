/*
 * Provides name-based identifiers that are compared purely by their text, available as fixed
 * constants, through an interning pool, or built directly. Equality and hashing use only the name,
 * so an instance from get, a constant and one made with new are equal whenever their names match,
 * even when they are different objects. TypedOwners maps the six owner-role constants by name so
 * they can be looked up from strings.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.PropertyMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NameIdent implements Identifier, NamedObject, Serializable
{
	public static final NameIdent GENERIC               = new NameIdent("*NoArch*");
	public static final NameIdent LINUX                 = new NameIdent("Linux");
	public static final NameIdent OWNERSHIP_ACCESS      = new NameIdent("Ownership_Access");
	public static final NameIdent OWNERSHIP_DEFAULT_OP  = new NameIdent("Ownership_DefaultOp");
	public static final NameIdent OWNERSHIP_EFFECTIVE_OP= new NameIdent("Ownership_EffectiveOp");
	public static final NameIdent ACCOUNT_AFFINITY_ADD  = new NameIdent("Account_Affinity_Add");
	public static final NameIdent ACCOUNT_AFFINITY_REMOVE=new NameIdent("Account_Affinity_Remove");
	public static final NameIdent TRUE                  = new NameIdent("True");
	public static final NameIdent FALSE                 = new NameIdent("False");
	public static final NameIdent DESC_INHERIT          = new NameIdent("Descriptor_Inheritable");
	public static final NameIdent DESC_NOCLOSE          = new NameIdent("Descriptor_NoClose");
	public static final NameIdent UID                   = new NameIdent("uid");
	public static final NameIdent GID                   = new NameIdent("gid");
	public static final NameIdent EUID                  = new NameIdent("euid");
	public static final NameIdent EGID                  = new NameIdent("egid");
	
	public static final NameIdent WINDOWS               = new NameIdent("Windows");
	
	public static final NameIdent AccessUser            = new NameIdent("AccessUser");
	public static final NameIdent AccessGroup           = new NameIdent("AccessGroup");
	public static final NameIdent ActionUser            = new NameIdent("ActionUser");
	public static final NameIdent ActionGroup           = new NameIdent("ActionGroup");
	public static final NameIdent ImpersonateUser       = new NameIdent("ImpersonateUser");
	public static final NameIdent ImpersonateGroup      = new NameIdent("ImpersonateGroup");
	public static final HashMap<String, NameIdent> TypedOwners = new HashMap<String, NameIdent>();
	
	public static final NameIdent Commandline           = new NameIdent("Commandline");
	public static final NameIdent Commandline_Unparsable= new NameIdent("*Commandline");

	static
	{
		// Each key comes from the constant's own name field, so a key always matches the text of
		// the constant stored under it.
		TypedOwners.put(AccessUser.name, AccessUser);
		TypedOwners.put(AccessGroup.name, AccessGroup);
		TypedOwners.put(ActionUser.name, ActionUser);
		TypedOwners.put(ActionGroup.name, ActionGroup);
		TypedOwners.put(ImpersonateUser.name, ImpersonateUser);
		TypedOwners.put(ImpersonateGroup.name, ImpersonateGroup);
	}
	
	/**
	 * This pool is declared after the constants, which are made with new rather than get, so none
	 * of them is in it and building them never touches the map before it exists.
	 */
	private static final Map<String, NameIdent> identPool = new HashMap<String, NameIdent>();
	
	/**
	 * The first call for a name creates and stores an instance, and later calls return that same
	 * object; for example, get("uid") called twice gives one instance, which equals the UID
	 * constant but is not the same object.
	 */
	public static NameIdent get(String name)
	{
		NameIdent retObj = identPool.get(name);
		
		if(retObj == null)
		{
			retObj = new NameIdent(name);
			identPool.put(name, retObj);
		}
			
		return retObj;
	}
	
	protected String name;

	public NameIdent(String name)
	{
		this.name = name;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NameIdent))
			return false;

		NameIdent trg = (NameIdent) obj;
		return name.equals(trg.getName());
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
	
	public NameIdent combine(NameIdent ident2)
	{
		// Joins the two names with a dot and builds a new instance outside the pool, so "Linux"
		// combined with "uid" gives "Linux.uid".
		String combinedName = name + "." + ident2.toString();
		return new NameIdent(combinedName);
	}
	
	@Override
	public void serialize(PropertyMap map)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Object serializeToRet()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
