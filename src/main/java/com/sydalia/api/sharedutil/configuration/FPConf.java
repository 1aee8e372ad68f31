package com.sydalia.api.sharedutil.configuration;

import com.sydalia.api.sharedutil.utilities.Logger;

/**
 * A simple implementation of a parameterized entry used by some of FlexPDQ java classes.
 */
public class FPConf {
	
	static Conf conf=null;
	private FPConf() {}
	
	/**
	 * initializes the conf
	 * @param configFile
	 */
	public static void initialize(String configFile) {
		// Parse failures propagate as ConfigurationException and leave any previous conf replaced
		// only on success.
		conf=ConfFactory.createXMLConf(configFile);
		try {
			Conf loggerConf=conf.getConf("logging");
			// A missing logging section is ignored, so logging keeps its prior setup.
			Logger.init(loggerConf);
		}catch (ConfigurationException ex) {}
	}
	
	/**
	 * returns conf
	 * @return
	 */
	
	public static Conf getConf() {
		// Null until initialize succeeds.
		return conf;
	}
}
