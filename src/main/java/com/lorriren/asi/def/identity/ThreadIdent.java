/*
 * Identifies a thread by thread ID and start time within its process context, and tracks it in the
 * host state next to its owning process. registerObject builds a thread node under the parent
 * process node, lists the thread in the process state and registers the thread state with the
 * host. removeObject undoes both the process listing and the host registration. Registration
 * requires the parent process state to exist already.
 */
package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.def.graph.node.entity.ProcessNode;
import com.lorriren.asi.def.graph.node.entity.ThreadNode;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ProcessState;
import com.lorriren.asi.event.state.ThreadState;

public class ThreadIdent extends EntityIdent {

    /**
     * Shared placeholder with a null context and -1 for both ID and start time.
     */
    public static ThreadIdent UNKNOWN_THREAD = new ThreadIdent(null, -1, -1);
    protected Long tid;
    protected Long startTs;
    
    public static final String LogGroup = "ThreadIdent";
    protected static final GroupLogger Log = new GroupLogger(ThreadIdent.LogGroup);
    
    public ThreadIdent(Identifier context, long tid, long startTime) {
        super(context);
        this.tid = tid;
        this.startTs = startTime;
        
      
    }
    
    /**
     * The context is assumed to be a ProcessIdent; UNKNOWN_THREAD returns null here.
     */
    public ProcessIdent getProcIdent() {
        return (ProcessIdent)context;
    }

    public long getTid() {
        return tid;
    }
    
    public long getIdNumber() {
        return tid;
    }

    /**
     * XORs the hashes of tid, startTs and the inherited hash, the same three parts that equals
     * compares.
     */
    public int hashCode() {
        return tid.hashCode() ^ startTs.hashCode()^super.hashCode();
    }
    
    public boolean equals(Object o) {
        // The exact class check means an instance of a subclass never equals a plain ThreadIdent.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        
        ThreadIdent right = (ThreadIdent) o;
        return tid.equals(right.tid) && startTs.equals(right.startTs) && super.equals(right);
    }
    
    
    /**
     * Writes only the thread ID and start time; no inherited fields are written here.
     */
    public void serialize(PropertyMap map){
        map.setProperty(Property.THREAD_ID, tid);
        map.setProperty(Property.THREAD_STARTTIME, startTs);
    }

    @Override
    public void registerObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {

        // The parent comes from this identity's own context, not from evtSrc, so the process state
        // must be registered before its threads.
        ProcessIdent srcProc = getProcIdent();
        ProcessState parentPState = hostState.getProcessState(srcProc);
        // TODO: Note parent thread information is missing
        ProcessNode srcNode = parentPState.getProcNode();
        ThreadNode trgNode = new ThreadNode(this,srcNode);
        ThreadState childState = new ThreadState(this,trgNode);
        // The thread is listed in its process before its own state is registered with the host.
        parentPState.addThread(this);
        hostState.registerState(this, childState); 
    }

    @Override
    public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause) {
        ProcessState myProcState = hostState.getProcessState(getProcIdent());
        // With no process state, the method logs and returns, so the thread stays registered in
        // the host state.
        if (myProcState == null) {
            System.err.print(this.getProcIdent());
            Log.Info("when removing thread id: " + this.getTid()
                    +", pid: " + this.getProcIdent().getPid()+" not in ProcTable");
            return;
        }
        // The thread is removed from its process's list first, then from the host.
        myProcState.removeThread(this);
        hostState.removeThread(this);
    }
    
    /**
     * For example, tid 12 with start time 5 prints as "{<context>} Thread #12(5)".
     */
    public String toString() {
        return String.format("{%s} Thread #%d(%d)",context,tid,startTs);
    }

}
