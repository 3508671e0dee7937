/*
 * Edge whose properties record an image operation. The constructor fixes the data alias and a
 * load/unload flag, and serializeProperties writes the timestamp, the alias and IMAGEOP_TYPE.
 */
package com.lorriren.asi.def.graph.edge.event.resource.storage.file;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AddressAlias;

import java.util.Map;

public class FileExecEventEdge extends FileEventEdge {

	final AddressAlias dataAlias;
	final boolean unload;

	public FileExecEventEdge(_ObjectNode srcNode, _ObjectNode dstNode, boolean unload, AddressAlias dataAlias,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
		this.dataAlias = dataAlias;
		this.unload = unload;
	}

	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		timeStamp.serialize(prop);
		this.dataAlias.serialize(prop);

		// The flag is turned into a string, so true is written as UNLOAD and false as LOAD.
		prop.setProperty(Property.IMAGEOP_TYPE, this.unload? "UNLOAD":"LOAD");

		return prop;
	}

}
