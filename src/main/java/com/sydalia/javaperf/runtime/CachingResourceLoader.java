/*
 * Extends DefaultResourceLoader so that each jar file is opened once and then reused. getJarFile
 * keeps opened JarFile objects in a WeakHashMap keyed by File, and records failed opens with a
 * sentinel so they are not retried while the entry lasts. Streams read from a jar are wrapped so
 * they hold their JarFile until closed.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.jar.JarFile;

/**
 * A caching resource loader.
 */
public class CachingResourceLoader extends DefaultResourceLoader
{
    protected JarFile getJarFile(File file)
        throws IOException
    {
        // Double-checked lookup: the common hit holds the lock only for the read, and a miss is
        // re-checked while holding it so the file is opened once.
        Object jar;
        synchronized (cache)
        {
            jar = cache.get(file);
        }
        if (jar == null)
        {
            synchronized (cache)
            {
                jar = cache.get(file);
                if (jar == null)
                {
                    try
                    {
                        // Any failure to open is logged at debug level and cached as nullJarFile,
                        // so callers get null instead of an exception.
                        jar = new JarFile(file);
                    }
                    catch (Throwable ignored)
                    {
                        trace.log(TraceLevel.DEBUG, this, "ignored", ignored);
                    }
                    if (jar == null)
                        jar = nullJarFile;
                    cache.put(file, jar);
                }
            }
        }
        if (jar == nullJarFile)
            return null;
        else
            return (JarFile)jar;
    }

    protected InputStream getJarFileInputStream(JarFile jar, InputStream in)
        throws IOException
    {
        return new JarFileInputStream(jar, in);
    }

    // keeps the jar file reachable while the stream is open
    private class JarFileInputStream extends FilterInputStream
    {
        JarFileInputStream(JarFile jar, InputStream in)
        {
            super(in);
            this.jar = jar;
        }

        public void close()
            throws IOException
        {
            try
            {
                super.close();
            }
            finally
            {
                // Cleared even when closing the underlying stream fails, so a closed stream no
                // longer holds the jar.
                jar = null;
            }
        }

        private JarFile jar;
    }

    /**
     * Keys are held weakly, so an entry can be dropped once its File key is no longer strongly
     * reachable, and the next lookup then opens the jar again.
     */
    private final Map cache = new WeakHashMap();
    /**
     * Sentinel marking a failed open, kept distinct from a missing entry, for which get returns
     * null.
     */
    private static final Object nullJarFile = new Object()
        {
        };
    private static final Trace trace = Trace.getInstance(DefaultResourceLoader.class);
}
