package com.sydalia.javaperf.util;

import com.sydalia.javaperf.integration.runtime.IntegrationClassLoaderListener;
import com.sydalia.javaperf.integration.runtime.J2EEClassLoader;

import java.lang.reflect.Method;

/**
 * Static facade over a replaceable time source; starts as SystemTime and may be swapped later.
 */
public abstract class I3CommonTime {
    private static I3CommonTime time = new SystemTime();

    static {
        // The extended implementation can only be loaded once the integration class loaders exist,
        // so loading waits for this callback.
        J2EEClassLoader.addIntegrationClassLoaderListener(new IntegrationClassLoaderListener() {
            @Override
            public void classLoadersAvailable() {
                loadI3CommonTimeImpl();
            }
        });
    }


    private static void loadI3CommonTimeImpl() {
        try {
            J2EEClassLoader classLoader = J2EEClassLoader.getInstance();
            Class i3CommonTimeImplClass = classLoader.loadClass("com.sydalia.javaperf.util.ext.I3CommonTimeImpl");
            Method getInstance = i3CommonTimeImplClass.getDeclaredMethod("getInstance");
            // getInstance is static, so the receiver passed to invoke is not used.
            I3CommonTime i3CommonTimeImpl = (I3CommonTime) getInstance.invoke(i3CommonTimeImplClass);
            setInstance(i3CommonTimeImpl);
        } catch (Throwable unexpected) {
            unexpected.printStackTrace();
        }
    }

    /**
     * Sets the I3CommonTime instance used by the static accessors.
     *
     * @param instance the I3CommonTime instance to use
     */
    public static void setInstance(I3CommonTime instance) {
        // Later calls to the static accessors delegate to this instance; a null here makes those
        // calls throw.
        time = instance;
    }

    /**
     * Get the adjusted time, based on the given GMT.
     *
     * @param serverGMT the timestamp on the server, in GMT time.
     * @return the client time.
     */
    public static long getTime(long serverGMT) {
        return time.getTime0(serverGMT);
    }

    public static long getTime() {
        return time.getTime0();
    }

    public static int getOffsetSeconds() {
        return time.getOffsetSeconds0();
    }

    public static long getOffsetMilliseconds() {
        return time.getOffsetMilliseconds0();
    }


    protected abstract long getTime0(long serverGMT);

    protected abstract long getTime0();

    protected abstract int getOffsetSeconds0();

    protected abstract long getOffsetMilliseconds0();
}
