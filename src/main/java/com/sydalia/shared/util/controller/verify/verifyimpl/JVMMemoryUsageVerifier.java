package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;

/**
 * JVM  memory usage Verifier.
 * 
 * This verifier checks the JVM memory usage against a specified thresholds.<br>
 * This verifier have 2 parameters.
 * <ul>
 * <li>free-memory-threshold - Bottom threshold for the current free memory.</li>
 * <li>total-memory-threshold - Upper limit threshold for the current total used memory.</li>
 * </ul>
 * These parameters are not mandatory - The threshold will not be checked if it's not specified.
 * 
 */
public class JVMMemoryUsageVerifier extends AbstractVerifier
{
	/** Whether the free memory threshold is checked. */
	boolean m_checkFreeMemThreshold=false;
	/** Whether the total memory threshold is checked. */
	boolean m_checkTotalMemThreshold=false;
	/** Bottom threshold for the current free memory in Kilobytes. */
	protected long m_freeMemoryUsageThreshold;
	/** Upper limit threshold for the current total memory in Kilobytes. */
    protected long m_totalMemoryUsageThreshold;

   /**
	 * Constructor.
	 */
	public JVMMemoryUsageVerifier()
	{
	}

	@Override
    public void init(Conf configuration) throws Exception
    {
		super.init(configuration);
		
		m_freeMemoryUsageThreshold = configuration.getLong("free-memory-threshold",0);
		// A zero threshold means "not configured", so a real threshold of 0 also disables the
		// check.
		m_checkFreeMemThreshold = m_freeMemoryUsageThreshold==0 ? false : true;
		m_totalMemoryUsageThreshold = configuration.getLong("total-memory-threshold",Long.MAX_VALUE);
		// Long.MAX_VALUE is the "not configured" marker for the total memory limit.
		m_checkTotalMemThreshold = m_totalMemoryUsageThreshold==Long.MAX_VALUE ? false : true;
    }

	@Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
    {
	    Runtime runtime = Runtime.getRuntime();
		boolean result = true;
		if (m_checkFreeMemThreshold)
		{
		    // Current free memory in kilobytes.
		    long freeMem = (runtime.freeMemory()/1024);
		    status.put("JVM_FREE_MEMORY", freeMem);
			// This comparison is strict. With a 1024 KB threshold, exactly 1024 KB free fails.
			result  = result && (freeMem > m_freeMemoryUsageThreshold);
		}
		if (m_checkTotalMemThreshold)
		{
		    // Current total memory in kilobytes.
		    long totalMem = (runtime.totalMemory()/1024);
		    status.put("JVM_TOTAL_MEMORY", totalMem);
		    // This is also strict, so a total equal to the limit fails.
		    result = result && (totalMem < m_totalMemoryUsageThreshold);
        }
        return result;
    }
}
