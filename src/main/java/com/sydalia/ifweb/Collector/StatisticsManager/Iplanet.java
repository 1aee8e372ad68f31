/*
 * Handles an iPlanet server, whose PID is parsed from the fetched status text rather than from
 * files, so reloadPID does nothing and returns false. It also supplies the ".perf" suffix, the
 * "pid:" validation text and the "iplanet" counters section.
 */
package com.sydalia.ifweb.Collector.StatisticsManager;

import com.sydalia.api.sharedutil.configuration.Conf;

public class Iplanet extends WebServer {

	private final String DEFAULT_STAT_EXT = ".perf";

	public Iplanet(long nInstanceID, long waitBeforeSample, long samplePeriod){
		super(nInstanceID, waitBeforeSample, samplePeriod);
	}

	protected String getDefaultStatExt() {
		logger.fine("using default stats URL = '" + DEFAULT_STAT_EXT + "'");
		return DEFAULT_STAT_EXT;
	}

	protected String getServerTypeStr () {
		return "iPlanet";
	}

	protected boolean reloadPID() {
		// PID is dealt by getProcessId()
		return false;
	}

	protected Conf getCountersConf(Conf statConf) {
		return statConf.getConf("iplanet");
	}

	protected String getDefaultValidationString () {
		return "pid:";
	}

	protected String getProcessId(String webRes) {

		logger.fine("Iplanet::getProcessId() webRes:" + webRes);

		final	String _PID = "pid:";
		int index1 = webRes.indexOf(_PID, 0);

		if(-1 == index1) {
			logger.fine("Iplanet::getProcessId() index1:" + index1);
			return null;
		}

		// The value runs from just after the first "pid:" to the next newline, so "pid: 1234\n"
		// gives "1234". A missing marker, a missing newline or a blank value gives null.
		int index2 = webRes.indexOf("\n", index1 + _PID.length());
		if(-1 == index2) {
			logger.fine("Iplanet::getProcessId() index2:" + index2);
			return null;
		}

		String str = webRes.substring(index1 + _PID.length(), index2);
		if (str == null) {
			return null;
		}

		str = str.trim();

		if(true == str.equalsIgnoreCase("")) {
			return null;
		}

		return str;

	}
}
