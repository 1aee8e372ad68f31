/*
 * Empty common base for the threshold classes, adding nothing to ThresholdsInterface.
 */
package com.sydalia.j2ee.focalpoint.findings.thresholds;

import com.sydalia.j2ee.focalpoint.findings.ThresholdsInterface;

public abstract class AbstractThreshold implements ThresholdsInterface
{
}
