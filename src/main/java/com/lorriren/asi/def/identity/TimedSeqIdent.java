package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

/**
 * 
 * Info object for timestamp and context free sequence number pair
 * 
 * Usually the pair is used to specify a location on the 
 * Timeline. A time cursor Identifier.
 * 
 */
public class TimedSeqIdent implements Identifier {
    /**
     * Public and mutable. With no equals or hashCode, two instances holding the same pair are
     * still different keys.
     */
    public long timeStamp;
    public long seq;
    
    // accessors
    public long getTimeStamp() {
        return timeStamp;
    }
    
    public long getSequence() {
        return seq;
    }
    
    // setters, constructor
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setSequence(long seq) {
        this.seq = seq;
    }
    
    public TimedSeqIdent (long timeStamp, long seq) {
        this.timeStamp = timeStamp;
        this.seq = seq;
    }
    
    // serialization
    public void serialize(PropertyMap map) {
        map.setProperty(Property.TIMESTAMP, this.timeStamp);
        map.setProperty(Property.SEQ, this.seq);
    }
    
    public Object serializeToRet() {
        // Always throws; serialize is the only way this identifier is written.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
