package com.sydalia.javaperf.plugin;

/**
 * Marker for class loaders whose classes are kept out of instrumentation.
 */
public interface NonInstrumentableClassLoader {
	// No methods, just marker interface
}
