package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.globalParams.Env;

/**
 * This is the Base class for <code>STCAvgCalcResponseFormatter</code> and <code>StcN5AvgResponseFormatter</code><br/>
 * and it:
 * - Moves the doFormat logic to doFormat method that should be override<br/>
 * - Calls doFormat  
 * 
 *  
 */
public class BaseStcAvgResponseFormatter extends BasicResponseFormater {

	public static final float INVALID_DATA = -1.0f;
	public static final int MAX_APPTIER = 72;

	@Override
	public void format() throws InsightException {
		super.format();

		// Any non-zero code after the base formatting means there is no data to average.
		if (!context.pwResponse.getChild("error").getChildText("code").equals("0")) {
			return;
		}

		// Either threshold left unconfigured keeps the INVALID_DATA value of -1.0, which disables
		// smoothing.
		float activeDurationThreshold = Env.get("stc.sts-active-duration-threshold", INVALID_DATA);
		float completedDurationThreshold = Env.get("stc.sts-data-accuracy-threshold", INVALID_DATA);

		// Currently this formatter works only when requested summary-level is "S" Slice (30 seconds)
		boolean is30SecondSlices = context.insightRequest.getHeader().getSummaryLevel().equals("S");

		// Smoothing applies only to 30 second slices with both thresholds configured
		boolean fixingIsEnabled = (is30SecondSlices &&
								   activeDurationThreshold != INVALID_DATA &&
								   completedDurationThreshold != INVALID_DATA);

		// Smoothing is used only for "S" 30-second slices with both thresholds configured.
		if (fixingIsEnabled) {
			// Log that requested execution of smoothing
			PsiLog.log(PsiConstants.PSI_SQL_DBG,
			           "Slice smoothing is enabled [active threshold=" + activeDurationThreshold
					   + ", complete threshold=" + completedDurationThreshold + "]",
					   "BaseStcAvgResponseFormatter.java", "format");
		}

		// The smoothing formatter runs only when enabled; otherwise the plain average formatter
		// runs with the same arguments.
		if (fixingIsEnabled) {
			new StcN5AvgResponseFormatter(context).doFormat(activeDurationThreshold, completedDurationThreshold, is30SecondSlices);
		} else {
			new STCAvgCalcResponseFormatter(context).doFormat(activeDurationThreshold, completedDurationThreshold, is30SecondSlices);
		}
	}

	/**
	 * This is a no-op hook; subclasses override it.
	 */
	protected void doFormat(float anActiveDurationThreshold, float aCompletedDurationThreshold,
			boolean is30SecondSlices) throws InsightException {
		// empty method to be overridden in extending formatter classes
	}

}
