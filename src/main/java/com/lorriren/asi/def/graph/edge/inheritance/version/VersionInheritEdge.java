/*
 * Base for version inheritance edges. After the InheritanceEdge setup, its only constructor calls
 * Misc.FAIL to report that versioning is disabled, so every subclass constructor reaches that
 * call.
 */
package com.lorriren.asi.def.graph.edge.inheritance.version;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.graph.edge.inheritance.InheritanceEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;

public class VersionInheritEdge extends InheritanceEdge {

	public VersionInheritEdge(_ObjectNode srcNode, _ObjectNode dstNode, long timeStamp, long seq, long tid) {

		super(srcNode, dstNode, timeStamp, seq, tid);
		Misc.FAIL("Versioning is disabled!");
	}
}
