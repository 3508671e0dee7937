/*
 * Pipe event edge that carries a descriptor alias and serializes it together with the timestamp.
 * The alias comes from either setDescriptor or the ctrlDescriptorAlias callback, and access-right
 * callbacks are ignored.
 */
package com.lorriren.asi.def.graph.edge.event.resource.communication.host.pipe;

import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge.event._EventEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

public class PipeEventEdge extends _EventEdge {

	public void setDescriptor(DescriptorAlias desc) {
		this.desc = desc;
	}

	private DescriptorAlias desc;


    public PipeEventEdge(
            _ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {
        super(srcNode, dstNode, timeStamp, seq, tid);
    }

    @Override
	public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
		// The address alias is discarded; only the descriptor is kept, and it overwrites any
		// earlier value.
		this.desc = desc;
	}

	@Override
	public void ctrlAccessRight(AccessRightSet arSet) {
	}

    @Override
    public Map<String, Object> serializeProperties(PropertyMap prop) {
        timeStamp.serialize(prop);
		// desc is dereferenced without a check, so setDescriptor or ctrlDescriptorAlias must run
		// before serializing.
		desc.serialize(prop);
        return prop;
    }

}
