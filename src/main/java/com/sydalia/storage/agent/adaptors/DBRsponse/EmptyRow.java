package com.sydalia.storage.agent.adaptors.DBRsponse;

import java.io.Serializable;

import org.jdom.Element;

/**
 * Row type whose contents are ignored: parsing it leaves the object unchanged, so any element is
 * accepted.
 */
public class  EmptyRow implements RowAPI ,Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public void RowToObject(Element row) {
		
		/*
		 * We are not interested in this one - nothing is read from it
		 */
		
	}

}
