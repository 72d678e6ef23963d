package com.ximalaya.ting.android.framework.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks over null, strings, collections, maps and arrays; any other object is empty
 * only when null.
 */
public class EmptyUtil {

    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            // A string of spaces counts as not empty.
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        // Through reflection this covers every array type, primitive ones too.
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        // Other values, such as 0 or Boolean.FALSE, count as not empty.
        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
