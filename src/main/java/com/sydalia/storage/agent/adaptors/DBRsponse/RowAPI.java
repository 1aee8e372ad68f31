package com.sydalia.storage.agent.adaptors.DBRsponse;

import com.sydalia.shared.util.communication.CommunicationException;

import org.jdom.Element;

/**
 * A row of a query response; each implementation reads its fields from the child tags of one
 * "row" element. Implementations need a no-arg constructor, as rows are created by reflection.
 */
public interface RowAPI {

	public void RowToObject(Element row) throws CommunicationException;

}
