/*
 * Reflection helper for request bodies: each non-null public instance field, inherited ones
 * included, becomes a string entry keyed by its field name.
 */
package com.common.app.network.base;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the request bodies. getForm turns the public fields into query parameters, skipping nulls.
 */
public class BaseBody {

    public Map<String, String> getForm() {
        Map<String, String> form = new HashMap<>();
        // getFields returns only public fields, so private fields never reach the form; static
        // fields are skipped below.
        for (Field field : getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(this);
                if (value != null) {
                    // String.valueOf turns e.g. an Integer 3 into "3".
                    form.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return form;
    }
}
