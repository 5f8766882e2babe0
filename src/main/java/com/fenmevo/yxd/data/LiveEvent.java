package com.fenmevo.yxd.data;

/**
 * An event posted on an activity's LiveData: its type (e.g. "bridgeCall") and its payload.
 */
public class LiveEvent {
    private final String type;
    private final Object object;

    public LiveEvent(String type, Object object) {
        this.type = type;
        this.object = object;
    }

    public String getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
