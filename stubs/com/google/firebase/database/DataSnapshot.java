// Stand-in for the Firebase Realtime Database (not served here; the data lives on its server): the value at a path at one moment.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot
{
    private final Object value;

    DataSnapshot(Object value)
    {
        this.value = value;
    }

    /** The value as a T, whose public fields are filled from the children of the same names. */
    public <T> T getValue(Class<T> valueType)
    {
        if (value == null) return null;
        try {
            // Only public fields are filled, unlike the SDK, which also uses setters.
            T object = valueType.getConstructor().newInstance();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Field field;
                try {
                    field = valueType.getField(child.getKey().toString());
                }
                catch (NoSuchFieldException e) {
                    continue;
                }
                Object v = child.getValue();
                if (field.getType() == double.class || field.getType() == Double.class)
                    v = ((Number) v).doubleValue();
                else if (field.getType() == String.class)
                    v = v.toString();
                field.set(object, v);
            }
            return object;
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(valueType + " cannot hold " + value, e);
        }
    }
}
