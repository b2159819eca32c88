// Stand-in for the Mintegral SDK's MBridgeIds, written for this project's tests.
package com.mbridge.msdk.out;

/** The ids an event is about. */
public class MBridgeIds {
    private final String unitId;

    public MBridgeIds(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    @Override
    public String toString() {
        return "MBridgeIds{unitId=" + unitId + "}";
    }
}
