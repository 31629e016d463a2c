package com.ixrinia.liberty.online.stubs.server;

import java.lang.reflect.Field;

/**
 * Part of the server stand-in (see {@link SumoServerStub}): reads and fills the app's own request
 * and reply DTOs by field name. Many of them keep their fields private with no accessor, and the
 * wire names are the field names, so this is how the stand-in reads what the app sent and builds
 * what the app reads. A name that the DTO does not have is an error, never ignored.
 */
final class Dto {

    private Dto() {
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no field " + name);
    }

    /** Sets field {@code name} of {@code target} and returns the target. */
    static <T> T set(T target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
            return target;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads field {@code name} of {@code source}; null when the source is null. */
    @SuppressWarnings("unchecked")
    static <V> V get(Object source, String name) {
        if (source == null) {
            return null;
        }
        try {
            return (V) field(source.getClass(), name).get(source);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
