/*
 * Common base for socket nodes. Its setPersisted override throws UnsupportedOperationException, so
 * subclasses keeping it cannot be recorded as persisted.
 */
package com.lorriren.asi.def.graph.node.resource.communication.socket;

import com.lorriren.asi.def.graph.node._ObjectNode;

abstract public class _SocketNode extends _ObjectNode {

    @Override
    public void setPersisted(long nodeId) {
        throw new UnsupportedOperationException("should not come here at all.");
    }

}
