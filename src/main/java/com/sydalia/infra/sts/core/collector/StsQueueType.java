/*
 * Defines the three queue type codes and maps the text of a request's queue-type element back to
 * the matching constant.
 */
package com.sydalia.infra.sts.core.collector;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

import org.jdom.Element;

public class StsQueueType extends Code 
{
	public static final String QUEUE_TYPE = "queue-type";
	public static StsQueueType GENERAL    = new StsQueueType("GENERAL");
	public static  StsQueueType SMARTLINK = new StsQueueType("SMARTLINK");
	public static  StsQueueType CORRELATION = new StsQueueType("CORRELATION");
	private static ObjectsTable<StsQueueType> m_types = null;
	
	private StsQueueType(String code) 
	{
		super(code);
	}

	/**
	 * The lookup table is built on the first call and reused; it is filled in a local variable and
	 * published only once complete.
	 */
	public static StsQueueType produce(String code) throws PssInternalException
	{
		if (m_types == null) 
		{
			ObjectsTable<StsQueueType> types = new ObjectsTable<StsQueueType>();
			types.addType(CORRELATION);
			types.addType(SMARTLINK);
			types.addType(GENERAL);			

			m_types = types;
		}
		return m_types.get(code);
	}
	
	/**
	 * Reads the element that the injectors write under the same name.
	 */
	public static StsQueueType getType(Element request) throws PssInternalException
	{
		String type = request.getChildText(QUEUE_TYPE);
		return produce(type);
	}
}
