/*
 * Version edge between two process nodes that can also carry an image file path or load and unload
 * counts, which serializeProperties adds after the base properties.
 */
package com.lorriren.asi.def.graph.edge.relation.version.process;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AddressAlias;

import java.util.Map;

/**
 * Version edge where only the libraries version changed.
 *
 */
public class ProcessExecVersionEdge extends ProcessVersionEdge {
	private AddressAlias filePath;
	public int LoadCount=0;
	public int UnloadCount=0;
	
	public void setFilePath(AddressAlias filePath) {
		this.filePath = filePath;
	}

	public ProcessExecVersionEdge(ProcessNode srcNode, ProcessNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
		
	}

	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		// Base properties are written first. A set file path then replaces the counts entirely,
		// and each count is written only when above zero, so with no path and both counts at 0
		// nothing extra is added.
		super.serializeProperties(prop);
		if (filePath!=null)
			filePath.serialize(prop);
		else {
			if (LoadCount>0)
				prop.setProperty(Property.IMAGE_LOADCOUNT, LoadCount);
			if (UnloadCount>0)
				prop.setProperty(Property.IMAGE_UNLOADCOUNT, UnloadCount);
		}
		return prop;
	}
	
}
