/*
 * For each kind of high level event, looks up the affected processes in HostState and turns every
 * descriptor they hold into one or two inheritance edges. Each edge is stamped with the event
 * time, the host sequence number and tid. Process events scan the descriptors of one process. File
 * and channel events first use HostState's reverse reference table to find every process holding a
 * descriptor to the file, or to one of the channel's sockets. Each result is a fresh LinkedList,
 * which OSModel.buildAllEdges later extends with the edges of the following models, so it must
 * stay mutable.
 */
package com.lorriren.asi.event.model;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.communication.channel.host.UDChannelExtend;
import com.lorriren.asi.def.event.entity.process.ProcessAccessControl;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessExtend;
import com.lorriren.asi.def.event.entity.process.ProcessOwnership;
import com.lorriren.asi.def.event.entity.process.ProcessStart;
import com.lorriren.asi.def.event.storage.FileAccessControl;
import com.lorriren.asi.def.event.storage.FileOwnership;
import com.lorriren.asi.def.graph.edge.inheritance.InheritanceEdge;
import com.lorriren.asi.def.graph.edge.inheritance.ProcessCreateInheritEdge;
import com.lorriren.asi.def.graph.edge.inheritance.version.FileVersionInheritEdge;
import com.lorriren.asi.def.graph.edge.inheritance.version.ProcessVersionInheritEdge;
import com.lorriren.asi.def.graph.edge.inheritance.version.UDChannelVersionInheritEdge;
import com.lorriren.asi.def.graph.node._ObjectNode;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.SocketIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.UDEstablishedChannel;
import com.lorriren.asi.event.state.ChannelState;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Builds inheritance edges between processes and the objects referenced by their descriptors;
// readable descriptors give object -> process edges, writable ones process -> object edges
public class FDInheritanceModel extends OSModel {

    /**
     * Holds no state of its own; the inherited nextModel stays null until setNextModel is called.
     */
    public FDInheritanceModel() {
        super();
    }

    /**
     * Edges for a newly created process come from the descriptors the child already holds, so
     * hostState must already contain the child's state with its descriptors; a missing child state
     * fails at getProcNode. Unlike the version edges below, each edge also records the descriptor
     * alias it came from. Example: a child with descriptors 0 (read), 1 (write) and 2 (read and
     * write) yields four edges: from 0 and 2 into the child, and from the child into 1 and 2.
     */
    @Override
    public List<InheritanceEdge> buildEdge(ProcessCreate procCreate, HostState hostState, TimedSeqIdent timestamp, long tid) {
        List<InheritanceEdge> edgeList = new LinkedList<>();

        ProcessIdent childProc = procCreate.getChildProcIdent();
        ProcessState procState = hostState.getProcessState(childProc);
        ProcessNode procNode = procState.getProcNode();

        //get all descriptors held by the process
        Set<Map.Entry<DescriptorAlias, DescriptorState>> descriptorEntries = procState.getDescriptorEntries();

        // The raw entry type is why the key and value are cast back to their declared types below.
        for(Map.Entry entry : descriptorEntries) {
            DescriptorAlias desc = (DescriptorAlias) entry.getKey();
            DescriptorState descriptorState = (DescriptorState) entry.getValue();
            ObjectIdent objectIdent = descriptorState.getReferencedObject();
            // Resolves the node through the identity itself, whereas the file and channel paths
            // ask hostState.getObjectNode instead.
            _ObjectNode objectNode = objectIdent.getNode(hostState);

            // Read and write are tested independently, so a read-write descriptor gives one edge
            // in each direction rather than a single edge.
            if(descriptorState.getAccessRightSet().isRead()){
                ProcessCreateInheritEdge edge = new ProcessCreateInheritEdge(objectNode, procNode, timestamp.getTimeStamp(), desc, hostState.getSeq(), tid);
                edgeList.add(edge);
            }

            if(descriptorState.getAccessRightSet().isWrite()){
                ProcessCreateInheritEdge edge = new ProcessCreateInheritEdge(procNode, objectNode, timestamp.getTimeStamp(), desc, hostState.getSeq(), tid);
                edgeList.add(edge);
            }
        }

        return edgeList;
    }

    /**
     * Start, extend, ownership and access-control events on a process all share one edge rule,
     * found in generateProcessVersionInheritedEdges.
     */
    @Override
    public List<InheritanceEdge> buildEdge(ProcessStart highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {
        return generateProcessVersionInheritedEdges(highLevelEvent, hostState, timestamp, tid);
    }

    @Override
    public List<InheritanceEdge> buildEdge(ProcessExtend highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {
        return generateProcessVersionInheritedEdges(highLevelEvent, hostState, timestamp, tid);
    }

    @Override
    public List<InheritanceEdge> buildEdge(ProcessOwnership highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {
        return generateProcessVersionInheritedEdges(highLevelEvent, hostState, timestamp, tid);
    }

    @Override
    public List<InheritanceEdge> buildEdge(ProcessAccessControl highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {
        return generateProcessVersionInheritedEdges(highLevelEvent, hostState, timestamp, tid);
    }

    /**
     * A file ownership change touches every process holding the file, so edges are built from the
     * file outward rather than from the event source.
     */
    @Override
    public List<InheritanceEdge> buildEdge(FileOwnership highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {

        FileIdent fileIdent = highLevelEvent.getFileIdent();
        return generateFileVersionInheritedEdges(fileIdent, hostState, timestamp, tid);
    }

    @Override
    public List<InheritanceEdge> buildEdge(FileAccessControl highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {

        // Reads the public field directly, whereas FileOwnership goes through getFileIdent.
        FileIdent fileIdent = highLevelEvent.fileIdent;
        return generateFileVersionInheritedEdges(fileIdent, hostState, timestamp, tid);
    }

    /**
     * Builds version edges between the event's source process and each object its descriptors
     * reference. It follows the same read/write rule as process creation but does not put the
     * descriptor alias on the edges. The event source must be a ProcessIdent, or the cast below
     * throws ClassCastException. A process with no descriptors yields an empty list.
     */
    private List<InheritanceEdge> generateProcessVersionInheritedEdges(HighLevelEvent highLevelEvent,
                                                                       HostState hostState, TimedSeqIdent timestamp, long tid) {
        List<InheritanceEdge> edgeList = new LinkedList<>();

        //find out the associated process and its current node
        ProcessIdent proc = (ProcessIdent)highLevelEvent.getEventSource();
        ProcessState procState = hostState.getProcessState(proc);
        ProcessNode currProcNode = procState.getProcNode();

        //get all descriptors held by the process
        Set<Map.Entry<DescriptorAlias, DescriptorState>> descriptorEntries = procState.getDescriptorEntries();
        for(Map.Entry entry : descriptorEntries) {
            DescriptorState descriptorState = (DescriptorState) entry.getValue();
            ObjectIdent objectIdent = descriptorState.getReferencedObject();
            _ObjectNode objectNode = objectIdent.getNode(hostState);

            if(descriptorState.getAccessRightSet().isRead()){
                ProcessVersionInheritEdge edge = new ProcessVersionInheritEdge(objectNode, currProcNode, timestamp.getTimeStamp(), hostState.getSeq(), tid);
                edgeList.add(edge);
            }

            if(descriptorState.getAccessRightSet().isWrite()){
                ProcessVersionInheritEdge edge = new ProcessVersionInheritEdge(currProcNode, objectNode, timestamp.getTimeStamp(), hostState.getSeq(), tid);
                edgeList.add(edge);
            }
        }

        return edgeList;
    }

    /**
     * Works from the file outward: getProcessIdents gives, for each process, the set of descriptor
     * aliases that reach fileIdent. Each alias is then looked up in that process's own descriptor
     * table to learn its access rights. Example: process P holds alias 3 (read), and process Q
     * holds aliases 4 (write) and 5 (read and write). The result is one edge into P, one edge out
     * of Q for alias 4 and two edges for alias 5, four in all.
     */
    private List<InheritanceEdge> generateFileVersionInheritedEdges(FileIdent fileIdent, HostState hostState,
                              TimedSeqIdent timestamp, long tid) {
        List<InheritanceEdge> edgeList = new LinkedList<>();
        Map<ProcessIdent, Set<DescriptorAlias>> referenceTable = hostState.getProcessIdents(fileIdent);

        Iterator<ProcessIdent> iter = referenceTable.keySet().iterator();
        while(iter.hasNext()) {
            ProcessIdent procIdent = iter.next();
            ProcessState procState = hostState.getProcessState(procIdent);
            ProcessNode procNode = procState.getProcNode();

            // Fetching the set by key pairs each process with only its own aliases; an empty set
            // adds nothing for that process.
            Set<DescriptorAlias> descSet = referenceTable.get(procIdent);
            Iterator<DescriptorAlias> descIter = descSet.iterator();
            while(descIter.hasNext()) {
                DescriptorAlias desc = descIter.next();
                DescriptorState descState = procState.getDescriptorState(desc);
                ObjectIdent objectIdent = descState.getReferencedObject();
                // The edge's object node is the node of whatever this descriptor references,
                // fetched from hostState.
                _ObjectNode objectNode = hostState.getObjectNode(objectIdent);


                if(descState.getAccessRightSet().isRead()){
                    FileVersionInheritEdge edge = new FileVersionInheritEdge(objectNode, procNode, timestamp.getTimeStamp(), hostState.getSeq(), tid);
                    edgeList.add(edge);
                }

                if(descState.getAccessRightSet().isWrite()){
                    FileVersionInheritEdge edge = new FileVersionInheritEdge(procNode, objectNode, timestamp.getTimeStamp(), hostState.getSeq(), tid);
                    edgeList.add(edge);
                }
            }
        }

        return edgeList;
    }

    /**
     * Extending the channel affects every process holding one of its sockets, so edges are built
     * from the channel outward.
     */
    @Override
    public List<InheritanceEdge> buildEdge(UDChannelExtend highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid) {
        UDEstablishedChannel udChannel = highLevelEvent.getChannel();
        return generateUDCHannelVersionInheritedEdges(udChannel, hostState, timestamp, tid);
    }


    /**
     * Repeats the file case's reverse lookup for each socket of the channel. A process holding
     * descriptors for two of the sockets is visited once per socket and gets edges for each. Only
     * a null socket set is guarded; the channel's state itself must exist in hostState.
     */
    private List<InheritanceEdge> generateUDCHannelVersionInheritedEdges(UDEstablishedChannel udChannel, HostState hostState,
                                                                         TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> edgeList = new LinkedList<>();

        ChannelState channelState = hostState.getChannelState(udChannel);
        Set<SocketIdent> socketIdentSet = channelState.getSocketIdents();

        // A channel with no recorded socket set yields no edges instead of failing on the
        // iterator.
        if(socketIdentSet == null){
            return edgeList;
        }

        Iterator<SocketIdent> sockIter = socketIdentSet.iterator();
        while(sockIter.hasNext()){
            SocketIdent socketIdent = sockIter.next();
            Map<ProcessIdent, Set<DescriptorAlias>> referenceTable = hostState.getProcessIdents(socketIdent);

            Iterator<ProcessIdent> iter = referenceTable.keySet().iterator();
            while(iter.hasNext()) {
                ProcessIdent procIdent = iter.next();
                ProcessState procState = hostState.getProcessState(procIdent);
                ProcessNode procNode = procState.getProcNode();

                Set<DescriptorAlias> descSet = referenceTable.get(procIdent);
                Iterator<DescriptorAlias> descIter = descSet.iterator();
                while(descIter.hasNext()) {
                    DescriptorAlias desc = descIter.next();
                    DescriptorState descState = procState.getDescriptorState(desc);
                    ObjectIdent objectIdent = descState.getReferencedObject();
                    _ObjectNode objectNode = hostState.getObjectNode(objectIdent);


                    // Edge direction again follows the descriptor's rights, so a socket a process
                    // opened read-write links both ways.
                    if(descState.getAccessRightSet().isRead()){
                        UDChannelVersionInheritEdge edge = new UDChannelVersionInheritEdge(objectNode, procNode, timestamp.getTimeStamp(), hostState.getSeq(), tid);
                        edgeList.add(edge);
                    }

                    if(descState.getAccessRightSet().isWrite()){
                        UDChannelVersionInheritEdge edge = new UDChannelVersionInheritEdge(procNode, objectNode, timestamp.getTimeStamp(), hostState.getSeq(), tid);
                        edgeList.add(edge);
                    }
                }
            }
        }

        return edgeList;
    }
}
