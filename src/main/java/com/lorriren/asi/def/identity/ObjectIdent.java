/*
 * Base identifier for objects tracked in a per-host state graph. Each object hangs off a context
 * identifier, and following those contexts through nested objects reaches the host. Equality,
 * hashing and serialization all delegate to the context. Host state lookups use this identifier as
 * the key, so getNode and removeObject depend on equals and hashCode. Behaviour that varies by
 * object kind is declared here and throws until a subclass overrides it: registration, descriptor
 * and alias control, transcend, delete events and edge creation.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.event.NamedValueMap;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;

import java.io.Serializable;

/***
 * Describes objects used in the link graph.
 *
 */
public class ObjectIdent implements Identifier, Serializable {

    public Identifier getContext() {
		return context;
	}

	/**
	 * Parent identifier: either another ObjectIdent or, at the root of the chain, a host
	 * identifier. When it is null, getHostContext returns null and serialize writes nothing.
	 */
	protected Identifier context;

    public ObjectIdent(Identifier context) {
        this.context = context;
    }

    /**
     * These expose Object's identity-based equals and hashCode, so subclasses can bypass the
     * context-based versions below.
     */
    protected boolean _equals(Object obj) {return super.equals(obj);}
    protected int _hashCode() {return super.hashCode();}
    
    /**
     * Equality rests only on context, so instances of different subclasses with equal contexts
     * compare equal. Subclasses that add identifying fields must override this and hashCode
     * together.
     */
    @Override
    public boolean equals(Object obj) {
        // check for class
        if (!(obj instanceof ObjectIdent)) {return false;}
        ObjectIdent right = (ObjectIdent) obj;

        return context.equals(right.context);
    }

    @Override
    public int hashCode() {
        return context.hashCode();
    }
    
    /**
     * Builds a dotted name of the class chain, from the topmost superclass below Object down to
     * the runtime class. For example, class C extends B extends ObjectIdent yields
     * "ObjectIdent.B.C".
     */
    public NameIdent getType()
    {
    	Class<?> currClass = this.getClass();
    	StringBuilder sb = new StringBuilder(currClass.getSimpleName());
    	while ((currClass=currClass.getSuperclass()) != null)
    	{
    		String superName = currClass.getSimpleName();
    		if (superName.equals("Object"))
    			break;
    		// Inserting at the front keeps the most general class leftmost.
    		sb.insert(0, '.');
    		sb.insert(0, superName);
    	}
    	return NameIdent.get(sb.toString());
    }
    
    public HostState getHostState()
    {
    	// Resolves the root host first, then asks HostState for that host's state by its id.
    	HostIdent host = getHostContext();
    	return HostState.getHostState(host.getHostId());
    }
    
    public HostIdent getHostContext()
    {
    	Identifier currCtx = getContext();
    	// Climbs through nested objects until reaching a context that is not an ObjectIdent; that
    	// root must be a HostIdent for the cast below to succeed.
    	while (currCtx != null && currCtx instanceof ObjectIdent)
    			currCtx = ((ObjectIdent)currCtx).getContext();
    	if (currCtx == null)
    		return null;
    	return (HostIdent)currCtx;
    }
    
    public _ObjectNode getNode(HostState hostState)
    {
    	// Returns null when the host state holds no entry for this identifier.
    	ObjectState objState = hostState.getObjectState(this);
    	if (objState == null)
    		return null;
    	return objState.getObjectNode();
    }
    
    /**
     * Kind-specific hooks start here. The base versions throw UnsupportedOperationException, so
     * each subclass overrides only the operations its object kind supports.
     */
    public _ObjectNode buildNode(PropertyMap property) {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}
    
    @Override
	public void serialize(PropertyMap map) {
    	// Only the context is written here; subclasses call this and then add their own
    	// properties.
    	if (context != null)
    		context.serialize(map);
    }

	@Override
	public Object serializeToRet() {
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}
    
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause)
    {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
    	// Logs removal of established network channels to stderr before the shared step, which
    	// removes this identifier's entry from the host state.
    	if (this instanceof INetEstablishedChannel) {
    		System.err.println("removing INetEstablishedChannel: " + this.toString());
    	}
    	hostState.removeObject(this);
    }

    public void changeOwnership(HostState hostState, AccountIdent user, AccountIdent group) {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }

    public void changeACL(HostState hostState, AccessControlList acl, ACLOperation op){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void ctrlDescriptorAlias(HostState hostState, EntityIdent evtSrc, DescriptorAlias desc, AddressAlias refer){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void ctrlAddressableAlias(HostState hostState, EntityIdent evtSrc, PathNameAddress alias, AddressAlias refer){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void ctrlMetaAccessIdent(HostState hostState, AccessRight right, NamedValueMap params){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void ctrlMetaAccessString(HostState hostState, EntityIdent evtSrc, MetaStrings metadata){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }

    public void ctrlAccessRight(HostState hostState, EntityIdent evtSrc, AccessRightSet arSet, AROperation op){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void updateStatus(HostState hostState, EntityIdent evtSrc, ObjectIdent state){
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    /**
     * There are three transcend overloads, taking a path, a full executable description, or an
     * alias with a signature and an unload flag; only the last returns a node.
     */
    public void transcend(HostState hostState, PathNameAddress fileName, HighLevelEvent cause)
    {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public void transcend(HostState hostState, AddressAlias exeName, DataSignature signature, MetaOwnership owners, MetaStrings cmdLine, HighLevelEvent cause)
    {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    public ProcessNode transcend(HostState hostState, AddressAlias fileName, DataSignature signature, boolean unload)
    {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }
    
    /**
     * Subclasses build the event recording this object's deletion from the source entity and the
     * causing event.
     */
    public HighLevelEvent generateDeleteEvent(EntityIdent evtSrc, HighLevelEvent cause)
    {
    	throw new UnsupportedOperationException("this method should be overrided by subclasses.");
    }

	/**
	 * Each edge factory prints the runtime simple class name before throwing, so the output shows
	 * which object kind lacks the override.
	 */
	public _BaseEdge genDescriptorCloseEdge(DescriptorAlias desc, _ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genDescriptorCloneEdge(_ObjectNode srcNode,_ObjectNode trgNode, HighLevelEvent cause, long seq) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genDescriptorPropertyEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genObjectOpenEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genChannelCreateEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genChannelDerivedEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genChannelAccessEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

	public _BaseEdge genChannelDeleteEdge(_ObjectNode srcNode,_ObjectNode trgNode, long timeStamp, long seq, long tid) {
		System.out.println(this.getClass().getSimpleName());
		throw new UnsupportedOperationException("this method should be overrided by subclasses.");
	}

}
