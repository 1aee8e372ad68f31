/*
 * Handler for the LoopDebugTopicInterface topic: activation passes the parameter to each
 * subscriber's doLoopDebug and, if any subscriber reported a change, logs JVM memory use at FINE
 * level.
 */
package com.sydalia.api.dataloader.topic;

import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

public class LoopDebugTopicHandler extends TopicHandler {
	@Override
	public String getTopic() {
		return LoopDebugTopicInterface.NAME;
	}

	@Override
	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
		((LoopDebugTopicInterface) ti).doLoopDebug(obj);
	}

	@Override
	public void subscribe(TopicInterface ti) {
		if (ti instanceof LoopDebugTopicInterface)
			super.doSub(ti);
	}

	/**
	 * Overrides the base loop to poll isChanged; an exception from any subscriber stops the loop
	 * and skips the memory log.
	 */
	public void activate(Object parameter) throws TopicException {
		boolean changed = false;
		Iterator<TopicInterface> iter = vec.iterator();
		while (iter.hasNext()) {
			LoopDebugTopicInterface loopy = (LoopDebugTopicInterface) iter.next();
			// isChanged is read before that subscriber's doLoopDebug, and the short-circuit skips
			// the call entirely once an earlier subscriber reported true.
			changed = (changed || loopy.isChanged());
			doFunc(loopy, parameter);
		}
		if (changed) {
			// Output current memory usage if any subscriber reported a change.
			Runtime runtime = Runtime.getRuntime();
			long totalMem = runtime.totalMemory();
			long freeMem = runtime.freeMemory();

			Logger.trace(LoggerContextInterface.DL_STATISTICS, Logger.FINE, "JVM memory consumption (in bytes) used=" + (totalMem - freeMem) + ", free=" + freeMem + ", total=" + totalMem);
		}
	}
}
