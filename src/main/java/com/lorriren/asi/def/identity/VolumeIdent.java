/*
 * Identifies a storage volume by a UUID within a storage context. Linux device strings in hex
 * major:minor form are packed into the UUID's high and low halves, and a part that is not hex
 * yields the UNKNOWN placeholder instead. Equality and hashing combine the base identity with the
 * UUID.
 */
package com.lorriren.asi.def.identity;

import com.lorriren.asi.def.graph.Property;
import com.lorriren.asi.def.graph.PropertyMap;

import java.util.UUID;

/**
 * Volume name and ID
 *
 */
public class VolumeIdent extends StorageIdent
{
    protected java.util.UUID volumeId;

    /**
     * Placeholder volume for a device that cannot be resolved to a volume
     */
    public static VolumeIdent UNKNOWN(HostIdent hostIdent)
    {
    	// Each call returns a new instance whose equals is always false, even against itself, so
    	// unknown volumes never match or merge as keys; it also avoids touching the null volumeId.
    	return new VolumeIdent(hostIdent, null) {
    		@Override
    		public int hashCode() 
    		{
    			return 0;
    		}
    		
    		@Override
    		public boolean equals(Object obj)
    		{
    			return false;
    		}
    		
    		@Override
    		public String serializeToRet()
    		{
    			return "(Unknown Volume)";
    		}
    	};
    		
    }
	
    public VolumeIdent(Identifier context, java.util.UUID volumeId) 
    {
        super(context);
        this.volumeId = volumeId;
    }
    
    /**
     * Converts a linux device id (major:minor, hex) to a volume id.
     * The volumeId's msb/lsb hold major/minor.
     */
    public static VolumeIdent parseLinuxDev(String dev, HostIdent host)
    {
    	VolumeIdent vid = null;
    	String[] items = dev.split(":");
    	try 
    	{
    	    // For "8:1" major is 8 and minor is 1, giving UUID
    	    // 00000000-0000-0008-0000-000000000001; "1f" parses to 31.
    	    int major = Integer.parseInt(items[0], 16);
    	    int minor = Integer.parseInt(items[1], 16);
    	    vid = new VolumeIdent(host, new java.util.UUID(major, minor));
    	}
    	catch (NumberFormatException nfe)
    	{
    		// fall back to the special "Unknown" volume
    		vid = UNKNOWN(host);
    	}
    	
    	return vid;
    }
    
   
    
    @Override
    public int hashCode() 
    {
        // volumeId must be non-null here; only the UNKNOWN subclass, which overrides this, carries
        // a null id.
        return super.hashCode() ^ volumeId.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {  
    	if (! (obj instanceof VolumeIdent)) { return false; }
    	VolumeIdent right = (VolumeIdent) obj;
    	return 
    		super.equals(right) && volumeId.equals(right.volumeId);
    }
    
    
    @Override
    public void serialize(PropertyMap map)
    {
        super.serialize(map);
        // Stores the text from serializeToRet, so an unknown volume records its placeholder text
        // rather than a UUID.
        map.setProperty(Property.VOL_ID, serializeToRet());
    }
    
    @Override
    public String serializeToRet()
    {
       return this.volumeId.toString();
    }

}
