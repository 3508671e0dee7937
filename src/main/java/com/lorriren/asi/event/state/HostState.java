/*
 * Tracks what is known about each monitored host: its processes, threads, objects and channels,
 * plus the graph edges and changed nodes that are waiting to be stored. Event handlers look up or
 * create entries through the lookup_*, registerState and remove* methods. The process-snapshot
 * handlers compare a reported snapshot with the tables and return the patch events needed to
 * reconcile them. Static state shared by all hosts pairs outgoing network channels with incoming
 * ones: matchChannels builds MediaEdge pairs, and insertNetworkEdges then hands them to
 * StorageManager and resets the matching state. serializeAll and deserialize save and restore
 * every host as a fixed sequence of fields, so the two must stay in the same order.
 */
package com.lorriren.asi.event.state;

import com.zenlerex.am.asi.reports.v28.conv.state.LogonSnap;
import com.zenlerex.am.asi.reports.v28.conv.state.OSVersion;
import com.zenlerex.am.asi.reports.v28.conv.state.SysConfig;
import com.zenlerex.am.asi.reports.v28.conv.state.accountsnap.AccountSnap;
import com.zenlerex.am.asi.reports.v28.conv.state.netconfig.NetConfig;
import com.zenlerex.am.asi.reports.v28.conv.state.procsnap.LibraryDesc;
import com.zenlerex.am.asi.reports.v28.conv.state.procsnap.ProcDesc;
import com.zenlerex.am.asi.reports.v28.conv.state.procsnap.ProcSnap;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.ASIUtil;
import com.lorriren.asi.ObjectCounter;
import com.lorriren.asi.StringPrint;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.communication.channel.host.UDChannelExtend;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelCreate;
import com.lorriren.asi.def.event.entity.process.ProcessAccessControl;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.event.entity.process.ProcessExtend;
import com.lorriren.asi.def.event.entity.process.ProcessOwnership;
import com.lorriren.asi.def.event.entity.process.ProcessStart;
import com.lorriren.asi.def.event.entity.thread.ThreadCreate;
import com.lorriren.asi.def.event.entity.thread.ThreadEnd;
import com.lorriren.asi.def.event.storage.FileAccessControl;
import com.lorriren.asi.def.event.storage.FileOwnership;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.edge.inheritance.InheritanceEdge;
import com.lorriren.asi.def.graph.edge.relation.MediaEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.graph.node.entity.ThreadNode;
import com.lorriren.asi.def.graph.node.resource.storage.FileNode;
import com.lorriren.asi.def.identity.AccessControlEntry;
import com.lorriren.asi.def.identity.AccessControlList;
import com.lorriren.asi.def.identity.AccessControlListLinux;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AccessRightSet;
import com.lorriren.asi.def.identity.AccountIdent;
import com.lorriren.asi.def.identity.AccountIdentLinux;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.CommIdent;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.DescriptorPropertyOps;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.FilePathName;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.INetEstablishedChannel;
import com.lorriren.asi.def.identity.NameIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.Ownership;
import com.lorriren.asi.def.identity.PipeIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.RegularDescriptor;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.UDEstablishedChannel;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.model.FDInheritanceModel;
import com.lorriren.asi.event.model.OSModel;
import com.lorriren.asi.event.rt.BluePrintReporter;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.rt.RealTimeReporter;
import com.lorriren.asi.rawdb.protobuf.Message;
import com.lorriren.asi.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HostState 
{
     int _remove_inetchannel=0;
     int _create_inetchannel=0;
    /**
     * Returns seq. It starts at 0, is restored from the serialized stream, and grows by one on
     * each updateEventTS call.
     */
    public long getSeq() {
        return seq;
    }
    public HostOSType getOSType()
    { return this.osType;}

    /*
     statistics counters
     */
    public  int _processCreateCnt = 0;
    public  int _processStartCnt = 0;
    public  int _processExtendCnt = 0;
    public  int _processEndCnt = 0;
    public  int _threadCreateCnt = 0;
    public  int _threadEndCnt = 0;

    /**
     * Resets only the six snapshot-patch counters that UpdateProcSnap and checkProcessDetails
     * increment. The HL/PB event counters and the PB state counters keep their values.
     */
    public void initializeCount()
    {
        _processCreateCnt = 0;
        _processStartCnt = 0;
        _processExtendCnt = 0;
        _processEndCnt = 0;
        _threadCreateCnt = 0;
        _threadEndCnt = 0;
    }

    /**
     * Log group name used by the shared GroupLogger below. Every HostState logs through this one
     * static logger.
     */
    public static final String LogGroup = "HostState";
    protected final static GroupLogger Log= new GroupLogger(LogGroup);
    
    /**
     * Monitored agent addresses, shared by all hosts. insertInChannelsToTrie and matchChannels
     * drop any inet channel whose remote address is not in this set. Adding the same address twice
     * has no effect.
     */
    private final static HashSet<String> agentIPSet = new HashSet<String>();

    // inet channel match
    public final static LinkedList<_BaseEdge> mediaEdges = new LinkedList<_BaseEdge>(); 
    /**
     * Keyed by agent id, not by host UUID. getHostState therefore has to scan the values to find a
     * host by UUID.
     */
    private final static HashMap<String, HostState> hostTable = new HashMap<String, HostState>();
    /**
     * Holds the incoming channels, keyed by their generated tuple. matchChannels looks up each
     * outgoing channel's tuple here.
     */
    private final static Trie trie = new Trie();
    /**
     * Incoming channels waiting to be matched. They are buffered here until matchChannels moves
     * the monitored ones into the trie and clears the list.
     */
    private final static LinkedList<ChannelState> inChannels = new LinkedList<ChannelState>();  
    /**
     * Outgoing channels waiting to be matched. They are polled in ChannelState.channelCmp order,
     * and 1000 is only the starting capacity of the queue.
     */
    private final static PriorityQueue<ChannelState> outChannels = new PriorityQueue<ChannelState>(1000, ChannelState.channelCmp);
    
    private long seq;
    private final HostIdent host;
    /**
     * Set by the agent-id constructor and the restore constructor. The (HostIdent, HostOSType)
     * constructor leaves it null.
     */
    private String agentId;
    public HostOSType osType;
    /**
     * While true, addAliveProcess records process idents. checkPeriodicStop then uses that record
     * to end every process that was not reported.
     */
    private boolean isPeriodicReporting = false;
    
    public boolean FilePropertyAccessSuppress = false;
    public boolean KVStorePropertyAccessSuppress = false;

    /**
     * Filled only through addAliveProcess and cleared only by checkPeriodicStop. Neither serialize
     * nor the restore constructor carries it.
     */
    private final HashSet<ProcessIdent> aliveProcIdent = new HashSet<ProcessIdent>(); // alive proc idents for recovery snapshot
    /**
     * Live processes. Every change also updates pidToProcessIdentTable, so that
     * getProcessIdent(int) stays consistent with this map.
     */
    private final HashMap<ProcessIdent,ProcessState> procTable;
    /**
     * Index from pid to the ident registered for it. If a second ident with the same pid is
     * registered, it replaces the first one here.
     */
    private final HashMap<Long, ProcessIdent> pidToProcessIdentTable;
    /**
     * Processes moved out of procTable by moveProcessToVC. lookup_proc_and_create_if_missing
     * brings them back when they are looked up again.
     */
    private final HashMap<ProcessIdent,ProcessState> victimProcTable;
    private final HashMap<Long, ProcessIdent> pidToProcessIdentTableForVictimProcess;
    private final HashMap<ThreadIdent,ThreadState> threadTable;
    /**
     * Object states keyed by ObjectIdent, such as files from process events and pipes. Every
     * constructor builds it as LRUMap(1000, 10000) or copies it from a restored map.
     */
    private final LRUMap objectTable;
    /**
     * Channel states keyed by CommIdent. An entry is removed by removeChannelIdent, or by
     * removeSocketIdent once its last socket is gone.
     */
    private final HashMap<CommIdent,ChannelState> channelTable;
    /**
     * Edges waiting to be stored. No edges are added here while RTHTTPClient.isRealTimeReportToBP
     * is set.
     */
    private final List<_BaseEdge> edges;
    /**
     * Nodes and edges that are already persisted and have changed since. These two sets accept
     * only items whose isPersisted() is true.
     */
    private final Set<_ObjectNode> dirtyNodes;
    private final Set<_BaseEdge> dirtyEdges;
    
    /**
     * The six HL/PB counters below are written by serialize and read back on restore. The three
     * PBState counters are neither written nor read, so a restored host starts them at 0.
     */
    private int HLEventCount;
    private int HLEventErrorCount;
    private int PBEventCount;
    private int PBEventErrorCount;
    private int PBEventFilterCount;
    private int PBRecoveredEventErrorCount;
    private int PBStateCount;
     private int PBStateErrorCount;
     private int PBStateFilterCount;

    public int tempRecoveredWithUid = 0;
    public int tempRecoveredWithoutUid = 0;
    public int tempRecoveredWithoutExe = 0;
    public long timestampOffset = 0;
    
    private long curEventTimeStamp = 0;

    /**
     * Called once per event. It records the event's timestamp, which getEventTS then returns, and
     * advances seq, so seq counts the events seen since construction or restore.
     */
    public void updateEventTS(long TS)
    {
        curEventTimeStamp = TS;
        seq++;
    }
    public long getEventTS()
    {
        return curEventTimeStamp;
    }

    /**
     * Each constructor sets this through initializeModel. Every processModelEdge overload
     * delegates to it.
     */
    OSModel modelChain=null;

    /**
     * Returns the internal map, not a copy. Anything a caller changes in it changes this host's
     * process table, but pidToProcessIdentTable is not updated to match.
     */
    public HashMap<ProcessIdent, ProcessState> getProcTable() {
        return procTable;
    }

    /**
     * Empties the victim map and its pid index together, so that the two never disagree.
     */
    public void clearVictimeProcCache() {
        victimProcTable.clear();
        pidToProcessIdentTableForVictimProcess.clear();
    }

    public int getObjTableSize() {
        return objectTable.size();
    }
 // ===========================================================================
 // OS report state
 //
    public OSVersion osversion;
    /**
     * The three OS report fields are replaced by UpdateOSVersion, UpdateSysConfig and
     * UpdateNetConfig, and each holds only the latest report.
     */
    public SysConfig  sysconfig;
    public NetConfig  netconfig;

 // ===========================================================================

    public static void addAgentIPAddress(String addr) 
    {
        // Must be called for each agent address before matchChannels runs. Channels to any other
        // address are never matched.
        agentIPSet.add(addr);
    }
    public static boolean isMonitored(String addr)
    {
        return agentIPSet.contains(addr);
    }
    /**
     * Adds a channel to the trie directly. Unlike insertInChannel, it does not wait for
     * matchChannels and skips the monitored-address filter.
     */
    public static void insertToTrie(String[] tuple, ChannelState chState)
    {
        trie.addTuple(tuple, chState);
    }
    /**
     * The channel waits in the priority queue until matchChannels polls it.
     */
    public static void insertOutChannel(ChannelState chState)
    {
        outChannels.add(chState);
    }
    /**
     * The channel is only buffered here. It reaches the trie when matchChannels runs.
     */
    public static void insertInChannel(ChannelState chState)
    {
        inChannels.add(chState);
    }
    /**
     * Place all inChannel state to Trie
     */ 
    private static void insertInChannelsToTrie()
    {
        // Each buffered channel is either moved into the trie or dropped.
        for(ChannelState chState : inChannels) { 
            CommIdent channel = chState.getChannel();
            // Only inet channels are expected in the incoming buffer, because the cast below
            // relies on it.
            Misc.ASSERT(channel instanceof INetEstablishedChannel);
            INetEstablishedChannel ieCh = (INetEstablishedChannel)channel;
            // A channel from an address outside agentIPSet is dropped for good, because the buffer
            // is cleared after this loop.
            if(!isMonitored(ieCh.getRemoteAddrStr()))
            {
                continue;
            }
            
            String[] tuple = ieCh.genTuple();
            insertToTrie(tuple, chState);
        }
        // Clearing the buffer keeps a later matchChannels call from adding the same channels to
        // the trie a second time.
        inChannels.clear();


    }
    /**
     * @param chState
     * @param tuple: generated tuple
     * @param code
     */
    private static void printInetChannel(ChannelState chState, String[] tuple, int code)
    {
        CommIdent channel = chState.getChannel();
        if(!(channel instanceof INetEstablishedChannel)) // skip local channels
            return;

        INetEstablishedChannel ieCh = (INetEstablishedChannel)channel;
        boolean incoming = ieCh.isIncoming();
        System.out.print(incoming?"A,":"C,");
        for(String str: tuple)
            System.out.print(str +",");

        HostIdent host = ieCh.getHostContext();
        System.out.print(host.getHostId().toString()+",");        
        System.out.print(chState.getTimestamp() + ",");
        System.out.println(incoming?chState.getId():code);
    }
    /**
     * Can be executed repeatedly. 
     */
    public static final void matchChannels()
    {        
        // Incoming channels must be in the trie before any outgoing channel is looked up.
        // Otherwise, channels buffered since the last call could not be matched.
        insertInChannelsToTrie();
        
        // Every polled channel leaves the queue whether or not it is matched. An unmatched
        // outgoing channel is therefore not tried again on a later call.
        while(!outChannels.isEmpty())
        {
           
            ChannelState chState = outChannels.poll();

            CommIdent channel = chState.getChannel();
            // Only inet channels are filtered by monitored address below. A local UD channel
            // always goes on to the trie lookup.
            Misc.ASSERT(channel instanceof INetEstablishedChannel || channel instanceof UDEstablishedChannel);
            boolean isInet = channel instanceof INetEstablishedChannel; 
            if(isInet)
            {
                INetEstablishedChannel ieCh = (INetEstablishedChannel)channel;
                if(!isMonitored(ieCh.getRemoteAddrStr()))
                    continue;
            }
            String[] tuple = channel.genTuple();
            // A null result means no stored incoming channel has this tuple, and the channel is
            // then dropped.
            ChannelState matchedCh = trie.match(tuple);
            if(matchedCh != null)
            {
                long cTS = chState.getTimestamp();
                long aTS = matchedCh.getTimestamp();
             
                // A matched pair is linked only when its two timestamps pass ASIUtil.inRange. A
                // tuple match alone is not enough.
                if(ASIUtil.inRange(cTS, aTS))
                {                    
                    _ObjectNode cNode = chState.getNode();
                    _ObjectNode aNode = matchedCh.getNode();
                
                    // Two edges are made, one in each direction. Each carries the timestamp of the
                    // side it starts from: cTS for the outgoing node and aTS for the matched one.
                    MediaEdge mEdge1 = new MediaEdge(cNode, aNode, cTS, 0);
                    MediaEdge mEdge2 = new MediaEdge(aNode, cNode, aTS, 0);
                    mediaEdges.add(mEdge1);
                    mediaEdges.add(mEdge2);
                }                
            }
        }
    }
    public static void insertNetworkEdges()
    {
        // Call this after matchChannels. It hands the buffered media edges to StorageManager,
        // clears them, calls trie.release(), and drops any outgoing channels still queued.
        StorageManager.insertEdges(mediaEdges);
        mediaEdges.clear();
        // Once the trie is released, incoming channels stored before this point are no longer
        // available to later matches.
        trie.release();
        outChannels.clear();
    }
    public static HostState getHostState(UUID hostId)
    {
        // Locked on the class, like getHostStateAndCreateIfNotExist, so that the scan does not run
        // during a creation.
        synchronized(HostState.class)
        {
            // The table is keyed by agent id, so the lookup is a linear scan. The first host whose
            // UUID matches is returned, or null if none does.
            for (HostState hostState : hostTable.values())
                if (hostState.getHostId().equals(hostId))
                    return hostState;
            return null;
        }
    }
    public static HostState getHostStateAndCreateIfNotExist(String agentId, UUID hostId, String OS)
    {
        // The lookup is by agentId alone. hostId and OS are used only when a new host is created,
        // so an existing entry is returned even if its UUID differs from hostId.
        synchronized(HostState.class)
        {
            HostState hostState = null;

            // OS is read only on this creation path, where a null OS would throw
            // NullPointerException at startsWith.
            if(!hostTable.containsKey(agentId))
            {
                HostOSType osType = HostOSType.LINUX;

                // Any OS string that starts with "W" gives WINDOWS, and everything else, including
                // an empty string, gives LINUX.
                if(OS.startsWith("W"))
                    osType = HostOSType.WINDOWS;

                hostState = new HostState(agentId, hostId, osType);
                hostTable.put(agentId, hostState);
            }
            else {
                hostState = hostTable.get(agentId);
            }

            return hostState;            
        }
    }
    public static void deserialize(String fileName)
    {
        try {
            // Reads the format that serializeAll writes: a host count, followed by that many hosts
            // in serialize field order.
            try (ObjectInputStream inStream = new ObjectInputStream(new FileInputStream(new File(fileName)))) {
                
	            // The count bounds the loop, but reading stops early if one host fails.
	            int nHosts = inStream.readInt();
	            for(int i=0; i<nHosts; i++)
	            {
	                HostState hostState = deserializeOne(inStream);
	                // When a host fails to read, the hosts before it stay installed and the rest
	                // of the file is skipped.
	                if (hostState == null)
	                    break;
	                String agentId = hostState.getAgentId();
	                // A restored host replaces any existing entry with the same agent id. That id
	                // comes from the stored HostIdent.
	                hostTable.put(agentId, hostState);
	            }
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(HostState.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(HostState.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private static HostState deserializeOne(ObjectInputStream inStream)
    {
        HostState hostState = null;
        try {
            // Fields are read in exactly the order serialize writes them, so a change to one
            // method must be mirrored in the other.
            HostOSType osType = HostOSType.fromInt(inStream.readInt());
            HostIdent host = (HostIdent) inStream.readObject();
            
            // These casts are unchecked. The stream has to hold the same collection types that
            // serialize wrote.
            HashMap<ProcessIdent,ProcessState> procMap = (HashMap<ProcessIdent,ProcessState>)inStream.readObject();
            HashMap<ProcessIdent,ProcessState> victimProcMap = (HashMap<ProcessIdent,ProcessState>)inStream.readObject();
            HashMap<ThreadIdent,ThreadState> threadMap = (HashMap<ThreadIdent,ThreadState>)inStream.readObject();
            LRUMap objectMap = (LRUMap)inStream.readObject();
            HashMap<CommIdent,ChannelState> channelMap = (HashMap<CommIdent,ChannelState>)inStream.readObject();
            List<_BaseEdge> edges = (List<_BaseEdge>)inStream.readObject();            
            Set<_ObjectNode> dirtyNodes = (Set<_ObjectNode>)inStream.readObject();
            Set<_BaseEdge> dirtyEdges = (Set<_BaseEdge>)inStream.readObject();
            // Restoring seq lets getSeq continue from where the saved host stopped.
            long seq = inStream.readLong();
            
            // Only six counters follow. The PBState counters are not part of the stream.
            int HLEventCount = inStream.readInt();
            int HLEventErrorCount = inStream.readInt();
            int PBEventCount = inStream.readInt();
            int PBEventErrorCount = inStream.readInt();
            int PBEventFilterCount = inStream.readInt();
            int PBRecoveredEventErrorCount = inStream.readInt();
            
            // The restore constructor copies every collection and rebuilds the pid indexes. On an
            // IOException or ClassNotFoundException, null is returned instead.
            hostState = new HostState(host, osType, procMap, victimProcMap, threadMap, objectMap, channelMap, edges, dirtyNodes, dirtyEdges, seq, HLEventCount, HLEventErrorCount, PBEventCount, PBEventErrorCount, PBEventFilterCount, PBRecoveredEventErrorCount);
        } catch (IOException ioe)
        {
            System.err.println(ioe.getMessage());
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(HostState.class.getName()).log(Level.SEVERE, null, ex);
        }
        return hostState;
        
        
    }
    public static void serializeAll(String fileName) 
    {
        try {
            // The output stream is closed by try-with-resources. Any IOException, including one
            // from a single host's serialize, is logged rather than thrown.
            try (ObjectOutputStream outStream = new ObjectOutputStream(new FileOutputStream(new File(fileName)))) {
	            // The count is written first, so that deserialize knows how many hosts to read.
	            outStream.writeInt(hostTable.size());
	            for(HostState hostState : hostTable.values())
	                hostState.serialize(outStream);
            }
        } catch (IOException ex) {
            Logger.getLogger(HostState.class.getName()).log(Level.SEVERE, ex.getMessage(), ex);
        }    
    }
    public HostIdent getHost() {
        return host;
    }

    public UUID getHostId() {
        return host.getHostId();
    }

    public String getAgentId() {
        return agentId;
    }
    public List<_BaseEdge> getEdges()
    {
        return edges;
    }
    /**
     * These getters return the internal collections themselves, so whoever stores or clears them
     * changes this host's buffers.
     */
    public Set<_ObjectNode> getDirtyNodes() 
    {
        return dirtyNodes;
    }
    public Set<_BaseEdge> getDirtyEdges()
    {
        return dirtyEdges;
    }
    /**
     * Release edges to reclaim memory 
     */
    public void releaseEdges()
    {
        // Only the pending-edge list is cleared. The dirty node and dirty edge sets are kept.
        edges.clear();
    }
    public void incHLEventErrorCount()
    {
        HLEventErrorCount++;
    }
    public int getHLEventErrorCount()
    {
        return HLEventErrorCount;
    }
    public void incHLEventCount()
    {
        HLEventCount++;
    }
    public int getHLEventCount()
    {
        return HLEventCount;
    }
    public void incPBEventCount()
    {
        PBEventCount++;
    }
    public int getPBEventCount()
    {
        return PBEventCount;
    }
    public void incPBEventErrorCount()
    {
        PBEventErrorCount++;
    }
    public int getPBEventErrorCount()
    {
        return PBEventErrorCount;
    }
    public void incPBEventFilterCount()
    {
        PBEventFilterCount++;
    }
    public int getPBEventFilterCount()
    {
        return PBEventFilterCount;
    }
    /**
     * Despite its name, this method increments PBRecoveredEventErrorCount, which
     * getPBRecoveredEventCount also returns.
     */
    public void incPBRecoveredEventCount()
    {
        PBRecoveredEventErrorCount++;
    }
    public int getPBRecoveredEventCount()
    {
        return PBRecoveredEventErrorCount;
    }
    public int getNumberOfProcesses()
    {
        return procTable.size();
    }
    public boolean getIsPeriodicReporting() {
        return isPeriodicReporting;
    }
    public void setIsPeriodicReporting(boolean flag) {
        isPeriodicReporting = flag;
    }
    /**
     * The PBState counters are kept in memory only. initErrorCountingVars does not reset them, and
     * serialize does not save them.
     */
    public void incPBStateCount()
    {
        PBStateCount++;
    }
    public int getPBStateCount()
    {
        return PBStateCount;
    }
    public void incPBStateErrorCount()
    {
        PBStateErrorCount++;
    }
    public int getPBStateErrorCount()
    {
        return PBStateErrorCount;
    }
 
    public void incPBStateFilterCount()
    {
        PBStateFilterCount++;
    }
    public int getPBStateFilterCount()
    {
        return PBStateFilterCount;
    }

    /**
     * Outside a periodic report this does nothing, so only processes reported during the report
     * window count as alive.
     */
    public void addAliveProcess(ProcessIdent srcProc) {
        // add process snapshot for recovery, only during periodic report
        if (isPeriodicReporting)
            aliveProcIdent.add(srcProc);
    }

    /**
     * Returns null, not an empty list, unless a periodic report is closing with isRecovered false.
     * For example, if periodic reporting is on and isRecovered is false, end events are built, the
     * alive set is cleared and the flag goes off. If isRecovered is true, nothing changes and null
     * is returned.
     */
    public List<HighLevelEvent> checkPeriodicStop(boolean isRecovered, long timestamp) {
        List<HighLevelEvent> ret = null;
        // A recovered stream leaves the report window open, and the alive set keeps growing.
        if (isPeriodicReporting && !isRecovered) {
            ret = generateProcessEndEventsFromRecovered(timestamp);
            aliveProcIdent.clear();
        }
        // The flag is cleared even when no report was running, and that case simply returns null.
        if (!isRecovered)
            isPeriodicReporting = false;
        return ret;
    }

    public boolean isPeriodicReporting()
    {
        return isPeriodicReporting;
    }

    /**
     * Builds a recovered ProcessEnd for each process in procTable that was not recorded as alive.
     * It does not remove those processes itself; they leave the table only when the returned
     * events are handled.
     */
    private List<HighLevelEvent> generateProcessEndEventsFromRecovered(long timestamp) {
        List<HighLevelEvent> highLevelEventList = new LinkedList<HighLevelEvent>();
        final int totalProcess = procTable.size();
        final int aliveProcess = aliveProcIdent.size();
        int removeProcess = 0;
        // For example, with procTable {A, B, C} and alive {A}, end events are built for B and C,
        // and the log line reads alive 1, total 3, removed 2.
        for (ProcessIdent procIdent: procTable.keySet()) {
            if (!aliveProcIdent.contains(procIdent)) {
                // The process ident is passed as both source and target, because the process is
                // ending itself.
                ProcessEnd processEnd = new ProcessEnd(procIdent, null,
                        procIdent, "proc_end",
                        0, 0, timestamp);
                // Marked recovered so that handlers can tell these synthetic ends apart from ends
                // reported by the agent.
                processEnd.setIsRecovered(true);
                highLevelEventList.add(processEnd);
                removeProcess++;
            }
        }

        // The alive count is the size of the alive set, which may include idents that are not in
        // procTable.
        Log.Info("%s, alive process #: %d, total process #: %d, removed process #: %d",
                host.toString(), aliveProcess, totalProcess, removeProcess);
        return highLevelEventList;
    }


    public HostState(String agentId, UUID hostId, HostOSType osType)
    { 
    	// The model is set first, so that processModelEdge works as soon as construction finishes.
    	initializeModel();
        this.host = new HostIdent(agentId, hostId);
        this.agentId = agentId;
        this.osType = osType;
        
        procTable = new HashMap<ProcessIdent,ProcessState>();
        victimProcTable = new HashMap<ProcessIdent,ProcessState>();

        pidToProcessIdentTable = new HashMap<Long, ProcessIdent>();
        pidToProcessIdentTableForVictimProcess = new HashMap<Long, ProcessIdent>();

        threadTable = new HashMap<ThreadIdent,ThreadState>();
        // The same LRUMap(1000, 10000) arguments appear in the (HostIdent, HostOSType)
        // constructor.
        objectTable = new LRUMap(1000, 10000);
        channelTable = new HashMap<CommIdent,ChannelState>();
        edges = new LinkedList<_BaseEdge>();
        dirtyNodes = new HashSet<_ObjectNode>();
        dirtyEdges = new HashSet<_BaseEdge>();
        // A new host starts with seq at 0 and the six HL/PB counters at 0.
        seq=0;
        initErrorCountingVars();
        
    }

    /**
     * Each host gets its own FDInheritanceModel instance, so no model object is shared between
     * hosts.
     */
    private void initializeModel()
    {
        OSModel fdInheritanceModel = new FDInheritanceModel();
        this.modelChain=fdInheritanceModel;
    }
    /**
     * Unlike the agent-id constructor, this one does not assign agentId, so getAgentId returns
     * null for hosts built this way.
     */
    public HostState(HostIdent host, HostOSType osType)
    { 
    	initializeModel();
        this.host = host;
        this.osType = osType;

        procTable = new HashMap<ProcessIdent,ProcessState>();
        victimProcTable = new HashMap<ProcessIdent,ProcessState>();
        pidToProcessIdentTable = new HashMap<Long, ProcessIdent>();
        pidToProcessIdentTableForVictimProcess = new HashMap<Long, ProcessIdent>();
        threadTable = new HashMap<ThreadIdent,ThreadState>();
        objectTable = new LRUMap(1000, 10000);
        channelTable = new HashMap<CommIdent,ChannelState>();
        edges = new LinkedList<_BaseEdge>();
        dirtyNodes = new HashSet<_ObjectNode>();
        dirtyEdges = new HashSet<_BaseEdge>();
        seq=0;
        initErrorCountingVars();
    }
    /**
     * Restores a host from serialized tables. Maps and collections are copied into fresh ones, the
     * two pid indexes are rebuilt from the restored process tables, and the restored process and
     * file nodes are pointed at this host.
     */
    public HostState(HostIdent host, HostOSType osType, HashMap<ProcessIdent,ProcessState> procTable, HashMap<ProcessIdent,ProcessState> victimProcTable, 
                     HashMap<ThreadIdent,ThreadState> threadTable, LRUMap objectTable, HashMap<CommIdent, ChannelState>  channelTable, List<_BaseEdge> edges, 
                     Set<_ObjectNode> dirtyNodes, Set<_BaseEdge> dirtyEdges, long seq, int HLEventCount, int HLEventErrorCount,
                     int PBEventCount, int PBEventErrorCount, int PBEventFilterCount, int PBRecoveredEventErrorCount)
    { 
    	initializeModel();
        this.host = host;
        // The agent id is taken from the restored HostIdent, so restored hosts have it even though
        // it is not stored separately.
        this.agentId = host.getAgentId();
        this.osType = osType;
        this.procTable = new HashMap<ProcessIdent,ProcessState>(procTable);
        this.victimProcTable = new HashMap<ProcessIdent,ProcessState>(victimProcTable);
        this.pidToProcessIdentTable = new HashMap<Long, ProcessIdent>();
        this.pidToProcessIdentTableForVictimProcess = new HashMap<Long, ProcessIdent>();
        // The pid indexes are not stored in the stream, so they are rebuilt from the process keys.
        // If two restored idents share a pid, the one iterated last stays in the index.
        for (ProcessIdent proc : this.procTable.keySet())
            this.pidToProcessIdentTable.put(proc.getPid(), proc);
        for (ProcessIdent proc : this.victimProcTable.keySet())
            this.pidToProcessIdentTableForVictimProcess.put(proc.getPid(), proc);
        this.threadTable = new HashMap<ThreadIdent,ThreadState>(threadTable);
        // Wraps a copy of the restored map rather than using the deserialized LRUMap directly.
        this.objectTable = new LRUMap(objectTable);
        // The restored process and file nodes still point at the HostState they were saved with,
        // so they are re-pointed at this instance. Thread nodes and non-file object nodes are not
        // changed.
        for (ProcessState pState : this.procTable.values())
            pState.getProcNode().setHostState(this);
        for (ProcessState pState : this.victimProcTable.values())
            pState.getProcNode().setHostState(this);
        // Only objects whose node is a FileNode are re-pointed to this host.
        for (Map.Entry<ObjectIdent, ObjectState> entry : this.objectTable.entrySet())
            if (entry.getValue().getObjectNode() instanceof FileNode)
                ((FileNode) entry.getValue().getObjectNode()).setHostState(this);
        // The remaining collections are copied into new instances, so the deserialized originals
        // are not held by this host.
        this.channelTable = new HashMap<CommIdent,ChannelState>(channelTable);
        this.edges = new LinkedList<_BaseEdge>(edges);
        this.dirtyNodes = new HashSet<_ObjectNode>(dirtyNodes);
        this.dirtyEdges = new HashSet<_BaseEdge>(dirtyEdges);
        this.seq=seq;
        this.HLEventCount = HLEventCount;
        this.HLEventErrorCount = HLEventErrorCount;
        this.PBEventCount = PBEventCount;
        this.PBEventErrorCount = PBEventErrorCount;
        this.PBEventFilterCount = PBEventFilterCount;
        this.PBRecoveredEventErrorCount = PBRecoveredEventErrorCount;
    }
    /**
     * Resets only the six counters that serialize stores. The PBState counters rely on the field
     * default of 0.
     */
    private void initErrorCountingVars()
    {
        HLEventCount           = 0;
        HLEventErrorCount      = 0;
        PBEventCount           = 0;
        PBEventErrorCount      = 0;
        PBEventFilterCount     = 0;
        PBRecoveredEventErrorCount = 0;
    }
    /**
     * In real-time reporting mode, edges are not buffered here at all.
     */
    public void addEdge(_BaseEdge edge) 
    {
        if(RTHTTPClient.isRealTimeReportToBP)
            return;
        edges.add(edge);
    }
    public void addDirtyNode(_ObjectNode node) 
    {
        if(RTHTTPClient.isRealTimeReportToBP)
            return;
        
        // Only a node that is already persisted may be marked dirty. checkProcessDetails checks
        // isPersisted before calling this method.
        Misc.ASSERT(node.isPersisted());	
        dirtyNodes.add(node);
    }
    public void addDirtyEdge(_BaseEdge edge)
    {
        if(RTHTTPClient.isRealTimeReportToBP)
            return;
        
        Misc.ASSERT(edge.isPersisted());
        dirtyEdges.add(edge);
    }
    /**
     * The channel must already be registered through registerState(CommIdent, ChannelState). The
     * state is fetched without a null check before addSocket is called.
     */
    public void addSocketIdent(CommIdent channel, SocketIdent socket)
    {         
        if(!channelTable.containsKey(channel))
            System.err.println("Can't find the channel state");     
        
        ChannelState chState = channelTable.get(channel);        
        chState.addSocket(socket);

    }
    /**
     * Returns true if the channel state was removed from the table. 
     * @param channel
     * @param sock
     * @return
     */
    public boolean removeSocketIdent(CommIdent channel, SocketIdent sock)
    {
        // Removes the socket from the channel state. The channel entry itself is dropped once the
        // state reports no references: for example, with two sockets, the first removal returns
        // false and the second returns true. An unknown channel returns false.
        boolean ret = false;
        if(!channelTable.containsKey(channel))
            return ret;

        ChannelState chState = channelTable.get(channel);                
        chState.removeSocket(sock);
       
        // The entry is removed only when hasNoRefs is true, so a channel that still has sockets
        // stays in the table.
        if(chState.hasNoRefs()) {
            channelTable.remove(channel);
            ret = true;
        }
        
        return ret;    
    }
    /**
     * Drops the channel entry no matter how many sockets it still holds.
     */
    public void removeChannelIdent(CommIdent channel)
    {
        channelTable.remove(channel);
    }
    public ChannelState getChannelState(CommIdent channel)
    {
        return channelTable.get(channel);
    }
    /**
     * Replaces any state already registered for this channel. This differs from the process and
     * object overloads, where the first registration wins.
     */
    public void registerState(CommIdent channel, ChannelState chState)
    {
        channelTable.put(channel, chState);
    }
    public ProcessState getProcessState(ProcessIdent procIdent)
    {
        return procTable.get(procIdent);
    }
    /**
     * A thread source is resolved to its owning process. Any other kind of source leaves srcProc
     * null, and the HashMap lookup then returns null.
     */
    public ProcessState getProcessState(EntityIdent evtSrc) 
    {
        ProcessIdent srcProc = null;
        if(evtSrc instanceof ProcessIdent) {
            srcProc = (ProcessIdent)evtSrc;
        } else if(evtSrc instanceof ThreadIdent) {
            ThreadIdent threadIdent = (ThreadIdent)evtSrc;
            srcProc = threadIdent.getProcIdent();
        }        
        // The result is null when the process is not live, even if it is held in the victim cache.
        return procTable.get(srcProc);
    }
    public ProcessIdent getProcessIdent(EntityIdent evtSrc) 
    {
        ProcessIdent srcProc = null;
        if(evtSrc instanceof ProcessIdent) {
            srcProc = (ProcessIdent)evtSrc;
        } else if(evtSrc instanceof ThreadIdent) {
            ThreadIdent threadIdent = (ThreadIdent)evtSrc;
            srcProc = threadIdent.getProcIdent();
        }        
        return srcProc;
    }
    /**
     * The first registration wins. If the ident already has a state, both the state and its pid
     * index entry are kept unchanged.
     */
    public void registerState(ProcessIdent proc, ProcessState pState)
    {
        // Checking for null rather than containsKey treats an entry whose state is null as
        // missing.
        if(procTable.get(proc) == null) {
            procTable.put(proc, pState);
            pidToProcessIdentTable.put(proc.getPid(), proc);
        }
    }
    public void registerState(ThreadIdent thread, ThreadState threadState)
    {
        threadTable.put(thread, threadState);
    }
    /**
     * The pid index entry is removed by pid, even if that pid now maps to a different ident.
     */
    public void removeProcess(ProcessIdent proc)
    {
    	procTable.remove(proc);
        pidToProcessIdentTable.remove(proc.getPid());
    }

    /**
     * The process is expected to be in procTable. Its state and pid mapping move into the victim
     * tables, and are restored later by recoverProcFromCache.
     */
    public void moveProcessToVC(ProcessIdent proc) {

        victimProcTable.put(proc, procTable.get(proc));
        procTable.remove(proc);

        // The ident is copied from the live pid index before that entry is removed, which is why
        // these two lines run in this order.
        pidToProcessIdentTableForVictimProcess.put(proc.getPid(), pidToProcessIdentTable.get(proc.getPid()));
        pidToProcessIdentTable.remove(proc.getPid());
    }

    /**
     * Reverses moveProcessToVC, moving the state and pid mapping back to the live tables. The
     * process is expected to be in the victim cache.
     */
    public void recoverProcFromCache(ProcessIdent proc) {
        procTable.put(proc, victimProcTable.get(proc));
        victimProcTable.remove(proc);

        // As in moveProcessToVC, the index entry is copied before it is removed from the source
        // table.
        pidToProcessIdentTable.put(proc.getPid(), pidToProcessIdentTableForVictimProcess.get(proc.getPid()));
        pidToProcessIdentTableForVictimProcess.remove(proc.getPid());
    }


    public void removeThread(ThreadIdent thread)
    {
        threadTable.remove(thread);        
    }
    /**
     * 
     * @param proc the process ident
     * @param desc the descriptior alias
     * @return 
     */
    public DescriptorState getDescriptorState(ProcessIdent proc, DescriptorAlias desc)
    {
        // Returns null when the process is not live. Otherwise the descriptor lookup is left to
        // ProcessState.
        ProcessState procState = procTable.get(proc);
        if(procState == null)
            return null;
        return procState.getDescriptorState(desc);
    }
     /**
     * @param proc
     * @return the node for the process
     */
    public ProcessNode getProcNode(ProcessIdent proc)
    {
    	ProcessState pState = procTable.get(proc);
        if(pState == null)
            return null;
    	return pState.getProcNode();
    }
    /**
     * 
     * @param thread
     * @return the node for the thread 
     */
    public ThreadNode getThreadNode(ThreadIdent thread)
    {
        ThreadState state = threadTable.get(thread);
        if(state == null)
            return null;
        
        return state.getThreadNode();
    }
    /**
     * Scans procTable linearly and returns the first ident with this pid, in hash order.
     * getProcessIdent(int) reads the pid index instead.
     */
    public ProcessIdent getProcByPid(long pid)
    {
        for(ProcessIdent proc : procTable.keySet())
            if(proc.getPid() == pid)
                return proc;
        return null;
    }
    /**
     * Scans every thread and returns the owning process of the first thread with this tid, or null
     * if none matches.
     */
    public ProcessIdent getProcByTid(int tid)
    {
    	for(ThreadIdent thread : threadTable.keySet())
            if(thread.getTid() == tid)
                return thread.getProcIdent();
        return null;
    }
    /**
     * @param obj the file ident
     * @return the object state
     */
    public ObjectState getObjectState(ObjectIdent obj)
    {        
        return objectTable.get(obj);
    }
    /**
     * Pipe removals are logged to stderr. Other objects are removed without a message.
     */
    public void removeObject(ObjectIdent obj)
    {        
        if (obj instanceof PipeIdent) {
            PipeIdent pipeIdent = (PipeIdent) obj;
            System.err.println("removing pipeIdent " + pipeIdent.getPort());
        }

            objectTable.remove(obj);
    }

    /**
     * Registers the object state which is the state of the file
     * when the corresponding event had effect
     * @param obj the file ident
     * @param objState the object state
     */
    public void registerState(ObjectIdent obj, ObjectState objState)
    {
        // The first registration wins. If a state already exists for this ident, the new one is
        // ignored and the existing state stays in the table.
        ObjectState oldObjState = objectTable.get(obj);

        if (obj instanceof PipeIdent) {
            PipeIdent pipeIdent = (PipeIdent) obj;
            System.err.println("trying to register pipeIdent " + pipeIdent.getPort());
        }
         
        // For an existing entry, the only effect is the stderr message for pipes.
        if(oldObjState != null) {
            if (obj instanceof PipeIdent) {
                PipeIdent pipeIdent = (PipeIdent) obj;
                System.err.println("pipeIdent " + pipeIdent.getPort() + " already existed");
            }
        } else {
            objectTable.put(obj, objState);
            if (obj instanceof PipeIdent) {
                PipeIdent pipeIdent = (PipeIdent) obj;
                System.err.println("registering pipeIdent " + pipeIdent.getPort());
            }
        }
    }
    /**
     * 
     * @param obj the file ident
     * @return the node for the file
     */
    public _ObjectNode getObjectNode(ObjectIdent obj)
    {
    	// Returns null both for an unknown object and for a state that has no node.
    	ObjectState objState = objectTable.get(obj);
    	return objState == null ? null : objState.getObjectNode();
    }
    
    /**
     * Finds the process in three steps: the live table, then the victim cache (moving a hit back
     * into the live tables), and otherwise a new ProcessNode and ProcessState. The three ownership
     * arguments are used only for a new node. The thread is registered only when
     * procState.addThread reports it as new.
     */
    public ProcessState lookup_proc_and_create_if_missing(ProcessIdent proc, ThreadIdent srcThread, Ownership accessOwner, Ownership realOwner, Ownership effectiveOwner) 
    {
        // Need to look up the victim processes cache.

        ProcessState procState = procTable.get(proc);
        if (procState == null) {

                // A process found in the victim cache is moved back into procTable before being
                // reused, so that later lookups find it live.
                procState = victimProcTable.get(proc);
                if (procState != null){
                    recoverProcFromCache(proc);
                    Log.Fine("Process %s found in the victim cache and was recovered", proc);
                }
            }

        // A newly created node receives this host as its owner, together with the three ownerships
        // passed in.
        ProcessNode procNode;
        // check if the process in the table, if not insert it
        if(procState == null)
        {
            System.err.println("Never seen pid " + proc.getPid() + ", inserting it.");
            procNode = new ProcessNode(proc, accessOwner, realOwner, effectiveOwner, null, null, this);
            procState = new ProcessState(proc, procNode);
            registerState(proc, procState);
        }
        else{ // reuse the existing process node
            procNode = procState.getProcNode();
        }

        // check if the thread is in the table, if not insert it
        if(srcThread != null && procState.addThread(srcThread)) {                
            // A new thread gets its ThreadNode under the process's node and is added to
            // threadTable, so that getThreadNode and getProcByTid can find it.
            System.err.println("Never seen thread id " + srcThread.getTid() + ", inserting it." + " its pid: " + srcThread.getProcIdent().getPid());
            ThreadNode threadNode = new ThreadNode(srcThread, procNode);
            ThreadState threadState = new ThreadState(srcThread, threadNode);
            registerState(srcThread, threadState);
        }

        return procState;
    }
    
    /**
     * Builds a file ident from the device string and inode. When parseLinuxDev cannot resolve the
     * volume, the ident's context is null, as lookup_objs_and_create_if_missing checks.
     */
    public FileIdent translateFileIdent(String dev, long inode, HostIdent host) {
        VolumeIdent vid = VolumeIdent.parseLinuxDev(dev, host);        
        FileIdent fileIdent = new FileIdent(vid, inode);            
        return fileIdent;
    }

    /**
     * Wraps the owner uid and group gid as Linux account idents on this host.
     */
    public Ownership translateOwnership(int ouid, int ogid) {
        AccountIdent ownerIdent = new AccountIdentLinux(host, ouid);
        AccountIdent groupIdent = new AccountIdentLinux(host, ogid);
        Ownership ownership = new Ownership(ownerIdent, groupIdent);
        return ownership;
    }
    
    /**
     * Splits the permission mode into octal digits. For example, mode 0754 (decimal 492) gives
     * owner 492/64 % 8 = 7, group 492/8 % 8 = 5, and everyone 492 % 8 = 4. Bits above the lowest
     * nine are not used for the entries, but the whole mode is passed to AccessControlListLinux.
     */
    public AccessControlList translateACL(Ownership ownership, int mode) {
        AccessControlList acl = new AccessControlListLinux(mode);
        
        // Generate ACE for everyone
        int everyoneBits = mode % 8;
        
        // Generate ACE for group
        int groupBits =(mode / 8) % 8;
        
        // Generate ACE for user
        int ownerBits =(mode / 64) % 8;
                
        // Entries are appended in the order owner, group, everyone.
        List<AccessControlEntry> ownerEntries = AccessControlEntry.generateAccessControlEntrys(ownership.user, ownerBits);
        List<AccessControlEntry> groupEntries = AccessControlEntry.generateAccessControlEntrys(ownership.group, groupBits);
        List<AccessControlEntry> everyoneEntries = AccessControlEntry.generateAccessControlEntrys(AccountIdentLinux.everyoneIdent, everyoneBits);

        acl.append(ownerEntries);
        acl.append(groupEntries);
        acl.append(everyoneEntries);
        
        return acl;
    }
    /**
     * Returns null when the event carries no files. Otherwise it returns only the object states
     * created by this call; files that are already known are not in the list.
     */
    public List<ObjectState> lookup_objs_and_create_if_missing(Message.PBProcessEvent pEvent) 
    {
        if(pEvent.hasFiles()) 
        {
            List<ObjectState> fileNodeList = new LinkedList<ObjectState>();
            List<com.lorriren.asi.rawdb.protobuf.Message.PBFile> fileList =  pEvent.getFiles().getFilesList();
            for(Iterator<com.lorriren.asi.rawdb.protobuf.Message.PBFile> it = fileList.iterator(); it.hasNext();) 
            {
                com.lorriren.asi.rawdb.protobuf.Message.PBFile file = it.next();
                // Files are identified by device and inode, so the same inode reported under
                // different paths resolves to one object state.
                FileIdent fileIdent = translateFileIdent(file.getDev(), file.getInode(), host);
                
                // skip files whose volume could not be resolved
                if(fileIdent.getContext() == null) { 
                    // An unresolved volume counts as a PB event error, and the file is skipped.
                    incPBEventErrorCount();
                    continue;
                }
                
                ObjectState objectState = lookup_obj_state(fileIdent);
                if (objectState == null) 
                {
                    String path = null;
                    if (file.hasPath()) {
                        path = file.getPath();
                    }

                    int mode = file.getMode();

                    // Ownership and ACL are built only for a new object, from the uid, gid and
                    // mode in the event.
                    Ownership ownership = translateOwnership(file.getOuid(), file.getOgid());
                    AccessControlList acl = translateACL(ownership, mode);
                    FilePathName alias = null;
                    if(path != null) {
                        alias = new FilePathName(fileIdent, path);
                    }
                    FileNode fileNode = new FileNode(fileIdent, acl, ownership, alias, this);
                    objectState = new ObjectState(fileIdent, fileNode);
                    // The state is put into the map directly instead of through registerState.
                    // This cannot replace an existing state, because lookup_obj_state has just
                    // returned null.
                    objectTable.put(fileIdent, objectState);

                    fileNodeList.add(objectState);
                }
            }
            return fileNodeList;
        }
        
        return null;
    } 
    public ObjectState lookup_obj_state(FileIdent fileIdent) 
    {
        return objectTable.get(fileIdent);
    }
    /**
     * Matches threads by tid alone and ignores the process in the given ident. It returns the live
     * state of the first matching thread's process, which is null if that process is no longer in
     * procTable.
     */
    public ProcessState lookup_processState(ThreadIdent srcThread)
    {
        for(ThreadIdent thread : threadTable.keySet())
        {
            if(thread.getTid() == srcThread.getTid())
            {
                ProcessIdent procIdent = thread.getProcIdent();
                return getProcessState(procIdent);
            }
        }
        return null;
    }
    /**
     * For example, if the two lowest bits equal LINUX_O_RDWR, the set holds both read and write. A
     * value that matches none of the three constants gives an empty set.
     */
    public AccessRightSet translateAccessRightSet(int flags)
    {
        // the access mode is held in the two lowest flag bits
        AccessRightSet arSet = new AccessRightSet();
        if((flags & 3) == AccessRight.LINUX_O_RDONLY)
        {
            arSet.add(AccessRight.LINUX_READ);
        }
        else if((flags & 3) == AccessRight.LINUX_O_WRONLY)
        {
            arSet.add(AccessRight.LINUX_WRITE);
        }
        else if((flags & 3) == AccessRight.LINUX_O_RDWR)
        {
            arSet.add(AccessRight.LINUX_READ);
            arSet.add(AccessRight.LINUX_WRITE);
        }
        return arSet;
    }
    /**
     * Returns true, meaning the descriptor survives exec, only when the close-on-exec bit is
     * clear.
     */
    public boolean translateInheritable(int flags)
    {
        return (flags & DescriptorPropertyOps.LINUX_O_CLOEXEC) == 0;
    }

    /**
     * The field order here is the contract with deserializeOne. The PBState counters,
     * aliveProcIdent, the pid indexes and the periodic flag are not written, and the restore
     * constructor rebuilds the pid indexes.
     */
    private void serialize(ObjectOutputStream outStream) throws IOException {
        outStream.writeInt(osType.getType());
        outStream.writeObject(this.host);
        outStream.writeObject(procTable);
        outStream.writeObject(victimProcTable);
        outStream.writeObject(threadTable);
        outStream.writeObject(objectTable);
        outStream.writeObject(channelTable);        
        outStream.writeObject(edges);
        outStream.writeObject(dirtyNodes);
        outStream.writeObject(dirtyEdges);
        // seq is written before the counters, and deserializeOne reads it in the same position.
        outStream.writeLong(seq);
        
        outStream.writeInt(HLEventCount);
        outStream.writeInt(HLEventErrorCount);
        outStream.writeInt(PBEventCount);
        outStream.writeInt(PBEventErrorCount);
        outStream.writeInt(PBEventFilterCount);
        outStream.writeInt(PBRecoveredEventErrorCount);
    }
    /**
     * Prints something like "[d1, d2]". Nothing is printed for a process that is not live.
     */
    public  void printDescriptorSet(ProcessIdent proc)
    {
        if(!procTable.containsKey(proc))
            return;
        
        ProcessState pState = procTable.get(proc);
        
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Set<DescriptorAlias> descriptors = pState.getDescriptorSet();
        for(DescriptorAlias desc : descriptors)
        {
            sb.append(desc.toString());
            sb.append(", ");
        }
        
        // Removes the final ", " separator. This step is skipped when the set is empty, which
        // would leave only "[".
        if(!descriptors.isEmpty())
        {           
            int len = sb.length();
            sb.delete(len-2, len);            
        }
        sb.append("]");
        System.out.println(sb.toString());        
    }
    public  void printObjectTable()
    {
    	// Prints one row per process that references an object. An object that no process
    	// references prints no row.
    	String [] headers = { "Obj. Ident", "Process", "descriptors" };
        int [] cols={15,15,35};           
        StringPrint.printTableHeader(headers, cols, System.out);
        for (Map.Entry<ObjectIdent, ObjectState> entry : objectTable.entrySet()) 
        {
            ObjectIdent obj = entry.getKey();
            ObjectState objState = entry.getValue();

            String vals[] = new String[headers.length];

            vals[0] = obj.getClass().getSimpleName();
            vals[1] = "null";
            vals[2] = "null";
            // After the first row, the type column is blanked, so later rows for the same object
            // show only the pid and its descriptors.
            for(ProcessIdent proc : objState.getRefProcessSet())
            {
                vals[1] = String.valueOf(proc.getPid());
                StringBuilder sb = new StringBuilder();
                for(DescriptorAlias desc : objState.getDescriptors(proc))
                {
                    if(desc instanceof RegularDescriptor) 
                    { 
                        sb.append(((RegularDescriptor)desc).getDescNum());
                    } 
                    else
                    {
                        sb.append("[ ]");
                    }

                    sb.append(", ");
                }
                if(sb.length() != 0)
                {
                    sb.delete(sb.length()-2, sb.length());
                    vals[2] = sb.toString();
                }
                StringPrint.printEntry(vals, cols, System.out);
                // new line with process.
                vals[0] = " ";
            }

        }
        StringPrint.printTableFooter(cols, System.out);
    }
    
    /**
     * Print process table for debugging
     */
    public  void printProcessTable()
    {           
        // Prints one row per descriptor. A process with no descriptors prints no row.
        String [] headers = { "Proc Ident", "Exe.", "Desc", "Desc. State" };
        int [] cols={15,20,15,20};        
        
        StringPrint.printTableHeader(headers, cols, System.out);
        
        for(ProcessIdent proc:procTable.keySet())
        {
       
            ProcessState pState = procTable.get(proc);
            ProcessNode pNode = pState.getProcNode();
            
            String[] vals = new String[headers.length];            
            vals[0] = String.valueOf(proc.getPid());
            if(pNode == null)
            {
                vals[1] = "null";
            }
            else
            {
                vals[1] = pNode.getExeName() == null ? "No exe" : pNode.getExeName().toString();
            }
            Set<DescriptorAlias> descSet =  pState.getDescriptorSet();
            for(DescriptorAlias desc : descSet)
            {
                DescriptorState descState = pState.getDescriptorState(desc);
                             
                if(desc instanceof RegularDescriptor) 
                { 
                    vals[2] = String.valueOf(((RegularDescriptor)desc).getDescNum());
                } 
                else
                {
                    vals[2] = "unknown";
                }
                
                if(descState == null)
                {
                    vals[3] = "null";
                }
                else
                {
                    vals[3] = "exists";
                }
                StringPrint.printEntry(vals, cols, System.out);
                
                // After an entry's first descriptor row, the pid and exe columns are blanked, so
                // that later rows for the same process show only descriptor details.
                vals[0] = " ";
                vals[1] = " ";
            }            
        }
        StringPrint.printTableFooter(cols, System.out);
    }
    /**
     * For each host, counts its objects by simple class name and prints these counts next to the
     * table sizes.
     */
    public static void printStatistics() 
    {
        for(HostState hostState : hostTable.values())
        {
            HashMap<String, Integer> objCnt = new HashMap<String, Integer>();
            for (Map.Entry<ObjectIdent, ObjectState> entry : hostState.objectTable.entrySet()) 
            {
                ObjectIdent obj = entry.getKey();
                String objType = obj.getClass().getSimpleName();
                if(objCnt.containsKey(objType))
                    objCnt.put(objType, objCnt.get(objType) + 1);
                else
                    objCnt.put(objType, 1);
            }

            System.out.println("------ Host ID : " + hostState.getHostId().toString() +"-------");
            System.out.println("\t# Processes = " + hostState.procTable.size());
            System.out.println("\t# Threads = " + hostState.threadTable.size());
            System.out.println("\t# Objects = " + hostState.objectTable.size());                            
            for(String type : objCnt.keySet())
            {
                System.out.println("\t\t" + type +" : " + objCnt.get(type));
            }
            System.out.println("\t# Channels = " + hostState.channelTable.size());
            System.out.println();
        }
    }
    /**
     * Looks for inet channels among the object table's keys, not in channelTable.
     */
    public void printAllInetChannels()
    {
        System.err.println("printAllInetChannels " + host);
        for (Map.Entry<ObjectIdent, ObjectState> entry : objectTable.entrySet()) 
        {
            ObjectIdent obj = entry.getKey();            
            if(obj instanceof INetEstablishedChannel){
                System.err.println(obj);
            }
        }      
    }
    /**
     * For each non-file object, reports every process that the object says references it but that
     * is missing from procTable.
     */
    public static void validate()
    {
        for(HostState hostState : hostTable.values())
        {            
            for (Map.Entry<ObjectIdent, ObjectState> entry : hostState.objectTable.entrySet()) 
            {
                ObjectIdent obj = entry.getKey();
                // File idents are skipped, so only the other objects are checked against the
                // process table.
                if(obj instanceof FileIdent)
                    continue;
                
                ObjectState objState = entry.getValue();
                Set<ProcessIdent> refProcs = objState.getRefProcessSet();
                for(ProcessIdent proc : refProcs)
                {
                    if(!hostState.procTable.containsKey(proc))
                    {
                        System.out.print("The object table says " + obj.toString());
                        System.out.print(" is referred by " + proc.toString());
                        System.out.println(", but it doesn't exists in the process table");                        
                    }
                }                
            }
        } 
    }
    /**
     * Only process and thread sources have nodes here. Any other kind of source throws.
     */
    public _ObjectNode getProcOrThreadNode(EntityIdent src)
    {
        if(src instanceof ProcessIdent)
        {
            return getProcNode((ProcessIdent)src);
        }
        if(src instanceof ThreadIdent)
        {
            return getThreadNode((ThreadIdent)src);
        }
        
        throw new UnsupportedOperationException("should not come here at all.");
    }
    public static void printAllObject() 
    {
        for(HostState state : hostTable.values())
            state.printObject();        
    }
    /**
     * Besides printing, this has a side effect: in real-time reporting mode it empties the shared
     * inChannels and outChannels after printing their sizes.
     */
    public static void printAllStateTableSize()
    {
        System.err.println("------ Statistics -------");
        System.err.println("inChannels size: " + inChannels.size());
        System.err.println("outChannels size: " + outChannels.size());
        if( RTHTTPClient.isRealTimeReportToBP )
            { inChannels.clear(); outChannels.clear(); }
        for(HostState state : hostTable.values())
        {            
            System.err.println("------ Host ID : " + state.getHostId().toString() +"-------");
                      
            System.err.println("channelTable size: " + state.channelTable.size());
            // The per-type breakdown of channels is printed only when there are more than 10
            // channels. It goes to stdout, while the other lines go to stderr.
            if(state.channelTable.size() > 10)
            {
                HashMap<String, Integer> objCnt = new HashMap<String, Integer>();

                for (Map.Entry<CommIdent, ChannelState> entry : state.channelTable.entrySet())
                {
                    ObjectIdent obj = entry.getKey();
                    String objType = obj.getClass().getSimpleName();
                    if(objCnt.containsKey(objType))
                        objCnt.put(objType, objCnt.get(objType) + 1);
                    else
                        objCnt.put(objType, 1);
                }
                            
                for(String type : objCnt.keySet())
                {
                    System.out.println("\t\t" + type +" : " + objCnt.get(type));
                }
            }
            

            System.err.println("dirtyNodes size: " + state.dirtyNodes.size());
            
            System.err.println("dirtyEdges size: " + state.dirtyEdges.size());
            
            System.err.println("edges size: " + state.edges.size());
            
            System.err.println("objectTable size: " + state.objectTable.size());
            // The per-type breakdown of objects is printed whenever there is more than one object.
            if(state.objectTable.size() > 1)
            {
                HashMap<String, Integer> objCnt = new HashMap<String, Integer>();

                for (Map.Entry<ObjectIdent, ObjectState> entry : state.objectTable.entrySet())
                {
                    ObjectIdent obj = entry.getKey();
                    String objType = obj.getClass().getSimpleName();
                    if(objCnt.containsKey(objType))
                        objCnt.put(objType, objCnt.get(objType) + 1);
                    else
                        objCnt.put(objType, 1);
                }

                for(String type : objCnt.keySet())
                {
                    System.out.println("\t\t" + type +" : " + objCnt.get(type));
                }
            }

            System.err.println("pidToProcessIdentTable size: " + state.pidToProcessIdentTable.size());
            
            System.err.println("procTable size: " + state.procTable.size());
            
            System.err.println("threadTable size: " + state.threadTable.size());
            
        }
    }
    /**
     * Counts every object by type, and separately counts the objects whose reference count is
     * above zero.
     */
    public  void printObject() 
    {
        ObjectCounter<String> refCnt = new ObjectCounter<String>();
        ObjectCounter<String> typeCnt = new ObjectCounter<String>();

        for (Map.Entry<ObjectIdent, ObjectState> entry : objectTable.entrySet())
        {
            ObjectIdent obj = entry.getKey();
            ObjectState objState = entry.getValue();

            String objType = obj.getClass().getSimpleName();            
            typeCnt.add(objType);
            if(objState.getReferenceCount() > 0)
                refCnt.add(objType);
        }
        
        System.out.println("------- types -----------");
        typeCnt.printCounter();        
        System.out.println("------- ref.<> 0 --------");
        refCnt.printCounter();
        
    }
    /**
     * For each host, counts the live processes by executable name.
     */
    public static void printProcessExeNames()
    {
        for(HostState state : hostTable.values())
        {
            ObjectCounter<AddressAlias> exeNameCnt = new ObjectCounter<AddressAlias>();
            for(ProcessIdent proc:state.procTable.keySet())
            {
                    ProcessState pState = state.procTable.get(proc);                    
                    exeNameCnt.add(pState.getExeName());                    
            }
            exeNameCnt.printCounter();
        }
    }



    public ThreadState getThreadState(ThreadIdent srcThread) {
        return threadTable.get(srcThread);
    }


    /**
     * The int pid is widened to long to match the index key. This is a hash lookup, unlike the
     * scan in getProcByPid.
     */
    public ProcessIdent getProcessIdent(int pid) {

        return pidToProcessIdentTable.get((long) pid);

    }

    /**
     * Each overload passes its event to modelChain.buildAllEdges together with this host. Java
     * picks the buildAllEdges signature from the declared parameter type.
     */
    public  List<InheritanceEdge> processModelEdge(final ProcessCreate highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }

    public  List<InheritanceEdge> processModelEdge(final ProcessStart highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }

    public  List<InheritanceEdge> processModelEdge(final ProcessExtend highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }

    public  List<InheritanceEdge> processModelEdge(final ProcessOwnership highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }

    public  List<InheritanceEdge> processModelEdge(final ProcessAccessControl highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }

    public  List<InheritanceEdge> processModelEdge(final FileOwnership highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }

    public  List<InheritanceEdge> processModelEdge(final FileAccessControl highLevelEvent,TimedSeqIdent timestamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timestamp,tid);
    }


    public  List<InheritanceEdge> processModelEdge(final UDChannelExtend highLevelEvent,TimedSeqIdent timeStamp,long tid)
    {
        return this.modelChain.buildAllEdges(highLevelEvent,this,timeStamp,tid);
    }


    /**
     * The object must be in objectTable, because the state is used without a null check.
     */
    public Map<ProcessIdent, Set<DescriptorAlias>> getProcessIdents(ObjectIdent objIdent) {
        ObjectState objectState = objectTable.get(objIdent);
        return objectState.getReferenceTable();
    }

    /**
     * A single reporter is shared by every host.
     */
    static RealTimeReporter reporter = new BluePrintReporter();
    /**
     * Passes the channel-create event to the shared reporter together with this host.
     */
    public void reportBPEvent(final InetChannelCreate inetChannelCreate, long timestamp, long tid)
    {
        reporter.report(inetChannelCreate, this, timestamp, tid);
    }
    // ===========================================================================
    // OS report handling
    public void UpdateOSVersion(long timestamp, OSVersion iState)
    {
        // At FINE level, the full report is logged. Otherwise only a short info line is logged.
        // The latest report then replaces the stored one.
        if(Log.isLoggable(Level.FINE)) Log.Fine("OSVersion - '%s'", iState);
        else Log.Info("Handling OS version report...");

        osversion= iState;
    }
    public void UpdateSysConfig(long timestamp, SysConfig iState)
    {
        if(Log.isLoggable(Level.FINE)) Log.Fine("SysConfig - '%s'", iState);
        else Log.Info("Handling SysConfig report...");

        sysconfig= iState;
    }
    public void UpdateNetConfig(long timestamp, NetConfig iState)
    {
        if(Log.isLoggable(Level.FINE)) Log.Fine("NetConfig - '%s'", iState);
        else Log.Info("Handling NetConfig report...");

        netconfig= iState;
    }
    /**
     * Logs the snapshot. Nothing from it is stored on the host.
     */
    public void UpdateAccountSnap(long timestamp, AccountSnap iState)
    {
        if(Log.isLoggable(Level.FINE)) Log.Fine("AccountSnap - '%s'", iState);
        else Log.Info("Handling Account snapshot...");
    }

    /**
     * Like UpdateAccountSnap, this only logs.
     */
    public void UpdateLogonSnap(long timestamp, LogonSnap iState)
    {
        if(Log.isLoggable(Level.FINE)) Log.Fine("LogonSnap - '%s'", iState);
        else Log.Info("Handling Logon snapshot...");
    }

    /**
     * Compares one snapshot process with its graph node, updating ownership, executable and
     * libraries on the node itself. It returns ThreadCreate and ThreadEnd events for thread
     * differences, which are left to the caller. The process must already be in procTable, as
     * UpdateProcSnap checks before calling.
     */
    public List<HighLevelEvent> checkProcessDetails(long timestamp, ProcDesc proc, ProcSnap iState)
    {
        List<HighLevelEvent> patchEvents= new ArrayList<HighLevelEvent>();

        // The state is used without a null check, which relies on the caller's containsKey test.
        ProcessState procState= procTable.get(proc._ident);
        ProcessNode  procNode= procState.getProcNode();

        boolean Modified= false;

        // check owner(s)
        AccountIdent accUsrSnap= proc._nameIdentsMap.get(NameIdent.AccessUser);
        AccountIdent accGrpSnap= proc._nameIdentsMap.get(NameIdent.AccessGroup);
        AccountIdent actUsrSnap= proc._nameIdentsMap.get(NameIdent.ActionUser);
        AccountIdent actGrpSnap= proc._nameIdentsMap.get(NameIdent.ActionGroup);
        AccountIdent accUsr= procNode.getAccessOwner().user;
        AccountIdent accGrp= procNode.getAccessOwner().group;
        AccountIdent actUsr= procNode.getRealOwner().user;
        AccountIdent actGrp= procNode.getRealOwner().group;

        // A role missing from the snapshot falls back to the node's current value, so that role
        // never counts as changed.
        if(accUsrSnap == null) accUsrSnap= accUsr;
        if(accGrpSnap == null) accGrpSnap= accGrp;
        if(actUsrSnap == null) actUsrSnap= actUsr;
        if(actGrpSnap == null) actGrpSnap= actGrp;

        // Two unknown accounts count as equal even if equals would say otherwise.
        boolean accUsrEql= accUsrSnap.isUnknown() && accUsr.isUnknown()?true:accUsr.equals(accUsrSnap);
        boolean accGrpEql= accGrpSnap.isUnknown() && accGrp.isUnknown()?true:accGrp.equals(accGrpSnap);
        boolean effUsrEql= actUsrSnap.isUnknown() && actUsr.isUnknown()?true:actUsr.equals(actUsrSnap);
        boolean effGrpEql= actGrpSnap.isUnknown() && actGrp.isUnknown()?true:actGrp.equals(actGrpSnap);
        boolean realUsrEql= actUsrSnap.isUnknown() && actUsr.isUnknown()?true:actUsr.equals(actUsrSnap);
        boolean realGrpEql= actGrpSnap.isUnknown() && actGrp.isUnknown()?true:actGrp.equals(actGrpSnap);

        if(!accUsrEql || !accGrpEql || !effUsrEql || !effGrpEql || !realUsrEql || !realGrpEql)
        {
            Log.Fine("Updating ownership of process %s", proc._ident);
            // The snapshot's action user and group are used for both the real and the effective
            // owner.
            procNode.setOwners(new Ownership(accUsrSnap, accGrpSnap), new Ownership(actUsrSnap, actGrpSnap), new Ownership(actUsrSnap, actGrpSnap));

            Modified= true;
        }

        // check command line
        List<String> cmdTokensSnap = proc._nameStringsMap.get(NameIdent.Commandline);
        // Picks the executable name from the snapshot in order of preference: the first library
        // reference, then the first command-line token, then a fixed placeholder.
        AddressAlias exeName;
        // The first library reference is the one taken as the executable.
        if(proc._libRefs.size() > 0) {
            LibraryDesc libDescSnap= iState._libraries.get(proc._libRefs.get(0).intValue());
            exeName= libDescSnap._addrRef;
        }
        else if(null != cmdTokensSnap) {
            // Without libraries, the first command-line token is used as the path, placed on an
            // unknown volume with inode -1.
            exeName = new FilePathName(new FileIdent(VolumeIdent.UNKNOWN(host), -1), cmdTokensSnap.get(0));
        } else {
            // With neither libraries nor a command line, the name is the fixed "Unknown exe file"
            // path.
            exeName = new FilePathName(new FileIdent(VolumeIdent.UNKNOWN(host), -1), "Unknown exe file");
        }

        // The exec context, meaning the name and the command-line tokens, is replaced only when
        // the name differs or none is set. A changed command line alone does not trigger an
        // update.
        if(procNode.getExeName() == null || !procNode.getExeName().equals(exeName)) {
            Log.Fine("Updating commandline of process %s: {%s} %s", proc._ident, exeName, cmdTokensSnap);
            procNode.setExecContext(exeName, cmdTokensSnap);
            Modified= true;
        }

        // check libraries
        Set<AddressAlias> libSetSnap= new HashSet<AddressAlias>();
        // Loads any snapshot library that the node has no signature for. libSetSnap collects every
        // snapshot library for the removal pass below.
        for(Integer index : proc._libRefs)
        {
            LibraryDesc libDescSnap= iState._libraries.get(index);
            libSetSnap.add(libDescSnap._addrRef);

            if(null == procNode.getLibrarySignature(libDescSnap._addrRef)) {
                procNode.loadLibrary(libDescSnap._addrRef, libDescSnap._signature);

                Modified= true;
            }
        }

        // The node's library keys are copied first, so that unloading libraries cannot change the
        // set being iterated.
        Set<AddressAlias> libSet= new HashSet<AddressAlias>();
        if(null!= procNode.getLibraries().List)
        {
            libSet.addAll(procNode.getLibraries().List.keySet());
            for(AddressAlias libAlias : libSet)
            {
                // A library that the snapshot no longer lists is unloaded repeatedly until
                // unloadLibrary returns 0 or less.
                if(!libSetSnap.contains(libAlias)) {
                    while(procNode.unloadLibrary(libAlias) > 0);

                    Modified= true;
                }
            }
        }

        // check threads
        for(ThreadIdent threadSnap : proc._threads)
        {
            // A snapshot thread that the state does not know yields a ThreadCreate. The thread is
            // not added here.
            if(!procState.getThreads().contains(threadSnap)){
                patchEvents.add(new ThreadCreate(proc._ident, null, threadSnap, null, "state_thread_create", 0, timestamp));
                _threadCreateCnt++;
            }
        }
        for(ThreadIdent threadGraphGen : procState.getThreads())
        {
            // A known thread that is missing from the snapshot yields a ThreadEnd.
            if(!proc._threads.contains(threadGraphGen)){
                patchEvents.add(new ThreadEnd(proc._ident, null, threadGraphGen, "state_thread_kill", 0, timestamp));
                _threadEndCnt++;
            }
        }
        // Only a persisted node is marked dirty, because addDirtyNode requires isPersisted.
        if(Modified && procNode.isPersisted()) addDirtyNode(procNode);
        
        return patchEvents;
    }


    /**
     * Reconciles procTable with a full process snapshot and returns the patch events, without
     * applying them itself. For example, with the table {A, B} and a snapshot holding B and C (C
     * has libraries and parent B), this gives B's detail patches, then ProcessCreate from B to C,
     * ProcessStart for C, ProcessExtend for each of C's libraries, ThreadCreate for each of C's
     * threads, and finally ProcessEnd for A.
     */
    public List<HighLevelEvent> UpdateProcSnap(long timestamp, ProcSnap iState)
    {
        if(Log.isLoggable(Level.FINE)) Log.Fine("ProcSnap - '%s'", iState);
        else Log.Info("Handling process snapshot...");

        List<HighLevelEvent> patchEvents= new ArrayList<HighLevelEvent>();

        // Every snapshot process is recorded as existing before the library filter, so a skipped
        // process is still not ended below.
        Set<ProcessIdent> existingProc= new HashSet<ProcessIdent>();
        // Snapshot processes are handled in the snapshot's order, so the events for one process
        // stay next to each other in the result.
        for(ProcDesc proc : iState._processes)
        {
            existingProc.add(proc._ident);
            
            // skip processes without libraries unless their id number is 0
            if(proc._libRefs.isEmpty() && 0 != proc._ident.getIdNumber())
                continue;
            
            // A known process is patched in place through checkProcessDetails. An unknown one gets
            // the full set of start events.
            if(procTable.containsKey(proc._ident))
            {
                patchEvents.addAll(checkProcessDetails(timestamp, proc, iState));
            }
            else
            {
                // A ProcessCreate is emitted only when the snapshot names a parent. Without one,
                // the process appears through ProcessStart alone.
                if(proc._parent!= null)
                {
                    Log.Fine("Process %s had started by %s!", proc._ident, proc._parent);
                    patchEvents.add(new ProcessCreate(proc._parent, null, proc._ident,
                            null, null, "state_process_create", 0, timestamp));
                    _processCreateCnt++;
                }
                else
                {
                    Log.Fine("Process %s had started!", proc._ident);
                }

                // The process ident is passed as both source and target, together with the
                // snapshot's name idents and strings.
                patchEvents.add(new ProcessStart(proc._ident, null, proc._ident,
                        null, null, null, proc._nameIdentsMap, proc._nameStringsMap, "state_process_start", 0, timestamp));
                _processStartCnt++;

                for(Integer index : proc._libRefs)
                {
                    LibraryDesc lib= iState._libraries.get(index);
                    // Libraries whose data reference equals LibraryDesc.NullDataRef produce no
                    // ProcessExtend.
                    if(!lib._dataRef.equals(LibraryDesc.NullDataRef)){
                        patchEvents.add(new ProcessExtend(proc._ident, null, proc._ident,
                                lib._dataRef, lib._addrRef, lib._signature, false, "state_library_load", 0, timestamp));
                        _processExtendCnt++;
                    }
                }

                // These thread-create events carry no label, unlike the "state_thread_create"
                // events from checkProcessDetails.
                for(ThreadIdent thread : proc._threads){
                    patchEvents.add(new ThreadCreate(proc._ident, null, thread, 
                            null, null, 0, timestamp));
                    _threadCreateCnt++;
                }
            }
        }

        // A process in procTable that is absent from the snapshot gets an end event. The table
        // itself is not changed here.
        for(ProcessIdent procGraphGen :procTable.keySet())
        {
            if(!existingProc.contains(procGraphGen)){
                Log.Fine("Process %s had terminated because not exists in snapshot!", procGraphGen);
                ProcessEnd sePEnd = new ProcessEnd(procGraphGen, null, procGraphGen,
                                                   "state_process_end", 0, 0, timestamp);
                // Marked as generated by state complement, so that handlers can tell these ends
                // apart from reported ones.
                sePEnd.isGeneratedByStateComplement = true;
                patchEvents.add(sePEnd);
                _processEndCnt++;
            }
        }
        
        // The order is: detail patches and start events in snapshot order, then the end events for
        // missing processes.
        return patchEvents;
    }
}
