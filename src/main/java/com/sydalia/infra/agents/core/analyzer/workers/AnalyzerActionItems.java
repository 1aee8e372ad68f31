/*
 * Adds at most one message about the agent's incomplete action items. No items gives no message;
 * any blocking item selects the blocking resource, and otherwise the non-blocking one is used.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyzerActionItems extends AbstractLocalIvpAnalyzer
{
	public static final int INCOMPLETE_ACTION_ITEMS_NON_BLOCKING = 11240;
	public static final int INCOMPLETE_ACTION_ITEMS_BLOCKING = 17665;

	@Override
	protected void analyzeOnMain() throws PssInternalException
	{
		ActionItems items = getAgent().getActionItems();
		if (items.getSize() == 0)
		{
			return;
		}

		ActionItems blocking = items.filterByBlocking(true);

		// Defaults to non-blocking and switches only when the blocking filter is non-empty.
		int resource = INCOMPLETE_ACTION_ITEMS_NON_BLOCKING;
		if (blocking.getSize() > 0)
		{
			resource = INCOMPLETE_ACTION_ITEMS_BLOCKING;
		}

		addMessage(new UiMessage(resource));
	}

}
