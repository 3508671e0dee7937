package com.lorriren.asi.def.event.entity.process;

import com.lorriren.asi.def.event.CtrlMetaAccessIdents;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;
import com.lorriren.asi.event.state.HostState;

/**
 * Generated when a process wants to add/remove an owner for another process.<br>
 * <p>
 * Do processes ideally need more than one owner, if so an owner needs to be identified
 * and the whole <User, Group> ownership tuple needs to be considered.<br>
 */
public class ProcessOwnership extends Process_Event {

    /**
     * Generate an instance of this event.
     *
     * @param src The source of the signal generating this event.
     * @param thread The source thread.
     * @param target The entity targeted by the events implications.
     * @param owners The new ownership.
     * @param suppData Any supplementary data.
     * @param timestamp Event timestamp.
     */
    public ProcessOwnership(EntityIdent src, ThreadIdent thread,
            ProcessIdent target, MetaOwnership owners, String suppData,
            long failCode, long timestamp) {
        // Target first, then source, as in every process event.
        super(target, src, thread, timestamp, failCode, suppData);

        CtrlMetaAccessIdents ctrlMetaIdents
                = new CtrlMetaAccessIdents(this, target, null, owners);
        addUpdateEvent(ctrlMetaIdents);
    }

    /** {@inheritDoc } */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(evtSrc.getIdNumber());
        sb.append("] ");
        sb.append("ProcessOwnership");

        return sb.toString();
    }

    /**
     * Ownership changes add no nodes or edges, and their only effect is the update queued in the
     * constructor.
     */
    @Override
    public void generateGraph(HostState hostState) {}
         
}
