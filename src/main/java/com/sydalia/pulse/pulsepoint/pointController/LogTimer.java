/*
 * Runs as a background thread that, once per interval, asks the sampler for its IVP status
 * messages and logs each error message among them as a warning. run alternates getAndLogIVP and a
 * sleep of the interval, which defaults to one hour.
 */
package com.sydalia.pulse.pulsepoint.pointController;

import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsepoint.sampler.SamplerServices;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;
import java.util.Iterator;

public class LogTimer extends Thread
{
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long DEFAULT_WARNING_MASESAGE_INTERVAL = 60 * 60 * 1000;
    private long warningMessageSleepTime;
    private SamplerServices samplerMeneger;
    private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);

    public LogTimer(long interval, SamplerServices sampler)
    {
        this.warningMessageSleepTime = interval;
        samplerMeneger = sampler;
    }

    public LogTimer(SamplerServices sampler)
    {
        this(DEFAULT_WARNING_MASESAGE_INTERVAL, sampler);
    }

    private void getAndLogIVP()
    {
        ArrayList<IVPMessage> ivpMessages = samplerMeneger.generateSamplingIVPMessages();
        Iterator<IVPMessage> it = ivpMessages.iterator();
        while (it.hasNext())
        {
            IVPMessage message = it.next();
            // Info messages are skipped; only error messages are logged.
            if (message instanceof IVPErrorMessage)
            {
                IVPErrorMessage errorMessage = (IVPErrorMessage) message;
                String result = errorMessage.getWarningMessageLogFormat();
                Object[] logParams = new Object[2];
                // Gives the whole hours in the interval, rounded down and raised to at least 1,
                // for the log text. The default 3,600,000 ms gives 1; 30 minutes gives 0, raised
                // to 1; and 150 minutes gives 2.
                long hourInterval = warningMessageSleepTime / (60 * 60 * 1000);
                hourInterval = hourInterval < 1 ? 1 : hourInterval;
                logParams[0] = result;
                logParams[1] = new Long(hourInterval);
                rLogger.log(LogServices.WARNING, "3590050", logParams);
            }
        }
    }

    public void run()
    {
        setName("LogTimer");
        boolean cont = true;
        while (cont)
        {
            try
            {
                getAndLogIVP();
            }
            catch (Exception e)
            {
                // A failure in one round is logged as severe and does not stop the timer.
                rLogger.log(LogServices.SEVERE, "3590051", e);
            }
            try
            {
                sleep(warningMessageSleepTime);
            }
            catch (InterruptedException e)
            {
                System.out.println("end");
                // An interrupt, including one raised during getAndLogIVP that is still pending,
                // makes sleep throw and ends the loop. Interrupting the thread is therefore how to
                // stop it.
                cont = false;
            }
        }
    }
}
