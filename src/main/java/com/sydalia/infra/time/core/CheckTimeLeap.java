/*
 * Watches the local wall clock against the CPU tick counter and asks for a server resync when the
 * two drift apart. startThread runs one instance on a "time-leap" thread. Inside I3FP the thread
 * stops at once if the main infrastructure is installed anywhere; otherwise it calls doWorkOnce,
 * then sleeps m_runEvery ms, in a loop. The first successful pass reads the settings and
 * calibrates the tick units by sampling an external "-get-time" command twice, one second apart.
 * Later passes compare time minus tick against a stored baseline and call requestResync once that
 * difference moves by at least m_leapChangeForResync.
 */
package com.sydalia.infra.time.core;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.time.CommonTimeLogger;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.requests.Requestor;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilderTraced;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class CheckTimeLeap
implements Runnable {
	private static final String TICK = "tick";
	/**
	 * Static and never reset, so it counts zero-advance calibrations across all instances; it
	 * grows only in detectTickUnits when the tick did not move.
	 */
	private static volatile int m_failedAmount = 0;

	private long m_leapChangeForResync = 0;
	/**
	 * Default of one minute, used between passes until the registry value has been read.
	 */
	private long m_runEvery = 1L * 60 * 1000;
	/**
	 * Set only after calibration succeeds, so a failed calibration is retried on the next pass.
	 */
	private boolean m_initDone = false;
	private double m_millisecondsPerTick;
	private long m_tick;
	/**
	 * Zero means no baseline yet; the first checkLeap call stores time and tick and reports
	 * nothing.
	 */
	private long m_time = 0;
	
	public static void startThread()
	{
	    CheckTimeLeap check = new CheckTimeLeap();
		Thread thread = new Thread(check, "time-leap"); 
		thread.start();
	}
	
	public void run()
	{
		try
		{
			doWorkIfRequired();
		}
		catch (Throwable e)
		{
			CommonTimeLogger.logWarning(1001340, "error checking leap", e,
					null);
		}
	}

	private void doWorkIfRequired() throws PssInternalException {
		if (CommunicationForI3FP.inI3FP) {
			// Clears the main-thread flag for this thread before the database lookup.
			MainThread.setMainThread(false);
			if (RegisteredProductInfrastructure.TYPE_MAIN.isInstalledAnywhereInDb()) {
				return;
			}
		}
		doWork();
		
	}
	
	// loops until the tick detection has failed more than three times
	private void doWork() throws PssInternalException {
		while (true) {
			try {
				doWorkOnce();
			}
			catch (Throwable e)
			{
				CommonTimeLogger.logConfig(1001342, "error checking leap", e, null);
				// Errors other than a zero tick difference do not raise m_failedAmount, so they
				// are retried indefinitely; the loop ends after the fourth zero-difference
				// calibration.
				if (m_failedAmount > 3)
					break;
			}
			EnhancedTime.sleep(m_runEvery);
		}
	}

	public void doWorkOnce() throws PssInternalException
	{
		initIfRequired();
		checkLeap();
	}

	private void initIfRequired() throws PssInternalException
	{
		if (m_initDone) 
			return;
		m_runEvery = QuickRegistry.getValueLong("/registry/products/infrastructure/clock/settings/leap-check-run-every");
		m_leapChangeForResync = QuickRegistry.getValueLong("/registry/products/infrastructure/clock/settings/leap-change-for-resync");
		detectTickUnits();
		m_initDone = true;
	}

	private void detectTickUnits() throws PssInternalException
	{
		Element root1 = runGetTime();
		long tickStart = XmlUtility.getChildTextMandatoryAsLong(root1,TICK);
		
		// The number of ticks counted over this one-second gap decides how many milliseconds one
		// tick stands for.
		EnhancedTime.sleep(1000);
		
		Element root2 = runGetTime();
		long tickEnd = XmlUtility.getChildTextMandatoryAsLong(root2,TICK);
		long diff = tickEnd - tickStart;
		
		String message =  "first run:\n" + new XmlPrinter(root1) + "\nsecond run:\n" + new XmlPrinter(root2) + "\nDiff:" + diff; 
		if (diff == 0)
		{
			m_failedAmount++;
			throw new InfraException(null,"get CPU tick not functioning.\n" + message);
		}
		
		// For example, a difference of 100 ticks gives 10 ms per tick, 1000 gives 1 ms, and 10000
		// gives 0.1 ms. Exactly 500 or 5000, 50 or less, or 50000 or more ends in the exception
		// below, which does not count toward m_failedAmount.
		if (diff > 50 && diff < 500)
			m_millisecondsPerTick = 10;
		else
			if (diff > 500 && diff < 5000)
				m_millisecondsPerTick = 1;
			else
				if (diff > 5000 && diff < 50000)
					m_millisecondsPerTick = 0.1;
				else
					throw new InfraException(null,"unable to find tick units\n" + message);
	}

	private  void checkLeap() throws PssInternalException
	{
		Element root = runGetTime();
		long time = XmlUtility.getChildTextMandatoryAsLong(root,"time");
		long tick = XmlUtility.getChildTextMandatoryAsLong(root,TICK);
		// Scales the tick to milliseconds so that it can be compared with the wall-clock time.
		tick = (long) (tick * m_millisecondsPerTick);
		checkLeap( time, tick );
	}

	private Element runGetTime() throws PssInternalException
	{
		LocalOsDetails os = new LocalOsDetails();
		// The command path is relative to the working directory: ./infra/bin/psin_infra plus the
		// platform binary extension, run with -get-time.
		String commandLine = "." + os.getPathSeparator() + "infra" + os.getPathSeparator() + "bin" + os.getPathSeparator()+ "psin_infra"+ os.getBinaryExtension() +" -get-time";
		CommandDynamicBufferStdHandles command = new CommandDynamicBufferStdHandles(commandLine);
		command.run();
		String result = command.getAllResult();
		CommonTimeLogger.logFine("result of " + commandLine + " is:\n" + result);
		return XmlBuilderTraced.loadString(result).getRoot();	
	}

	private  void checkLeap( long time,
							  long tick ) throws PssInternalException
	{
		if ( m_time == 0 ) {
		    m_tick = tick;
		    m_time = time;
			return;
		}
		// For example, a baseline of time 10000 and tick 4000 gives previousDiff 6000. A new
		// reading of time 70500 and tick 64000 gives currentDiff 6500, so the leap is -500, and
		// its absolute value is compared with the threshold.
		long previousDiff = m_time - m_tick;
		long currentDiff = time - tick;
		long leap = previousDiff-currentDiff;
		
		CommonTimeLogger.logFine("prev diff (" + previousDiff + ") curr diff (" + currentDiff + ") leap (" + leap + ")");
		
		// Below the threshold the baseline is kept, so slow drift accumulates against it until it
		// crosses the threshold.
		if ( Math.abs(leap)< m_leapChangeForResync )
		    return;
		
		// The request is built from m_time and m_tick before they are updated here, so it carries
		// the previous baseline. If the request throws, the baseline stays unchanged and the next
		// pass asks again.
		requestResync();
		m_tick = tick;
		m_time = time;
	}

	public void requestResync() throws PssInternalException
	{
		CommonTimeLogger.logFine("requesting resync");
		Element data = new Element("root");
		String server = new SiteConfigParms().getLocalName();
		data.addContent(new Element("server").setText(server));
		data.addContent(new Element("time").setText(Long.toString(m_time)));
		data.addContent(new Element("tick").setText(Long.toString(m_tick)));
		
		Requestor requestor = new Requestor("in-time-simple");
		requestor.addRequest("resync-server", data);
		
		// The main-thread flag is cleared for the send and restored in finally, even when sending
		// fails.
		boolean isMain = MainThread.isMainThread();
		MainThread.setMainThread(false);
		try {
			requestor.sendRequests();
		}
		finally {
			MainThread.setMainThread(isMain);
		}
	}

}
