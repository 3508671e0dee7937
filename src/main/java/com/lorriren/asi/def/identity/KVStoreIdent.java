/*
 * Identifies a key-value store by kind and name on top of the storage identity, and includes both
 * fields in equality, hashing, the type name and the serialized properties.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

public class KVStoreIdent extends StorageIdent implements NamedObject
{
	private String kind;
	private String name;

	public KVStoreIdent(Identifier context, String kind, String name)	
	{
		super(context);
		this.kind = kind;
		this.name = name;
	}

	public KVStoreIdent(KVStoreIdent trg)
	{
		super(trg.context);
		this.kind = trg.kind;
		this.name = trg.name;
	}

	@Override
	public NameIdent getType()
	{
		NameIdent GType = super.getType();
		// Appends the kind to the base type name, so a base type "Storage" with kind "map" yields
		// "Storage#map".
		return NameIdent.get(GType.getName() + '#' + kind);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		// Gives text in the form "[kind]name", for example "[map]users".
		return '[' + kind + ']' + name;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof KVStoreIdent))
			return false;
		KVStoreIdent right = (KVStoreIdent) obj;

		return super.equals(right) && kind.equals(right.kind) && name.equals(right.name);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode() ^ kind.hashCode() ^ name.hashCode();
	}

	@Override
	public void serialize(PropertyMap map)
	{
		super.serialize(map);
		map.setProperty(Property.KVSTORE_KIND, kind);
		map.setProperty(Property.KVSTORE_NAME, name);
	}
}
