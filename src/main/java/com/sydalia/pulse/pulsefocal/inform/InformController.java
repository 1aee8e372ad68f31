/*
 * Creates the shared points manager and gives it the keep-alive interval and retry limit from Util
 * before its own init.
 */
package com.sydalia.pulse.pulsefocal.inform;

import com.sydalia.pulse.pulsefocal.control.Controller;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;

public class InformController implements Controller
{
	public static PointsManager pointsManager = null;
	
	@Override
	public void init() throws PssException
	{
	
		pointsManager = new PointsManager();

		pointsManager.setKeepAliveInterval(Util.keepAliveInterval);
		pointsManager.setMaxNumberOfRetries(Util.keepAliveRetries);
		pointsManager.init();
	}
	
}
