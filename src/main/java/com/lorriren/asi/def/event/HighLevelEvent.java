/*
 * Models one high-level event as an ordered bundle: nested high-level events to run before and
 * after it, plus low-level events that change host state and feed the graph. The final process
 * method drives everything against a shared HostState. It stamps the host time, drops some event
 * types while the real-time BP flag is set, counts the event and lets subclasses reject it through
 * checkError. It then runs the before events, the update list, graph generation, the remove list
 * and the after events, in that order. Subclasses supply generateGraph, usually by passing one
 * edge to the protected helper that hands it to every low-level event, while monitorProcess is a
 * separate printer keyed on a pid.
 */
package com.lorriren.asi.def.event;

import com.lorriren.asi.def.event.communication.channel.host.AnonChannel_Event;
import com.lorriren.asi.def.event.communication.channel.host.UDChannel_Event;
import com.lorriren.asi.def.event.communication.channel.net.InetChannelAccess;
import com.lorriren.asi.def.event.communication.socket.UDSocket_Event;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.process.ProcessEnd;
import com.lorriren.asi.def.event.storage.Storage_Event;
import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.rt.RTHTTPClient;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Base for high-level events, each made up of low-level update and remove
 * events plus events to process before and after it.
 */
public abstract class HighLevelEvent
{

    public EntityIdent evtSrc;
    public ThreadIdent thread;
    /**
     * Built by the constructor from the given timestamp with a sequence of -1; the reference is
     * final, so only what it holds can change.
     */
    public final TimedSeqIdent timeStamp;
    public long failCode;
    public String suppData;
    /**
     * Nested high-level events that go through their own process call before this event's updates;
     * afterList runs after removeState.
     */
    public LinkedList<HighLevelEvent> beforeList;
    /**
     * Applied by updateState, while currRemoveList below is applied by removeState only after
     * graph generation has run.
     */
    protected LinkedList<LowLevelEvent> currUpdateList;
    protected LinkedList<LowLevelEvent> currRemoveList;
    public LinkedList<HighLevelEvent> afterList;
    /**
     * When true, process skips generateGraph but still applies both low-level lists.
     */
    private boolean noGraphGen;
    private boolean isRecovered = false;
    /**
     * Root events record themselves as their process's last root event at the end of process,
     * unless Collapsable is set.
     */
    public boolean RootEvent = false;
    public boolean Collapsable = false;

    public EntityIdent getEventSource()
    {
        return evtSrc;
    }

    public ThreadIdent getSrcThread()
    {
        return thread;
    }

    public long getSrcThreadId()
    {
        // With no thread, the source entity's id number stands in for the thread id, so evtSrc
        // must be non-null on this path.
        if (thread == null)
            return evtSrc.getIdNumber();
        return thread.getTid();
    }

    public List<LowLevelEvent> getUpdateEventList()
    {
        return currUpdateList;
    }

    public List<LowLevelEvent> getRemoveEventList()
    {
        return currRemoveList;
    }

    public void setNoGraphGen(boolean flag)
    {
        this.noGraphGen = flag;
    }

    public boolean getNoGraphGen()
    {
        return noGraphGen;
    }

    public void setIsRecovered(boolean flag)
    {
        this.isRecovered = flag;
    }

    public boolean getIsRecovered()
    {
        return isRecovered;
    }

    public long getFailCode()
    {
        return failCode;
    }

    public long getTimestamp()
    {
        return timeStamp.getTimeStamp();
    }

    public long getSequence()
    {
        return timeStamp.getSequence();
    }

    public String getSupplementalData()
    {
        return suppData;
    }

    public HighLevelEvent(EntityIdent evtSrc, ThreadIdent thread, long timestamp,
            long failCode, String suppData)
    {
        this.evtSrc = evtSrc;
        this.thread = thread;
        this.timeStamp = new TimedSeqIdent(timestamp, -1L);
        this.failCode = failCode;
        this.suppData = suppData;
        this.beforeList = new LinkedList<>();
        this.currUpdateList = new LinkedList<>();
        this.currRemoveList = new LinkedList<>();
        this.afterList = new LinkedList<>();
        this.noGraphGen = false;
    }

    public boolean addUpdateEvent(LowLevelEvent evt)
    {
        return currUpdateList.add(evt);
    }

    public boolean addUpdateEvents(LowLevelEvent... events)
    {
        return currUpdateList.addAll(Arrays.asList(events));
    }

    public boolean addUpdateEvents(List<LowLevelEvent> list)
    {
        return currUpdateList.addAll(list);
    }

    public boolean addRemoveEvent(LowLevelEvent evt)
    {
        return currRemoveList.add(evt);
    }

    public boolean addRemoveEvents(LowLevelEvent... events)
    {
        return currRemoveList.addAll(Arrays.asList(events));
    }

    public boolean addRemoveEvents(List<LowLevelEvent> list)
    {
        return currRemoveList.addAll(list);
    }

    public boolean addBeforeEvent(HighLevelEvent hEvent)
    {
        return beforeList.add(hEvent);
    }

    public boolean addBeforeEvents(HighLevelEvent... events)
    {
        return beforeList.addAll(Arrays.asList(events));
    }

    public boolean addAfterEvent(HighLevelEvent hEvent)
    {
        return afterList.add(hEvent);
    }

    public boolean addAfterEvents(HighLevelEvent... events)
    {
        return afterList.addAll(Arrays.asList(events));
    }

    public boolean addUpdateEventFront(LowLevelEvent evt)
    {
        return currUpdateList.offerFirst(evt);
    }

    public boolean addUpdateEventsFront(List<LowLevelEvent> list)
    {
        boolean ret = true;
        // Walks the list from its end and pushes each element to the front, so the block keeps its
        // order: adding [a, b] to [x] pushes b, then a, giving [a, b, x]. The other list-based
        // Front methods use the same pattern.
        ListIterator<LowLevelEvent> iter = list.listIterator(list.size());
        while (iter.hasPrevious() && ret)
        {
            currUpdateList.offerFirst(iter.previous());
        }
        return ret;
    }

    public boolean addUpdateEventsFront(LowLevelEvent... events)
    {
        return addUpdateEventsFront(Arrays.asList(events));
    }

    public boolean addRemoveEventFront(LowLevelEvent evt)
    {
        return currRemoveList.offerFirst(evt);
    }

    public boolean addRemoveEventsFront(List<LowLevelEvent> list)
    {
        boolean ret = true;
        ListIterator<LowLevelEvent> iter = list.listIterator(list.size());
        while (iter.hasPrevious() && ret)
        {
            currRemoveList.offerFirst(iter.previous());
        }
        return ret;
    }

    public boolean addRemoveEventsFront(LowLevelEvent... events)
    {
        return addRemoveEventsFront(Arrays.asList(events));
    }

    public boolean addBeforeEventFront(HighLevelEvent hEvent)
    {
        return beforeList.offerFirst(hEvent);
    }

    public boolean addBeforeEventsFront(List<HighLevelEvent> list)
    {
        boolean ret = true;
        ListIterator<HighLevelEvent> iter = list.listIterator(list.size());
        while (iter.hasPrevious() && ret)
        {
            beforeList.offerFirst(iter.previous());
        }
        return ret;
    }

    public boolean addBeforeEventsFront(HighLevelEvent... events)
    {
        return addBeforeEventsFront(Arrays.asList(events));
    }

    public boolean addAfterEventFront(HighLevelEvent hEvent)
    {
        return afterList.offerFirst(hEvent);
    }

    public boolean addAfterEventsFront(List<HighLevelEvent> list)
    {
        boolean ret = true;
        ListIterator<HighLevelEvent> iter = list.listIterator(list.size());
        while (iter.hasPrevious() && ret)
        {
            afterList.offerFirst(iter.previous());
        }
        return ret;
    }

    public boolean addAfterEventsFront(HighLevelEvent... events)
    {
        return addAfterEventsFront(Arrays.asList(events));
    }

    protected ErrorStatus checkError(HostState hostState, EntityIdent evtSrc)
    {
        // The default lets every event through; subclasses override it, and only ERROR_NOT_FIXED
        // makes process stop.
        return ErrorStatus.NO_ERROR;
    }

    public void updateState(HostState hostState)
    {
        for (LowLevelEvent evt : currUpdateList)
        {
            // Each low-level event receives the owning event's source entity, not one of its own.
            evt.updateState(hostState, evtSrc);
        }
    }

    public void removeState(HostState hostState)
    {
        for (LowLevelEvent evt : currRemoveList)
        {
            // Remove events use the same updateState entry point; what each one takes away is
            // decided by its own implementation, as ObjectDestroy does through removeObject.
            evt.updateState(hostState, evtSrc);
        }
    }

    public abstract void generateGraph(HostState hostState);

    /**
     * One edge is shared by both lists, so a later event can overwrite what an earlier one set,
     * such as the target node set by ObjectCreate and ObjectDestroy.
     */
    protected void generateGraph(HostState hostState, _BaseEdge edge)
    {
        // Generate graph for update list
        for (LowLevelEvent evt : currUpdateList)
        {
            evt.generateGraph(hostState, edge);
        }

        // Generate graph for remove list
        for (LowLevelEvent evt : currRemoveList)
        {
            evt.generateGraph(hostState, edge);
        }
    }

    protected void processBeforeEvents(HostState hostState)
    {
        for (HighLevelEvent hEvent : beforeList)
        {
            // Goes through the full process method, so nested events are filtered, counted and
            // error-checked too, and can carry their own before and after events.
            hEvent.process(hostState);
        }
    }

    protected void processAfterEvents(HostState hostState)
    {
        for (HighLevelEvent hEvent : afterList)
        {
            hEvent.process(hostState);
        }
    }

    public void monitorProcess(long pid, HostState hostState)
    {
        // Only events whose source is a process identity are ever printed.
        if (!(evtSrc instanceof ProcessIdent))
        {
            return;
        }

        ProcessIdent src = (ProcessIdent) evtSrc;

        // A ProcessCreate matches on its child pid and any other event on its source pid, so
        // monitoring pid 42 shows the create that spawns 42 as well as the events 42 itself
        // issues.
        if (this instanceof ProcessCreate)
        {
            ProcessCreate pcrt = (ProcessCreate) this;
            if (!pcrt.isChildPid(pid))
            {
                return;
            }
        }
        else if (src.getPid() != pid)
        {
            return;
        }

        System.out.println(this.toString());

        if (this instanceof ProcessCreate)
        {
            /* Print inherited handles */
            ProcessState pState = hostState.getProcessState(src);
            // Lists the descriptors held in the state of the source process, which for a create
            // event is the creating process.
            System.out.println("Inherited descriptors:");

            for (DescriptorAlias desc : pState.getDescriptorSet())
                System.out.print(desc.toString() + " ");

            System.out.println();

        }

        if (this instanceof ProcessEnd)
        {
            // A process end also dumps the host's whole object table.
            hostState.printObjectTable();
        }
    }

    public final void process(HostState hostState)
    {
        // The host time moves forward before any filtering, so even events dropped below advance
        // it.
        hostState.updateEventTS(getTimestamp());

        /* Filter events only monitored by BP */
        if (RTHTTPClient.isRealTimeReportToBP)
        {

            // While the BP real-time flag is on, Storage_Event, UDChannel_Event, UDSocket_Event,
            // AnonChannel_Event and InetChannelAccess events return here uncounted and unapplied.
            if (this instanceof Storage_Event)
                return;

            if (this instanceof UDChannel_Event)
                return;

            if (this instanceof UDSocket_Event)
                return;

            if (this instanceof AnonChannel_Event)
                return;

            if (this instanceof InetChannelAccess)
                return;
        }

        // checkError runs before counting, and the count then rises for every event that reaches
        // this point, including ones rejected just below.
        ErrorStatus errStatus = checkError(hostState, evtSrc);
        // increase event count in this host
        hostState.incHLEventCount();
        // Only ERROR_NOT_FIXED aborts, and a rejected event runs none of its before or after
        // events; other statuses fall through to normal processing.
        if (errStatus == ErrorStatus.ERROR_NOT_FIXED)
        {
            // increase error event count in this host
            hostState.incHLEventErrorCount();
            return;
        }

        if (!beforeList.isEmpty())
        {
            processBeforeEvents(hostState);
        }

        // Fixed order from here: update list, graph, remove list, after events, then root-event
        // bookkeeping.
        updateState(hostState);

        if (!noGraphGen)
        {
            generateGraph(hostState);
        }

        removeState(hostState);

        if (!afterList.isEmpty())
        {
            processAfterEvents(hostState);
        }

        if (this.RootEvent)
            this.update_LastRootEvent(hostState);
    }

    private void update_LastRootEvent(HostState hostState)
    {
        if (this.Collapsable == true)
            return;
        /* Try Find corresponding Process*/
        ProcessIdent proc = null;
        // A thread's context is cast to a process identity; sources of any other kind leave proc
        // null, and nothing is recorded.
        if (this.evtSrc instanceof ThreadIdent)
            proc = (ProcessIdent) this.evtSrc.getContext();
        else if (this.evtSrc instanceof ProcessIdent)
            proc = (ProcessIdent) this.evtSrc;

        /* Update*/
        if (proc != null)
        {
            ProcessState procState = hostState.getProcessState(proc);
            // Without tracked state for the process, the event is not recorded and no error is
            // raised.
            if (procState != null)
                procState.lastRootEvent = this;
        }
    }
}
