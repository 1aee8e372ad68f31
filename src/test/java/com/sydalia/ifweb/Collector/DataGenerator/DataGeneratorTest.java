package com.sydalia.ifweb.Collector.DataGenerator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The synthetic load generator's correlation of its server, client and network records. */
public class DataGeneratorTest {

	@Test
	public void networkRecordsFollowTheServerNetworkCorrelationPercent() {
		Config conf = new Config();
		conf.setCSCorrelationPercent(100);
		conf.setSNCorrelationPercent(50);
		DataGenerator generator = new DataGenerator();
		generator.init(1, conf);

		for (int seq = 1; seq <= 100; seq++) {
			generator.getIP(generator.SERVER_REC, seq);
			generator.getIP(generator.NETWORK_REC, seq);
		}
		assertEquals(50, generator.nSNCorrelated);
	}
}
