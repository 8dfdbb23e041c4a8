/*
 * Stand-in for Firestore's DocumentSnapshot: a copy of one stored document.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    /**
     * Fills a new object's public fields from the fields of the same name; lists are copied.
     */
    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !data.containsKey(field.getName())) {
                    continue;
                }
                Object value = data.get(field.getName());
                if (value instanceof List) {
                    value = new ArrayList<Object>((List<?>) value);
                } else if (value != null && field.getType() == String.class) {
                    // Any value becomes its text here; Firestore throws on a non-string for a
                    // String field.
                    value = value.toString();
                }
                field.set(object, value);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType, e);
        }
    }
}
