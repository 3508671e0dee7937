/*
 * Regular descriptor for a device, held by a process context.
 */
package com.lorriren.asi.def.identity;

public class DeviceDescriptor extends RegularDescriptor {

    public DeviceDescriptor(ProcessIdent context, long desc) {
        super(context, desc);
    }
}
