/*
 * Declares one abstract detection step: subclasses read the detector info string and the given
 * instances and write their findings into the supplied response.
 */
package com.sydalia.autodiscovery.engine;

import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

public abstract class DetailedDetector
{
    public abstract void detect (String detectorInfo, List<Instance> instances, DetectorResponse response) throws PssInternalException;
}
