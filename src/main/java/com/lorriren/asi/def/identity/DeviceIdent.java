/*
 * Entity identity for a device, with its name public, final and returned by getName.
 */
package com.lorriren.asi.def.identity;

public class DeviceIdent extends EntityIdent implements NamedObject {

    public final String devName;

    public DeviceIdent(Identifier context, String devName) {
        super(context);
        this.devName = devName;
    }

    @Override
    public String getName() {
        return devName;
    }
}
