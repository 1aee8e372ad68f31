package com.sydalia.tpm.findings.thresholds;

import com.sydalia.tpm.findings.CounterInterface;
import com.sydalia.tpm.findings.FindingsConsts;
import com.sydalia.tpm.findings.utils.XMLUtil;
import com.sydalia.tpm.shared.FpLogger;

import org.jdom.Element;

/**
 * Represents a T1,T2,T3 threshold. If a value is between T1-T2, the findings will be marked with Yellow R.
 * If the value is between T2-T3, the findings will be marked with Orange R. If the value is at least T3,
 * the findings will be marked with Red R.
 *
 */
public class ThreeColorThreshold extends AbstractThreshold {

    protected double   yellowThreshold, orangeThreshold, redThreshold;

    /* (non-Javadoc)
     * @see com.sydalia.tpm.findings.ThresholdsInterface#getSeverity(com.sydalia.tpm.findings.CounterInterface)
     */
    @Override
    public int getSeverity(CounterInterface counterVal) {

        int rank = FindingsConsts.NO_SEVERITY;
        double counterDoubleVal = counterVal.getCounterDisplayValue();

        // The checks run from highest to lowest and assume yellow <= orange <= red. If the
        // configuration is out of that order, the lower bands become unreachable.
        if(counterDoubleVal >= redThreshold) {
            rank = FindingsConsts.RED_SEVERITY;
        } else if(counterDoubleVal >= orangeThreshold) {
            rank = FindingsConsts.ORANGE_SEVERITY;
        } else if(counterDoubleVal >= yellowThreshold) {
            // Values below yellow keep rank -1, meaning no finding.
            rank = FindingsConsts.YELLOW_SEVERITY;
        }
        // The log text is built even when fine logging is turned off.
        FpLogger.getLogger().fine("-1", "Three color threshold rank for counter " + counterDoubleVal + " is " + rank, null);
        return rank;
    }

    /* (non-Javadoc)
     * @see com.sydalia.tpm.findings.ThresholdsInterface#initialize(org.jdom.Element)
     */
    @Override
    public void initialize(Element thresholdsConfigElement) throws Exception{

        yellowThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, "yellow");
        orangeThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement,"orange");
        // All three elements are required. The first one that is missing throws, and the fields
        // read before it keep their new values.
        redThreshold = XMLUtil.getDoubleWithException(thresholdsConfigElement, "red");
    }

    /* (non-Javadoc)
     * @see com.sydalia.tpm.findings.ThresholdsInterface#getMinValue()
     */
    @Override
    public Object getMinValue() {
        return yellowThreshold;
    }

    /* (non-Javadoc)
     * @see com.sydalia.tpm.findings.ThresholdsInterface#getNearestThreshold(com.sydalia.tpm.findings.CounterInterface)
     */
    @Override
    public Object getNearestThreshold(CounterInterface counterVal) {
        double counterDoubleVal = counterVal.getCounterDisplayValue();

        if(counterDoubleVal >= redThreshold) {
            return redThreshold;
        }
        else if(counterDoubleVal >= orangeThreshold) {
            return orangeThreshold;
        }
        else if(counterDoubleVal >= yellowThreshold) {
            return yellowThreshold;
        }

        // Below yellow this returns the Integer 0, not a Double, so callers that cast the result
        // must handle both types.
        return 0;
    }

    /* (non-Javadoc)
     * @see com.sydalia.tpm.findings.ThresholdsInterface#clone()
     */
    @Override
    public ThreeColorThreshold clone() throws CloneNotSupportedException {
    	return (ThreeColorThreshold)super.clone();
    }
}
