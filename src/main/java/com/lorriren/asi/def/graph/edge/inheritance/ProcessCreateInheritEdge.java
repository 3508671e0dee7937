/*
 * Process-creation inheritance edge. serializeProperties writes the descriptor alias given to the
 * constructor, then the timestamp, and the getters return the stored source and target nodes.
 */
package com.lorriren.asi.def.graph.edge.inheritance;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

/**
 * Inheritance edge for process creation, carrying the descriptor of the
 * created process.
 */
public class ProcessCreateInheritEdge extends InheritanceEdge {

	private DescriptorAlias desc = null;

	public ProcessCreateInheritEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, DescriptorAlias desc,
			long seq, long tid) {

		super(srcNode, dstNode, timeStamp, seq, tid);
		this.desc = desc;
	}


	@Override
	public _ObjectNode getSourceNode(){
		return srcNode;
	}


	@Override
	public _ObjectNode getTargetNode(){
		return trgNode;
	}



	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		// desc must be non-null, because it is serialized here without a check; the descriptor's
		// properties go into the map before the timestamp's.
		desc.serialize(prop);
		timeStamp.serialize(prop);
		return prop;
	}
}
