// Stand-in for the Firebase Realtime Database SDK (internal): maps Java values to stored values and
// back as Firebase's bean mapper does. Stored: Long (integral numbers), Double, Boolean, String and
// key-ordered maps; POJOs go through public getX()/isX() getters plus public fields that are no
// property yet, and come back through a no-argument constructor, setX() setters and public fields.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    // ---- Java value -> stored node ----

    static Object toStore(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            TreeMap<String, Object> out = Nodes.newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                if (key.contains("/") || Nodes.parsePath(key).size() != 1) {
                    throw new DatabaseException("Invalid key in a map to write: \"" + key + "\"");
                }
                put(out, (String) e.getKey(), toStore(e.getValue()));
            }
            return out.isEmpty() ? null : out;
        }
        // Lists and other Iterables throw here; Firebase's mapper writes a List as a node keyed by
        // index.
        if (value instanceof Number || value instanceof Character || value instanceof Iterable
                || value.getClass().isArray()) {
            throw new DatabaseException("Serializing values of type " + value.getClass().getName() + " is not supported");
        }
        return beanToStore(value);
    }

    private static Object beanToStore(Object bean) {
        TreeMap<String, Object> out = Nodes.newMap();
        Set<String> properties = new HashSet<>();
        // Annotations such as @Exclude and @PropertyName are not read here; Firebase's mapper
        // skips excluded getters and renames annotated ones.
        for (Method m : bean.getClass().getMethods()) {
            String property = getterProperty(m);
            // A getter whose property differs from an earlier one only in case is skipped here;
            // Firebase's mapper throws on such a conflict.
            if (property == null || !properties.add(property.toLowerCase(Locale.ROOT))) continue;
            try {
                m.setAccessible(true);
                put(out, property, toStore(m.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read property " + property + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field f : bean.getClass().getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod)
                    || properties.contains(f.getName().toLowerCase(Locale.ROOT))) continue;
            try {
                f.setAccessible(true);
                put(out, f.getName(), toStore(f.get(bean)));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to read field " + f.getName() + " of " + bean.getClass().getName(), e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> map, String key, Object node) {
        if (node != null) map.put(key, node);
    }

    /** "getAlarm_key" -> "alarm_key", "isOnce" -> "once"; null if m is no bean getter. */
    private static String getterProperty(Method m) {
        int mod = m.getModifiers();
        if (Modifier.isStatic(mod) || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) return decapitalize(name.substring(3));
        if (name.startsWith("is") && name.length() > 2) return decapitalize(name.substring(2));
        return null;
    }

    private static String decapitalize(String s) {
        // Lowers only the first letter, so getURL gives "uRL"; Firebase's mapper lowers the whole
        // leading run of capitals, giving "url".
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- stored node -> Java value ----

    @SuppressWarnings("unchecked")
    static <T> T fromStore(Object node, Class<T> type) {
        return (T) convert(node, type);
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) return null;
        if (type == Object.class) return Nodes.plainCopy(node);
        if (type == String.class) {
            if (node instanceof String) return node;
        } else if (type == Boolean.class || type == boolean.class) {
            if (node instanceof Boolean) return node;
        } else if (type == Integer.class || type == int.class) {
            if (node instanceof Number && inRange((Number) node, Integer.MIN_VALUE, Integer.MAX_VALUE)) {
                return ((Number) node).intValue();
            }
        } else if (type == Long.class || type == long.class) {
            if (node instanceof Number && inRange((Number) node, Long.MIN_VALUE, Long.MAX_VALUE)) {
                return ((Number) node).longValue();
            }
        } else if (type == Double.class || type == double.class) {
            if (node instanceof Number) return ((Number) node).doubleValue();
        } else if (type == Float.class || type == float.class) {
            if (node instanceof Number) return ((Number) node).floatValue();
        } else if (type.isAssignableFrom(HashMap.class)) {
            if (node instanceof Map) return Nodes.plainCopy(node);
        } else if (type.isEnum()) {
            if (node instanceof String) return enumValue(type, (String) node);
        } else if (!type.isPrimitive() && !type.isArray() && !type.isInterface() && !Number.class.isAssignableFrom(type)
                && !Iterable.class.isAssignableFrom(type) && !Map.class.isAssignableFrom(type)) {
            if (node instanceof Map) return mapToBean(Nodes.asMap(node), type);
        } else {
            // Lists land here and throw; Firebase's mapper reads an index-keyed node into a List.
            throw new DatabaseException("Deserializing values to " + type.getName() + " is not supported");
        }
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + type.getName());
    }

    private static boolean inRange(Number n, double min, double max) {
        if (n instanceof Long) return n.longValue() >= min && n.longValue() <= max;
        double d = n.doubleValue();
        return d >= min && d <= max;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        try {
            return Enum.valueOf((Class) type, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + type.getName() + " for value \"" + name + "\"");
        }
    }

    private static Object mapToBean(Map<String, Object> values, Class<?> type) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : type.getMethods()) {
            String name = m.getName();
            if (!Modifier.isStatic(m.getModifiers()) && !m.isBridge() && m.getParameterCount() == 1
                    && name.startsWith("set") && name.length() > 3) {
                setters.putIfAbsent(decapitalize(name.substring(3)), m);
            }
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String property = e.getKey();
            try {
                Method setter = find(setters, property);
                if (setter != null) {
                    setter.setAccessible(true);
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = publicField(type, property);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getType()));
                }
                // Unknown properties are ignored, as Firebase does (it only logs them).
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to set property " + property + " of " + type.getName(), ex);
            }
        }
        return bean;
    }

    private static Method find(Map<String, Method> setters, String property) {
        Method exact = setters.get(property);
        if (exact != null) return exact;
        for (Map.Entry<String, Method> e : setters.entrySet()) {
            if (e.getKey().equalsIgnoreCase(property)) return e.getValue();
        }
        return null;
    }

    private static Field publicField(Class<?> type, String name) {
        for (Field f : type.getFields()) {
            int mod = f.getModifiers();
            if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                    && !Modifier.isFinal(mod)) return f;
        }
        return null;
    }
}
