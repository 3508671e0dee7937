/*
 * Defines the contract for edge models, one abstract buildEdge per event type, and joins such
 * models into a singly linked chain through nextModel. A caller hands an event to the head model's
 * buildAllEdges. That method asks the head and then each successor in order for edges and merges
 * them all into the head's list. The overload that runs is picked at compile time from the event's
 * static type.
 */
package com.lorriren.asi.event.model;

import com.lorriren.asi.def.event.communication.channel.host.UDChannelExtend;
import com.lorriren.asi.def.event.entity.process.ProcessAccessControl;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessExtend;
import com.lorriren.asi.def.event.entity.process.ProcessOwnership;
import com.lorriren.asi.def.event.entity.process.ProcessStart;
import com.lorriren.asi.def.event.storage.FileAccessControl;
import com.lorriren.asi.def.event.storage.FileOwnership;
import com.lorriren.asi.def.graph.edge.inheritance.InheritanceEdge;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

import java.util.List;

/**
 * Base of a chain of models that build inheritance edges for high level events.
 * buildAllEdges collects the edges of this model and of every following model in the chain.
 */
public abstract class OSModel {

    /**
     * Successor in the chain; null marks the end. The chain must not loop back on itself, because
     * buildAllEdges follows this link until it reaches null.
     */
    protected OSModel nextModel;

    /**
     * Replaces any existing successor, so models linked after the old successor drop out of this
     * chain; longer chains are built by linking each model to the next in turn.
     */
    public void setNextModel(OSModel nextModel){
        this.nextModel = nextModel;
    }


    /**
     * The head's own list is the one returned and grown with addAll, so buildEdge must return a
     * mutable list; the successors' lists are only read. Example: a chain A, B, C returning 2, 0
     * and 3 edges gives back A's list holding 5 edges, with A's first and C's last. With no
     * successor, A's list is returned unchanged.
     */
    public List<InheritanceEdge> buildAllEdges(ProcessStart highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }


    /**
     * Every model in the chain receives the same hostState, timestamp and tid, so all of them
     * stamp their edges alike.
     */
    public List<InheritanceEdge> buildAllEdges(ProcessCreate highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }

    /**
     * Models run one after another on the same hostState object, so any change a model makes to it
     * is visible to the models after it.
     */
    public List<InheritanceEdge> buildAllEdges(ProcessExtend highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }

    /**
     * Edges are appended in chain order, and addAll keeps duplicates produced by different models.
     */
    public List<InheritanceEdge> buildAllEdges(ProcessOwnership highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }

    /**
     * A successor returning null would fail at addAll, so each buildEdge must return a list, empty
     * when it has nothing to add.
     */
    public List<InheritanceEdge> buildAllEdges(ProcessAccessControl highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list  = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }

    public List<InheritanceEdge> buildAllEdges(FileOwnership highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }

    public List<InheritanceEdge> buildAllEdges(FileAccessControl highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }

    /**
     * The chain is walked afresh on every call, so a change made through setNextModel takes effect
     * with the next event.
     */
    public List<InheritanceEdge> buildAllEdges(UDChannelExtend highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid){
        List<InheritanceEdge> list = buildEdge(highLevelEvent, hostState, timestamp, tid);

        OSModel model = nextModel;
        while(model != null){
            List<InheritanceEdge> list2 = model.buildEdge(highLevelEvent, hostState, timestamp, tid);
            list.addAll(list2);
            model = model.nextModel;
        }

        return list;
    }


    /**
     * Each subclass implements one method per event type, and all eight take the same inputs: the
     * event, the host state to read processes, descriptors and nodes from, the time identity whose
     * timestamp stamps the edges, and tid.
     */
    public abstract List<InheritanceEdge> buildEdge(UDChannelExtend highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(ProcessStart highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(ProcessCreate highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(ProcessExtend highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(ProcessOwnership highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(ProcessAccessControl highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(FileOwnership highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);
    public abstract List<InheritanceEdge> buildEdge(FileAccessControl highLevelEvent, HostState hostState, TimedSeqIdent timestamp, long tid);

}
