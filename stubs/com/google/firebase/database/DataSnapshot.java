/* Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): one child's value. */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A new bean whose fields named by this child's keys hold their values; null for no object. */
    public <T> T getValue(Class<T> valueType) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject object = (JSONObject) value;
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Field field;
                try {
                    field = valueType.getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                Object fieldValue = object.get(key);
                field.setAccessible(true);
                field.set(bean, fieldValue == JSONObject.NULL ? null
                        : field.getType() == String.class ? String.valueOf(fieldValue) : fieldValue);
            }
            return bean;
        } catch (ReflectiveOperationException | IllegalArgumentException | JSONException e) {
            throw new DatabaseException("Can't convert to " + valueType.getName() + ": " + e);
        }
    }
}
