package app.config;

import java.lang.reflect.Method;


import kotlin.Lazy;

public final class SystemPropertyReader {

    // Lazily resolved chip name
    public static final Lazy socLazy = kotlin.LazyKt.lazy(SocNameResolver.INSTANCE);

    /**
     * Reads the hidden SystemProperties class by reflection. Returns null for an unset or empty
     * property, a non-String result or any failure, so callers only need a null check.
     */
    public static final String getSystemProperty(String key) {
        try {
            // Get the SystemProperties class via reflection
            Class<?> cls = Class.forName("android.os.SystemProperties");
            // Get the "get(String key)" method
            Method mGet = cls.getMethod("get", String.class);
            // Call the method
            Object result = mGet.invoke(null, key);
            if (result instanceof String) {
                String str = (String) result;
                // Return null if the string is empty
                return (str.length() > 0) ? str : null;
            }
            return null; // If not String
        } catch (Throwable e) {
            // Catch any exception (ClassNotFound, IllegalAccess, etc.)
            return null;
        }
    }

}
