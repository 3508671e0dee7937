/*
 * Edge for a file open. ctrlDescriptorAlias supplies the descriptor and the referenced file path,
 * and ctrlAccessRight supplies the access-right set. serializeProperties then writes these, with
 * the timestamp, into the property map.
 */
package com.lorriren.asi.def.graph.edge.event.resource.storage.file;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;

import java.util.Map;

public class FileOpenEventEdge extends FileEventEdge {

	public static final String LogGroup = "GraphGen.Graph.Edge.File.Open";
	protected static final GroupLogger Log =
			new GroupLogger(LogGroup);

	private AccessRightSet arSet = null;
	private DescriptorAlias desc = null;
	private AddressAlias filePath = null;

	public FileOpenEventEdge(_ObjectNode srcNode, _ObjectNode dstNode,
			long timeStamp, long seq, long tid) {
		super(srcNode, dstNode, timeStamp, seq, tid);
	}

	@Override
	public void ctrlDescriptorAlias(DescriptorAlias desc, AddressAlias refer) {
		this.desc = desc;
		this.filePath = refer;
	}

	@Override
	public void ctrlAccessRight(AccessRightSet arSet) {
		this.arSet = arSet;
	}


	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		timeStamp.serialize(prop);
		// arSet and desc are serialized without a null check, so both ctrl methods must have run
		// before this call; only filePath may stay null, and it is then skipped.
		arSet.serialize(prop);
		desc.serialize(prop);

		if (filePath != null) {
			filePath.serialize(prop);
		}

		return prop;
	}
}
