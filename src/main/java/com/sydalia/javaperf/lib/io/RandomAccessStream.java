/*
 * Abstract factory for random-access streams over a single source. Subclasses create plain input
 * and output streams, with or without a buffer capacity. The overloads that take start and end
 * wrap such a stream in BoundedRandomAccessInputStream or BoundedRandomAccessOutputStream with
 * those two values.
 */
package com.sydalia.javaperf.lib.io;

import java.io.IOException;

public abstract class RandomAccessStream {
    protected RandomAccessStream() {
        super();
    }

    public abstract RandomAccessInputStream createInputStream() throws IOException;

    public RandomAccessInputStream createInputStream(long start, long end) throws IOException {
        // Each call creates its own inner stream through createInputStream() before wrapping it.
        return new BoundedRandomAccessInputStream(createInputStream(), start, end);
    }

    public abstract RandomAccessInputStream createInputStream(int capacity) throws IOException;

    public RandomAccessInputStream createInputStream(long start, long end, int capacity) throws IOException {
        return new BoundedRandomAccessInputStream(createInputStream(capacity), start, end);
    }

    public abstract RandomAccessOutputStream createOutputStream() throws IOException;

    public RandomAccessOutputStream createOutputStream(long start, long end) throws IOException {
        return new BoundedRandomAccessOutputStream(createOutputStream(), start, end);
    }

    public abstract RandomAccessOutputStream createOutputStream(int capacity) throws IOException;

    public RandomAccessOutputStream createOutputStream(long start, long end, int capacity) throws IOException {
        return new BoundedRandomAccessOutputStream(createOutputStream(capacity), start, end);
    }
}
