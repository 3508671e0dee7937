/*
 * Base for account payloads; its decoder ignores the bytes and always returns null, and subclasses
 * must override toString.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.accountsnap;

import com.google.protobuf.ByteString;
import com.zenlerex.am.zwutils.Misc.Misc;

public abstract class AccountData {
    
    public String toString() {Misc.FAIL("Abstract function."); return null; }
    
    public static AccountData ConvertFrom(ByteString PB) {
        // Account data decoding is not implemented.
        return null;
    }
    
}
