package com.sydalia.infra.harvester.core;

import org.jdom.Element;

/**
 * represents a data for a single harvest mission: a specific file from one machine to another
 */
public interface HarvesterTransferDataInterface {
	/**
	 * Full source data file name.
	 */
	String getSourceDataFileName();

	String getTargetDataFileName();

	String getSourceStampFileName();

	/**
	 * Target stamp file name.
	 */
	String getTargetStampFileName();

	Element toXml();
}
