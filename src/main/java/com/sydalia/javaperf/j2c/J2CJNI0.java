package com.sydalia.javaperf.j2c;

/**
 * J2C layer 0: the native side of the collector, handed out by
 * Collector.getJ2CJNI0().
 */
public interface J2CJNI0 {
}
