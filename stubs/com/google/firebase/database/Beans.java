/*
 * Stand-in support for Firebase Realtime Database (see FirebaseDatabase): maps beans to the JSON
 * tree through their getters, and back through their setters.
 */
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

final class Beans {

    private Beans() {
    }

    static Object toTree(Object value) throws JSONException {
        if (value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean) {
            return value;
        }
        JSONObject tree = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                tree.put(String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
            return tree;
        }
        // Only public getters are read here; Firebase's mapper also reads public fields and
        // honours its exclusion annotations.
        for (Method method : value.getClass().getMethods()) {
            String name = method.getName();
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || name.equals("getClass")) {
                continue;
            }
            String property = name.startsWith("get") ? name.substring(3)
                    : name.startsWith("is") ? name.substring(2) : null;
            if (property == null || property.isEmpty()) {
                continue;
            }
            try {
                tree.put(Character.toLowerCase(property.charAt(0)) + property.substring(1),
                        toTree(method.invoke(value)));
            } catch (ReflectiveOperationException e) {
                throw new JSONException(e.toString());
            }
        }
        return tree;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object tree, Class<T> type) {
        if (tree == null || tree == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any value becomes text here, so the number 5 gives "5"; Firebase fails when it
            // converts a non-string to String.
            return (T) String.valueOf(tree);
        }
        if (!(tree instanceof JSONObject)) {
            // A non-object value gives null here, where Firebase fails the conversion.
            return null;
        }
        JSONObject object = (JSONObject) tree;
        try {
            T bean = type.getConstructor().newInstance();
            for (Method method : type.getMethods()) {
                if (!method.getName().startsWith("set") || method.getParameterCount() != 1) {
                    continue;
                }
                String property = method.getName().substring(3);
                String key = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                if (!object.has(key) || object.isNull(key)) {
                    continue;
                }
                Class<?> parameter = method.getParameterTypes()[0];
                // Only setters taking int, long, double, boolean or String are filled; Firebase's
                // mapper also fills public fields, boxed numbers, nested beans, lists and maps.
                if (parameter == int.class) {
                    method.invoke(bean, object.getInt(key));
                } else if (parameter == long.class) {
                    method.invoke(bean, object.getLong(key));
                } else if (parameter == double.class) {
                    method.invoke(bean, object.getDouble(key));
                } else if (parameter == boolean.class) {
                    method.invoke(bean, object.getBoolean(key));
                } else if (parameter == String.class) {
                    method.invoke(bean, object.getString(key));
                }
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new IllegalArgumentException("Cannot map to " + type.getName(), e);
        }
    }
}
