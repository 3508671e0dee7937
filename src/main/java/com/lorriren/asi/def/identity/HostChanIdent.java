package com.lorriren.asi.def.identity;

/**
 * Channel identifier within a host context.
 * 
 */
public class HostChanIdent extends ChannelIdent {

    public HostChanIdent(Identifier context) {
        // Adds nothing to ChannelIdent; the type alone marks a host channel.
        super(context);
    }
}
