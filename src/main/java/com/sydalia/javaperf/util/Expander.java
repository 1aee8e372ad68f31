/*
 * Resolves one placeholder name to a value; null defers to the configuration's attribute.
 */
package com.sydalia.javaperf.util;

public interface Expander {
    public String expand(String variable);
}
