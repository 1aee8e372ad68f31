/*
 * Holds a per-thread run-local flag that starts false and is changed with setRunLocal; each thread
 * sees only its own value.
 */
package com.sydalia.shared.util.dbms;

public class QueryThreadData {

    private static ThreadLocal<Boolean> m_runLocal = new ThreadLocal<Boolean>() {
        protected synchronized Boolean initialValue() {
            return false;
        }
    };

    public static boolean isRunLocal() {
        if (m_runLocal.get()) {
            return true;
        }
        return false;
    }


    public static void setRunLocal(boolean local) {
        m_runLocal.set(local);
    }
}
