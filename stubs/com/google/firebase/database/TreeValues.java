// Part of the Firebase Realtime Database stand-in (not a class of the real SDK): turns what
// setValue is given into the stored tree, and the stored tree back into Java values and beans.
// Stored nodes: String, Long, Double, Boolean, or an unmodifiable Map<String, Object> of nodes;
// lists are stored as maps keyed "0", "1", ... and empty maps are not stored at all.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TreeValues {
    private static final String TAG = "FirebaseDatabase";

    private TreeValues() {
    }

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    // ---- Java value -> stored tree ----

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // A whole number comes back as a Long, as the stored form does not tell them apart.
            if (d == Math.rint(d) && Math.abs(d) <= Long.MAX_VALUE && !Double.isInfinite(d)) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character || value.getClass().isArray()) {
            throw new DatabaseException("Cannot store a value of type " + value.getClass().getName() + "; use a String or a List");
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be Strings: " + entry.getKey());
                }
                putChild(map, (String) entry.getKey(), entry.getValue());
            }
        } else if (value instanceof Collection) {
            // Any Collection, a Set included, is stored here, keyed in iteration order, while
            // Firebase's mapper throws DatabaseException for a Collection that is not a List.
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putChild(map, String.valueOf(index++), item);
            }
        } else {
            beanToTree(value, map);
        }
        // A bean with no readable properties gives null here, so setValue removes the stored
        // value, while Firebase throws DatabaseException because there are no properties to
        // serialize.
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Public getters (getX, isX) and public fields of a bean; a property name starts in lower case. */
    private static void beanToTree(Object bean, Map<String, Object> map) {
        // Annotations are not read here, so a getter marked @Exclude is still stored and
        // @PropertyName renames nothing, while Firebase honours both.
        for (Method method : bean.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            String property;
            if (name.startsWith("get") && name.length() > 3) {
                property = propertyName(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = propertyName(name.substring(2));
            } else {
                continue;
            }
            try {
                putChild(map, property, method.invoke(bean));
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not read " + name + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                    || map.containsKey(field.getName())) {
                continue;
            }
            try {
                putChild(map, field.getName(), field.get(bean));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Could not read field " + field.getName(), e);
            }
        }
    }

    /** "LatLng" -> "latLng", "URL" -> "url", "Provider_id" -> "provider_id". */
    private static String propertyName(String accessorSuffix) {
        char[] chars = accessorSuffix.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- stored tree -> Java value ----

    /** Fresh HashMaps and ArrayLists the caller may change; a map keyed like a list becomes a list. */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int maxIndex = -1;
        for (Object key : map.keySet()) {
            int index = arrayIndex((String) key);
            if (index < 0) {
                maxIndex = -1;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        // Read as a list when every key is an index and more than half of the slots are filled.
        if (maxIndex >= 0 && map.size() * 2 > maxIndex + 1) {
            List<Object> list = new ArrayList<>(Collections.nCopies(maxIndex + 1, null));
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                list.set(arrayIndex((String) entry.getKey()), toJava(entry.getValue()));
            }
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    private static int arrayIndex(String key) {
        if (key.isEmpty() || key.length() > 9 || (key.length() > 1 && key.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }

    /** Converts a value given by toJava to type (a Class or a parameterized Map/List type). */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> rawType, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(rawType);
        if (boxed == Object.class || boxed.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) {
            return (T) value;
        }
        if (Number.class.isAssignableFrom(boxed) && value instanceof Number) {
            return (T) convertNumber((Number) value, boxed);
        }
        if (boxed.isEnum() && value instanceof String) {
            return (T) enumValue(boxed, (String) value);
        }
        if (Map.class.isAssignableFrom(boxed) && value instanceof Map) {
            // The key type argument is not checked here, so a Map<Integer, X> target gets String
            // keys, while Firebase throws DatabaseException for a Map whose keys are not Strings.
            Type valueType = typeArgument(type, 1);
            Map<String, Object> result = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                result.put(entry.getKey(), convert(entry.getValue(), rawClass(valueType), valueType));
            }
            return (T) result;
        }
        if ((boxed == List.class || boxed == Collection.class || boxed == ArrayList.class) && value instanceof List) {
            Type itemType = typeArgument(type, 0);
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(convert(item, rawClass(itemType), itemType));
            }
            return (T) result;
        }
        if (value instanceof Map && !boxed.getName().startsWith("java.")) {
            return (T) toBean((Map<String, Object>) value, boxed);
        }
        throw new DatabaseException("Failed to convert a value of type " + value.getClass().getName() + " to " + rawType.getName());
    }

    private static Object convertNumber(Number number, Class<?> boxed) {
        boolean whole = number instanceof Long;
        if (boxed == Long.class && whole) {
            return number.longValue();
        }
        if (boxed == Integer.class && whole && number.longValue() == number.intValue()) {
            return number.intValue();
        }
        // Short and Byte targets are filled here when the value fits, while Firebase's mapper
        // refuses to deserialize to short or byte and throws DatabaseException.
        if (boxed == Short.class && whole && number.longValue() == number.shortValue()) {
            return number.shortValue();
        }
        if (boxed == Byte.class && whole && number.longValue() == number.byteValue()) {
            return number.byteValue();
        }
        if (boxed == Double.class) {
            return number.doubleValue();
        }
        if (boxed == Float.class) {
            return number.floatValue();
        }
        throw new DatabaseException("Failed to convert a value of type " + number.getClass().getName() + " (" + number + ") to " + boxed.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> enumType, String name) {
        try {
            return Enum.valueOf((Class<? extends Enum>) enumType, name);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("No constant " + name + " in " + enumType.getName(), e);
        }
    }

    /** A bean through its no-argument constructor, then its public setters or public fields. */
    private static Object toBean(Map<String, Object> map, Class<?> beanType) {
        Object bean;
        try {
            Constructor<?> constructor = beanType.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException(beanType.getName() + " needs a constructor without arguments", e);
        }
        Map<String, Method> setters = new HashMap<>();
        // Overloaded setters with one name leave whichever getMethods lists last, and
        // @PropertyName, @Exclude, @IgnoreExtraProperties and @ThrowOnExtraProperties have no
        // effect here, while Firebase throws on conflicting setters and honours those annotations.
        for (Method method : beanType.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                    && method.getName().startsWith("set") && method.getName().length() > 3) {
                setters.put(propertyName(method.getName().substring(3)), method);
            }
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String property = entry.getKey();
            try {
                Method setter = setters.get(property);
                if (setter != null) {
                    Object converted = convert(entry.getValue(), setter.getParameterTypes()[0], setter.getGenericParameterTypes()[0]);
                    setter.invoke(bean, converted);
                    continue;
                }
                Field field = publicField(beanType, property);
                if (field != null) {
                    field.set(bean, convert(entry.getValue(), field.getType(), field.getGenericType()));
                } else {
                    Log.w(TAG, "No setter/field for " + property + " found on " + beanType.getName());
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not set " + property + " on " + beanType.getName(), e);
            }
        }
        return bean;
    }

    private static Field publicField(Class<?> type, String name) {
        try {
            Field field = type.getField(name);
            return Modifier.isStatic(field.getModifiers()) ? null : field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
