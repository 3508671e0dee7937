package com.lorriren.asi.def.event;

import com.lorriren.asi.def.graph.edge._BaseEdge;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DataSignature;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.event.state.HostState;

public class ProcessTranscend extends ObjectTranscend {
    /**
     * attribute that describes where a process is
     * transcended/transactwiped from
     */
    StorageIdent fileIdent;
    DataSignature signature;
    AddressAlias fileName;
    /**
     * Set only by the first constructor. A wipe always carries false.
     */
    boolean unload = false;
    boolean wipe = false; //transact wiped

    /**
     * attributes representing whatsoever needs to be
     * saved at store for ownership and command line info migration.
     */
    MetaOwnership owners;
    MetaStrings cmdLine;

    public ProcessNode PrevNode = null;

    /**
     * A plain transcend: owners and cmdLine stay null, and wipe stays false.
     */
    public ProcessTranscend(HighLevelEvent hEvt, ObjectIdent target,
            StorageIdent dataRef, AddressAlias addrRef,
            DataSignature dataSignature, boolean isUnload)
    {

        //construct the process transcend event
        super(hEvt, target);
        fileIdent = dataRef;
        signature = dataSignature;
        fileName = addrRef;
        unload = isUnload;
    }

    /**
     * A transactwipe: wipe is set, unload stays false, and the ownership and command line are
     * carried over to the target.
     */
    public ProcessTranscend(HighLevelEvent hEvt, ObjectIdent target,
            StorageIdent dataRef, AddressAlias addrRef,
            DataSignature dataSignature, MetaOwnership owners,
            MetaStrings cmdLine)
    {

        //construct the transactwipe event
        super(hEvt, target);
        fileIdent = dataRef;
        signature = dataSignature;
        fileName = addrRef;

        //this transcend is in fact a transactwipe
        wipe = true;
        this.owners = owners;
        this.cmdLine = cmdLine;
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc)
    {
        // The wipe path passes ownership, command line and the high-level event; the plain path
        // passes unload and keeps the node that transcend returns.
        if (wipe)
        {
            target.transcend(hostState, fileName, signature, owners, cmdLine, highEvent);
        }
        else
        {
            PrevNode = target.transcend(hostState, fileName, signature, unload);
        }
    }

    @Override
    public void generateGraph(HostState hostState, _BaseEdge edge)
    {
    }

}
