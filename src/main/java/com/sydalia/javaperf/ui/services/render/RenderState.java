/*
 * Fixed set of three render states whose private constructor allows no other instances; equality
 * and hashing both go by name, and getValues returns the states in declaration order as an
 * unmodifiable list.
 */
package com.sydalia.javaperf.ui.services.render;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * RenderState is a basic Java enumeration for the render state used in
 * rendering metrics.
 */
public final class RenderState {

    public final String name;

    private static final List values;

    public static final RenderState NORMAL = new RenderState("NORMAL");
    public static final RenderState MAXIMIZED = new RenderState("MAXIMIZED");
    public static final RenderState MINIMIZED = new RenderState("MINIMIZED");

    private RenderState(String name) {
        this.name = name;
    }

    public int hashCode() {
        return this.name.hashCode();
    }

    public boolean equals(Object that) {
        if (that instanceof RenderState) {
            return this.equals((RenderState) that);
        }
        // Reached only for null or non-RenderState arguments, where Object.equals returns false.
        return super.equals(that);
    }

    public boolean equals(RenderState that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        return ((this.name == that.name) || (this.name != null)
                && this.name.equals(that.name))
                && true;
    }

    public String toString() {
        return this.name;
    }

    public static List getValues() {
        return values;
    }

    static {
        // This block must stay after the constant declarations: static initializers run in textual
        // order, so if it came earlier it would capture three nulls.
        final RenderState[] items = new RenderState[] {
            NORMAL,
            MAXIMIZED,
            MINIMIZED
        };
        values = Collections.unmodifiableList(Arrays.asList(items));
    }
}
