// Part of the Firestore stand-in (the SDK's CustomClassMapper): converts what the app writes into
// stored values (Long, Double, Boolean, String, Timestamp, HashMap, ArrayList) and documents back
// into the app's classes, through getters/setters and public fields, as Firestore does.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {
    private CustomClassMapper() {}

    /** Stored form of a value; stored values come back as deep copies. */
    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp || value instanceof FieldValue) {
            return value;
        }
        // Firestore rejects Short and Byte values, but this stub stores them as Long.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A non-String key fails here with ClassCastException, where Firestore throws
                // IllegalArgumentException for maps with non-string keys.
                map.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(serialize(item));
            }
            return list;
        }
        // Unlike Firestore, which stores an enum by its name and rejects arrays, this sends both
        // through the getter-and-field path.
        try {
            for (Method method : value.getClass().getMethods()) {
                String name = propertyName(method.getName(), "get", "is");
                if (name != null && method.getParameterCount() == 0 && method.getReturnType() != void.class
                        && !Modifier.isStatic(method.getModifiers()) && method.getDeclaringClass() != Object.class) {
                    map.put(name, serialize(method.invoke(value)));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.put(field.getName(), serialize(field.get(value)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass().getName(), e);
        }
        return map;
    }

    /** A stored value (already a copy) as the given type; maps become objects of the app's classes. */
    @SuppressWarnings("unchecked")
    static Object deserialize(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (value instanceof Map) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    map.put(entry.getKey(), deserialize(entry.getValue(), arguments[arguments.length - 1]));
                }
                return map;
            }
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object item : (List<Object>) value) {
                    list.add(deserialize(item, arguments[0]));
                }
                return list;
            }
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            return value;
        }
        Class<?> target = (Class<?>) type;
        if (target == long.class || target == Long.class) {
            return ((Number) value).longValue();
        }
        if (target == int.class || target == Integer.class) {
            // Unlike Firestore, which throws for a value outside the 32-bit range, this truncates
            // silently: 4294967297L becomes 1.
            return ((Number) value).intValue();
        }
        if (target == double.class || target == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (target == Date.class && value instanceof Timestamp) {
            return ((Timestamp) value).toDate();
        }
        if (target.isInstance(value) || target == boolean.class && value instanceof Boolean) {
            return value;
        }
        if (value instanceof Map) {
            return toBean((Map<String, Object>) value, target);
        }
        throw new RuntimeException("Could not deserialize a " + value.getClass().getName() + " to " + target.getName());
    }

    private static Object toBean(Map<String, Object> data, Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Method setter = null;
                for (Method method : type.getMethods()) {
                    if (method.getParameterCount() == 1 && !Modifier.isStatic(method.getModifiers())
                            && entry.getKey().equals(propertyName(method.getName(), "set"))) {
                        setter = method;
                    }
                }
                if (setter != null) {
                    setter.invoke(bean, deserialize(entry.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                try {
                    Field field = type.getField(entry.getKey());
                    field.set(bean, deserialize(entry.getValue(), field.getGenericType()));
                } catch (NoSuchFieldException ignored) {
                    // Firestore also ignores document fields the class has no setter or field for.
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize to " + type.getName(), e);
        }
    }

    /** "getImageURL" -> "imageURL", "isEarned" -> "earned": the prefix dropped, leading capitals lowered. */
    private static String propertyName(String methodName, String... prefixes) {
        for (String prefix : prefixes) {
            if (methodName.startsWith(prefix) && methodName.length() > prefix.length()) {
                char[] chars = methodName.substring(prefix.length()).toCharArray();
                for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                    chars[i] = Character.toLowerCase(chars[i]);
                }
                return new String(chars);
            }
        }
        return null;
    }
}
