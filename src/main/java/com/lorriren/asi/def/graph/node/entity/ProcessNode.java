/*
 * Models a process as a graph node that keeps its current owners, exec context and loaded-library
 * set, and also appends each change to a per-kind event log. Every log entry is tagged with the
 * host sequence number that getHostSeq reads from HostState, and SEQtoTS records the event
 * timestamp seen the first time each sequence is used. When RTHTTPClient.isRealTimeReportToBP is
 * set, nothing is logged and library tracking is skipped. serializeProperties turns the logs and
 * the sequence map into properties, so the stored node carries its history rather than only its
 * last state.
 */
package com.lorriren.asi.def.graph.node.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.graph.EventLog;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.StringConvertible;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DataSignature;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Process node of the generic entity, resource taxonomy graph.
 *
 */
public class ProcessNode extends _ObjectNode
{
	public static final String LogGroup = "GraphGen.Graph.Node.Proc";
	
	protected static final GroupLogger Log =
		new GroupLogger(LogGroup);
	
	/**
	 * Fixed for the node's whole life and returned by getObject.
	 */
	private final ProcessIdent procIdent;
	/**
	 * Not saved with the node; HostState sets it again when it restores the node.
	 */
	private transient HostState hostState;

	/**
	 * Groups the three owner kinds as one unit; toString and fromString convert it to and from a
	 * JSON object keyed by the owner property keys.
	 */
	public static class Ownerships implements StringConvertible, Serializable
	{
		public Ownership access;
		public Ownership effective;
		public Ownership real;
		
		public Ownerships(Ownership access, Ownership effective, Ownership real)
		{
			this.access = access;
			this.effective = effective;
			this.real = real;
		}
		
		public Ownerships()
		{
		}

		@Override
		public String toString() {
			HashMap<String,String> mapStrOwners = new HashMap<String,String>();
			
			if (access!=null && !access.isUnknown()) {
				mapStrOwners.put(Property.ACCESS_OWNER.key(), access.toString());
			}
			if (effective!=null && !effective.isUnknown()) {
				mapStrOwners.put(Property.EFFECTIVE_OWNER.key(),effective.toString());
			}
			if (real!=null && !real.isUnknown()) {
				mapStrOwners.put(Property.REAL_OWNER.key(), real.toString());
			}
			// Null and unknown owners are dropped, and if none remain the result is null rather
			// than an empty JSON object.
			return mapStrOwners.isEmpty() ? null : new Gson().toJson(mapStrOwners);
		}
		
		@Override
		public void fromString(String data) {
			HashMap<String,String> mapStrOwners =
					new Gson().fromJson(data,
						new TypeToken<HashMap<String,String>>() {}.getType());
			String strOwner;
			// A key missing from the JSON leaves that owner null, so a round trip turns unknown
			// owners into null.
			strOwner = mapStrOwners.get(Property.ACCESS_OWNER.key());
			this.access = strOwner!=null ? new Ownership(strOwner) : null;
			strOwner = mapStrOwners.get(Property.EFFECTIVE_OWNER.key());
			this.effective = strOwner!=null ? new Ownership(strOwner) : null;
			strOwner = mapStrOwners.get(Property.REAL_OWNER.key());
			this.real = strOwner!=null ? new Ownership(strOwner) : null;
		}
	}
	
	public static class ExecContext implements Serializable {
		public AddressAlias execName;
		public List<String> cmdTokens;
		
		public ExecContext(AddressAlias execName, List<String> cmdTokens)
		{
			this.execName = execName;
			this.cmdTokens = cmdTokens;
		}
	}
	
	public ExecContext getExecContext() {return this.curExecContext;}
	public void setHostState(HostState hostState) {this.hostState = hostState;}

	/**
	 * One library log record, where Count is the reference count after the operation: 0 for a
	 * flush and -1 for unloading a name that was not loaded.
	 */
	protected static class LibraryOp implements Serializable {
		public AddressAlias name;
		public DataSignature sig;
		public Integer Count;
		public LibraryOp(AddressAlias name, DataSignature sig, Integer count)
		{
			this.name = name;
			this.sig = sig;
			this.Count = count;
		}
	}
	
	/**
	 * List and Refs stay null until the first load and are set and cleared together, so a null
	 * List means nothing is loaded.
	 */
	public static class Libraries implements Serializable {
		public HashMap<AddressAlias, DataSignature> List = null;
		public HashMap<AddressAlias, Integer> Refs = null;

	}
	
	protected Ownerships curOwners;
	protected ExecContext curExecContext;
	protected Libraries curLibraries = new Libraries();
	
	/**
	 * Histories written out by serializeProperties; entries are only ever added, each tagged with
	 * the sequence from getHostSeq.
	 */
	private EventLog<Ownerships> OwnersLog = new EventLog<Ownerships>();
	private EventLog<ExecContext> ExecContextLog = new EventLog<ExecContext>();
	private EventLog<LibraryOp> LibraryOpLog = new EventLog<LibraryOp>();
	/**
	 * Maps each host sequence used by a log entry to the event timestamp seen on its first use;
	 * later timestamps for the same sequence are ignored.
	 */
	private HashMap<Long,Long> SEQtoTS = new HashMap<Long,Long>();

	@Override
	public ProcessIdent getObject() {
		return procIdent;
	}

	@Override
	public Ownership getOwnership() {
		// The real owner stands for this node's ownership.
		return getRealOwner();
	}
	
	
	public Ownership getRealOwner() {
		return curOwners.real;
	}
	
	public Ownership getEffectiveOwner() {
		return curOwners.effective;
	}
	
	public Ownership getAccessOwner() {
		return curOwners.access;
	}
	
	public void setOwners(Ownership access, Ownership effective, Ownership real) {
		// The current owners are always replaced, but in real-time reporting mode the change is
		// not logged.
		this.curOwners = new Ownerships(access,effective,real);
		if (RTHTTPClient.isRealTimeReportToBP )
			return;
		OwnersLog.add(new EventLog.EventEntry(getHostSeq(),this.curOwners));
	}

	private long getHostSeq() {
		// Requires hostState to be set; because it is transient, setHostState must run after
		// deserialization before any method that logs.
		long seq = hostState.getSeq();
		if (!SEQtoTS.containsKey(seq))
			SEQtoTS.put(seq,hostState.getEventTS());
		return seq;
	}

	public AddressAlias getExeName() { return this.curExecContext.execName; }
	public List<String> getCmdTokens() { return this.curExecContext.cmdTokens; }
	
	public void setExecContext(AddressAlias execName, List<String> cmdTokens) {
		this.curExecContext = new ExecContext(execName,cmdTokens);
		if (RTHTTPClient.isRealTimeReportToBP )
			return;
		ExecContextLog.add(new EventLog.EventEntry(getHostSeq(),this.curExecContext));
	}
	
	public void flushLibraries() {
		// In real-time mode the set is dropped with no log entries.
		if (RTHTTPClient.isRealTimeReportToBP ) {
			this.curLibraries.List = null;
			this.curLibraries.Refs = null;
			return;
		}
		
		if (this.curLibraries.List != null) {
			// Logs a count-0 entry for each loaded library before clearing, so the history shows
			// each one released.
			for (AddressAlias name: this.curLibraries.List.keySet()) {
				LibraryOpLog.add(new EventLog.EventEntry(
						getHostSeq(),
					new LibraryOp(name, null, 0)));
			}
		}
		
		this.curLibraries.List = null;
		this.curLibraries.Refs = null;
	}
	
	public int loadLibrary(AddressAlias name, DataSignature signature) { 
		if (RTHTTPClient.isRealTimeReportToBP )
			return 0;
		if (this.curLibraries.List == null) {
			this.curLibraries.List = new HashMap<AddressAlias, DataSignature>();
			this.curLibraries.Refs = new HashMap<AddressAlias, Integer>();
		}
		// A new name is stored with its signature at count 1; a repeat only raises the count, so a
		// second load of the same name returns 2.
		int LoadCnt = 1;
		if (!this.curLibraries.Refs.containsKey(name)) {
			this.curLibraries.List.put(name, signature);
			this.curLibraries.Refs.put(name, LoadCnt);
			Log.Fine("%s loaded %s", this.procIdent,name);
		}
		else {
			LoadCnt += this.curLibraries.Refs.get(name);
			this.curLibraries.Refs.put(name, LoadCnt);
		}
		// Only the first load logs the signature; later loads log null with the new count.
		LibraryOpLog.add(new EventLog.EventEntry(
				getHostSeq(),
			new LibraryOp(name, LoadCnt==1 ? signature : null, LoadCnt)));
		return LoadCnt;
	}
	
	public int unloadLibrary(AddressAlias name) {
		if (RTHTTPClient.isRealTimeReportToBP )
			return 0;
		
		// Stays -1 when nothing is loaded or the name is unknown, and that -1 is still logged and
		// returned.
		int LoadCnt = -1;
		if (this.curLibraries.List == null)
		{ }
		else if (!this.curLibraries.Refs.containsKey(name))
		{ }
		else {
			// Adding the stored count to the starting -1 decrements it: a count of 2 becomes 1 and
			// is kept, while a count of 1 becomes 0 and the name is removed from both maps.
			LoadCnt += this.curLibraries.Refs.get(name);
			if (LoadCnt<=0) {
				this.curLibraries.Refs.remove(name);
				this.curLibraries.List.remove(name);
				Log.Fine("%s unloaded %s", this.procIdent,name);
			}
			else
				this.curLibraries.Refs.put(name, LoadCnt);
		}
		LibraryOpLog.add(new EventLog.EventEntry(
				getHostSeq(),
			new LibraryOp(name, null, LoadCnt)));
		return LoadCnt;
	}

	public DataSignature getLibrarySignature(AddressAlias name) {
		if (RTHTTPClient.isRealTimeReportToBP )
			return null;
		
		if (this.curLibraries.List == null)
			return null;
		else
			return this.curLibraries.List.get(name);
	}


	public ProcessNode(
			ProcessIdent procIdent,
			Ownership accessOwnership,
			Ownership realOwnership,
			Ownership effectiveOwner,
			AddressAlias execName,
			List<String> cmdTokens,
			HostState hostState)
	{
		this.procIdent = procIdent;
		this.hostState = hostState;
		// hostState must be assigned before these calls, since both log through getHostSeq;
		// setOwners takes effective before real, unlike this constructor's parameter order.
		setOwners(accessOwnership, effectiveOwner, realOwnership);
		setExecContext(execName,cmdTokens);
	}

	public boolean has_real_owner_changed(Ownership realOwnership)
	{
		// Calls equals on the current real owner, so that owner must not be null.
		return !this.getRealOwner().equals(realOwnership);
	}
	
	public boolean has_effective_owner_changed(Ownership effectiveOwner)
	{
		return !this.getEffectiveOwner().equals(effectiveOwner);
	}
	
	@Override
	public Map<String, Object> serializeProperties(PropertyMap prop) {
		procIdent.serialize(prop);
		// The owner and exec-context logs are always written; libraries and the sequence map are
		// written only when non-empty.
		prop.setProperty(Property.OWNERS, OwnersLog.toString());
		prop.setProperty(Property.EXEC_CONTEXT, ExecContextLog.toString());
		//only upload something if needed
		if (LibraryOpLog.size()>0)
			prop.setProperty(Property.LIBRARIES, LibraryOpLog.toString());
		if (SEQtoTS.size()>0)
			prop.setProperty(Property.SEQtoTS, new Gson().toJson(SEQtoTS));		
		return prop;
	}


	public void inheritExes(ProcessNode cloneNode) {
		
		//take over the execution context and loaded libraries of the given node
		this.setExecContext(cloneNode.curExecContext.execName, cloneNode.curExecContext.cmdTokens);
		if (RTHTTPClient.isRealTimeReportToBP )
			return;
		
		// Libraries already held here are logged as released first; the other node's maps are then
		// copied into new HashMaps, so later loads here leave the source node's maps unchanged.
		this.flushLibraries();
		if (cloneNode.curLibraries.List!=null) {
			this.curLibraries.List = new HashMap<AddressAlias, DataSignature>(cloneNode.curLibraries.List);
			this.curLibraries.Refs = new HashMap<AddressAlias, Integer>(cloneNode.curLibraries.Refs);
			// Each inherited library is logged with its signature and the count copied from the
			// source.
			for (AddressAlias name: this.curLibraries.List.keySet()) {
				LibraryOpLog.add(new EventLog.EventEntry(
						getHostSeq(),
					new LibraryOp(name, this.curLibraries.List.get(name), this.curLibraries.Refs.get(name))));
			}
		}
	}

	@Override
	public AccessControlList getACL() {
		return null;
	}
	
	public void setExecContextCmdTokens(List<String> cmdTokens) {
		// Changes the current context in place without adding an exec-context log entry.
		this.curExecContext.cmdTokens=cmdTokens;
	}

	public Libraries getLibraries() {
		// Returns the live object, not a copy.
		return this.curLibraries;
	}
}
