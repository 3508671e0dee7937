/*
 * Identities that can write themselves into a property map or return a value form of themselves.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.PropertyMap;

import java.io.Serializable;

public interface Identifier extends Serializable
{
	public void serialize(PropertyMap map);
	public Object serializeToRet();
}
