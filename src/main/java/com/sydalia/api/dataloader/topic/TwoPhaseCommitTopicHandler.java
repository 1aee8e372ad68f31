/*
 * Runs a two-phase commit: doPrepare is called on each subscriber in order; if one throws, every
 * subscriber gets doRollback, even unprepared ones, otherwise every subscriber gets doCommit.
 */
package com.sydalia.api.dataloader.topic;

import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Iterator;

public class TwoPhaseCommitTopicHandler extends TopicHandler {
	public String getTopic() {
		return TwoPhaseCommitTopicInterface.NAME;
	}

	protected void doFunc(TopicInterface ti, Object obj) throws TopicException {
	}

	public void subscribe(TopicInterface ti) {
		if (ti instanceof TwoPhaseCommitTopicInterface)
			super.doSub(ti);
	}

	public void activate(Object obj) throws TopicException {
		Iterator<TopicInterface> iter = vec.iterator();
		boolean fullRollback = true;
		try {
			while (iter.hasNext()) {
				((TwoPhaseCommitTopicInterface) iter.next()).doPrepare();
			}
		} catch (TopicException te) {
			// Entering catch block means something went wrong.
			// Asking all listeners to roll back.
			Logger.warning("9010037", null, new Object[] { te });
			// Rollback restarts from the first subscriber and continues past failures so each one
			// is asked to roll back.
			iter = vec.iterator();
			ExcListTopicException ete = null;
			while (iter.hasNext()) {
				try {
					((TwoPhaseCommitTopicInterface) iter.next()).doRollback();
				} catch (TopicException te2) {
					if (ete == null)
						ete = new ExcListTopicException("TwoPhaseCommit failed while doing rollback!!!");
					ete.addException(te2);
					fullRollback = false;
				}
			}
			// After a complete rollback activate returns quietly; only rollback failures are
			// thrown, bundled in one ExcListTopicException listing each message.
			if (!fullRollback)
				throw ete;
			return;
		}
		// A commit failure is logged and the loop continues, so activate does not throw once every
		// prepare succeeded.
		iter = vec.iterator();
		while (iter.hasNext())
			try {
				((TwoPhaseCommitTopicInterface) iter.next()).doCommit();
			} catch (TopicException te) {
				// This is bad. Subscribers might be inconsistent now.
				Logger.severe("9010017", null, new Object[] { te });
			}
	}
}
