package com.sydalia.j2ee.focalpoint.findings.counters;

import static org.junit.Assert.*;

import com.sydalia.j2ee.focalpoint.findings.thresholds.ThreeColorThreshold;

import org.jdom.Element;
import org.junit.Test;

public class AbstractPercentageCounterTest {

	@Test
	public void thresholdValueIsThatPercentageOfTheDenominator() throws Exception {
		Element conf = new Element("thresholds");
		conf.addContent(new Element("yellow").setText("50"));
		conf.addContent(new Element("orange").setText("70"));
		conf.addContent(new Element("red").setText("90"));
		ThreeColorThreshold threshold = new ThreeColorThreshold();
		threshold.initialize(conf);

		// 120 of 200 is 60%, past the 50% threshold, which is 100 of 200.
		PercentageCounter counter = new PercentageCounter(120, 200, threshold);
		assertEquals(100, counter.getThresholdValue(), 0.001);
		assertEquals(20, counter.getCounterAbsValue(), 0.001);
	}
}
