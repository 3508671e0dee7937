/*
 * Capability operations, each carrying an operation name equal to its constant name, returned by
 * getOperationName.
 */
package com.lorriren.asi.def.identity;

public enum CAPOperation {
    CAP_ASSIGN("CAP_ASSIGN"),
    CAP_ADD("CAP_ADD"),
    CAP_REMOVE("CAP_REMOVE"),
    CAP_DISABLE("CAP_DISABLE"),
    CAP_ENABLE("CAP_ENABLE");

    private final String opName;

    CAPOperation(String opName) {
        this.opName = opName;
    }

    public String getOperationName() {
        return opName;
    }
}
