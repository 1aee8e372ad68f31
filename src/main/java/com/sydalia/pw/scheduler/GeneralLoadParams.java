package com.sydalia.pw.scheduler;

import java.sql.Connection;

import org.jdom.Element;

//** Specified interface for override parameters:
public interface GeneralLoadParams {
	/**
	 * Implementations need a public constructor taking one int alarm id, because GeneralLoadReq
	 * creates them by reflection.
	 */
	public Element getParameters(Connection conn, Element rowElement);
}
