/*
 * Addresses an object on a host by path name, with an optional type tag that takes part in
 * equality, hashing, serialization and the string form.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

public class PathNameAddress extends AddressAlias implements NamedObject
{
	protected String pathName = null;
	
	@Override
	public String getName() {
		return pathName;
	}

	public String type=null;
	public PathNameAddress(HostIdent host, String name) {
		super(host);
		this.pathName = name;
	}
	
	/**
	 * Uses the host at the root of the given object's context chain as context, not the object
	 * itself.
	 */
	public PathNameAddress(ObjectIdent object, String name) {
		super(object.getHostContext());
		this.pathName = name;
	}
	
	@Override
    public int hashCode() {
        return super.hashCode() ^ (type==null?0:type.hashCode()) ^  pathName.hashCode();
    }
	
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof PathNameAddress))
			return false;
		
		PathNameAddress right = (PathNameAddress) obj;
		// The types must both be null or be equal before the inherited check and the path
		// comparison run.
		if (type != null) {
			if (right.type == null || !type.equals(right.type))
				return false;
		} else if (right.type != null) {
			return false;
		}
        
		return super.equals(right) && pathName.equals(right.pathName);
	}
	
	@Override
    public void serialize(PropertyMap map) {
		super.serialize(map);
		if (type != null)
			map.setProperty(Property.PATH_NAME_TYPE, type);
		map.setProperty(Property.PATH_NAME, pathName);
	}

	@Override
	public String serializeToRet() {
		return toString();
	}
	
	@Override
	public String toString() {
		// Example: type "file" and path "/tmp/a" give "[file]:/tmp/a"; with no type, the result is
		// just "/tmp/a".
		return ((type != null)? String.format("[%s]:", type): "") +
			String.format("%s", pathName);
	}
}
