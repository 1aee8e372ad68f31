/*
 * Reports a message when the clock offset from I3Time reaches the mandatory seconds-diff setting.
 * The message shows both the local time and the local time plus the offset.
 */
package com.sydalia.infra.agents.core.analyzer.workers;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.ui.UiMessage;

public class AnalyerTimeDiff extends AbstractRemoteIvpAnalyzer
{
	@Override
	public void analyzeOnLocalMachine() throws PssInternalException
	{
		long offsetMilliseconds = I3Time.getOffsetMilliseconds();
		long configuredSeconds = getSettings().getSettingInteger("seconds-diff", true).intValue();

		// Integer division truncates. An offset of -4500 ms gives 4 s, which is reported when
		// seconds-diff is 4 but not when it is 5.
		long offsetSeconds = Math.abs(offsetMilliseconds) / 1000;
		if (offsetSeconds < configuredSeconds)
		{
			return;
		}

		long now = System.currentTimeMillis();
		String serverTime = new EnhancedTime(now).getTimeForTextMessage();
		// The second time is the local clock shifted by the signed offset, not by its absolute
		// value.
		String i3fpTime = new EnhancedTime(now + offsetMilliseconds).getTimeForTextMessage();

		UiMessage message = new UiMessage(11294, "large time diff");
		message.setParameter("server", new SiteConfigParms().getLocalName());
		message.setParameter("server-time", serverTime);
		message.setParameter("i3fp-time", i3fpTime);

		addMessage(message);
	}
}
