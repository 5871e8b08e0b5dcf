/*
 * Stand-in for the Firebase 1.0 client API (see Firebase.java): one child of a location, its key
 * and its stored value.
 */
package com.firebase.client;

public class DataSnapshot {
    private final String mName;
    private final Object mValue;

    DataSnapshot(String name, Object value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    /**
     * The stored value turned back into the given class, field by field.
     */
    public <T> T getValue(Class<T> valueType) {
        return Firebase.MAPPER.convertValue(mValue, valueType);
    }
}
