package com.lorriren.asi.def.event;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.PathNameAddress;
import com.lorriren.asi.def.identity.UDChanIdent;
import com.lorriren.asi.def.identity.UDEstablishedChannel;
import com.lorriren.asi.event.state.HostState;

/**
 * A UDChannel is transcended when it is IMPLICITY bind to
 * a UDChannel of another process.
 */
public class UDChannelTranscend extends ObjectTranscend
{

    UDEstablishedChannel oldChannel;
    UDChanIdent newBindChannel;

    /**
     * The new channel becomes the transcend target, and its name later gives the path for the old
     * channel.
     */
    public UDChannelTranscend(HighLevelEvent hEvt,
            UDEstablishedChannel oldChannel,
            UDChanIdent newChannel)
    {
        super(hEvt, newChannel);
        this.oldChannel = oldChannel;
        this.newBindChannel = newChannel;
    }

    @Override
    public void updateState(HostState hostState, EntityIdent evtSrc)
    {
        //update path binding to a new target
        oldChannel.transcend(
                hostState,
                new PathNameAddress(hostState.getHost(),
                newBindChannel.getName()),
                highEvent);
    }
}
