/*
 * Treats a null list and a list of size zero alike as empty, so callers need no separate null
 * check.
 */
package com.garsalor.diigobase.util;

import java.util.List;

/**
 * List工具类
 * <p>
 */
public class ListUtil {
    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }
}
