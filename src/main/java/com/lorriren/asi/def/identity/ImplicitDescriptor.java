/*
 * Models a descriptor that a process holds implicitly on an object. serializeToRet returns the
 * fixed IMPLICIT_DESC text. removeObject drops the descriptor from the process and the process's
 * reference from the object, and on Linux it queues the object's delete event once nothing refers
 * to the object.
 */
package com.lorriren.asi.def.identity;

import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.graph.PropertyMap;
import com.lorriren.asi.event.state.DescriptorState;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.event.state.ObjectState;
import com.lorriren.asi.event.state.ProcessState;

public class ImplicitDescriptor extends DescriptorAlias
{
	public static final String IMPLICIT_DESC = "Implicit Descriptor";
	private final ObjectIdent trgObj;
	
	public ImplicitDescriptor(ProcessIdent context, ObjectIdent obj)
	{
		super(context);
		trgObj = obj;
	}

	@Override
	public String toString()
	{
		return "ImplicitDescriptor";
	}

	@Override
	public void serialize(PropertyMap map)
	{
		super.serialize(map);
	}

	@Override
	public Object serializeToRet()
	{
		return IMPLICIT_DESC;
	}

	@Override
	public void removeObject(HostState hostState, EntityIdent evtSrc, HighLevelEvent cause)
	{
		// A source that is not a process ends the whole JVM with exit status -1.
		if(!(evtSrc instanceof ProcessIdent))
		{
			System.err.println("The event source should be an instance of ProcessIdent");
			System.exit(-1);
		}
		
		ProcessIdent srcProc = (ProcessIdent) evtSrc;
		ProcessState pState = hostState.getProcessState(srcProc);
		DescriptorState descState = pState.getDescriptorState(this);
		// The referenced object is read from the descriptor state before the next step removes
		// that state.
		ObjectIdent obj = descState.getReferencedObject();

		pState.removeDescriptorState(this);

		ObjectState objState = hostState.getObjectState(obj);
		objState.removeReference(srcProc, this);

		switch(hostState.getOSType())
		{
			case LINUX:
			{
				// Files, internet channels and UDChanIdent channels are not deleted here even when
				// no references remain; any other object gets its delete event at the front of the
				// cause's follow-up events.
				if(objState.hasNoReference() &&
					 !(obj instanceof FileIdent) && !(obj instanceof INetChanIdent) && !(obj instanceof UDChanIdent))
				{
					HighLevelEvent delEvt = obj.generateDeleteEvent(evtSrc, cause);
					cause.addAfterEventFront(delEvt);
				}
			}
			break;
				
			case WINDOWS:
			{
			}
			break;

			default:
				Misc.FAIL("Unsupported OS Type '%s'", hostState.getOSType());
		}
	}
}
