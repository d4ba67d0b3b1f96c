/*
 * Both accessors share findField. A missing field or refused access gives null from the getter and
 * false from the setter, so a caller cannot tell a field holding null from a field that does not
 * exist.
 */
package com.galnotra.sdk.common.util;

import java.lang.reflect.Field;

/**
 * Reads and writes a field, declared by the object's class or a superclass, whatever its access.
 */
public final class Reflection {
    private Reflection() {
    }

    public static Object getFieldValue(Object target, String name) {
        Field field = findField(target, name);
        try {
            return field == null ? null : field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static boolean setFieldValue(Object target, String name, Object value) {
        Field field = findField(target, name);
        if (field == null) {
            return false;
        }
        try {
            field.set(target, value);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    private static Field findField(Object target, String name) {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name; a null target searches nothing and yields no field.
        for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
