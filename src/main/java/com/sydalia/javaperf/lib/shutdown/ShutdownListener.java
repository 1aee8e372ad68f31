/*
 * Callback that ShutdownManager invokes, in list order, during notifyShutdown.
 */
package com.sydalia.javaperf.lib.shutdown;

public interface ShutdownListener {
	public void performShutdown();
}
