/*
 * Identifies a host channel by its port name, and adds that name to the inherited equality, hash
 * and serialized properties.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

public class NameChanIdent extends HostChanIdent implements NamedObject
{
	protected String portName;
	
	public NameChanIdent(Identifier context, String portName)
	{
		super(context);
		this.portName = portName;
	}
	
	@Override
	public String getName()
	{
		return portName;
	}

	@Override
	public void serialize(PropertyMap map)
	{
		super.serialize(map);
		map.setProperty(Property.PORT_NAME, portName);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof NameChanIdent))
			return false;
		
		NameChanIdent right = (NameChanIdent) obj;
		// Two channels are equal only when the inherited comparison passes and the port names
		// match; hashCode mixes in the same name so it stays consistent with equality.
		return super.equals(obj) && portName.equals(right.portName);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode() ^ portName.hashCode();
	}
}
