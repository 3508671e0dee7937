package com.lorriren.asi.def.identity;

/**
 * Path name used to refer to a file as an object.
 * 
 */
public class FilePathName extends PathNameAddress implements NamedObject {

    public FilePathName(ObjectIdent object, String name) {
        super(object, name);
    }
    
    @Override
    public String serializeToRet() {
        // Serializes as the bare name, without the owning object.
        return this.getName();
    }

    @Override
    public boolean equals(Object obj) {
        // Only another FilePathName can be equal; the rest is decided by PathNameAddress.
        if (!(obj instanceof FilePathName)) {
            return false;
        }
        
        FilePathName right = (FilePathName) obj;
        return super.equals(right);
    }
}
