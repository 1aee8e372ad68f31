/*
 * Holds one directed edge of the drawing from a producer tier to a consumer tier. It turns the
 * edge into XML for the view, with a flag saying whether it may be deleted, and it saves the edge
 * as a database connection between the two tiers' current DbAppTier objects.
 */
package com.sydalia.infra.applications.core.custom;

import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationConnection;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * keeps the current details of the connection between two apptiers.
 *
 */
public class ConnectionDetails {

	private static final String DELETE_ENABLED = "delete-enabled";
	private TierDetails m_producer;
	private TierDetails m_consumer;
	private boolean m_isAddMode;

	public ConnectionDetails(TierDetails producer, TierDetails consumer, boolean isAddMode) {
		m_producer = producer;
		m_consumer = consumer;
		m_isAddMode = isAddMode;
	}

	public Element toXml() throws PssInternalException {
		Element result = new Element("connection");
		result.addContent(new Element("producer").setText(m_producer.getId()));
		result.addContent(new Element("consumer").setText(m_consumer.getId()));		
		result.addContent(new Element(DELETE_ENABLED).setText(Boolean.toString(isDeleteAllowed())));
		return result;
	}

	/**
	 * Deletion is refused only when both ends came from an original application and that
	 * application already connects them. A connection added in this drawing is always deletable.
	 */
	private boolean isDeleteAllowed() throws PssInternalException {
		if (m_isAddMode) {
			return true;
		}
		
		DbApplicationApptier originalProducer = m_producer.getDbApptier().getOriginalApptierApplication();
		if (originalProducer == null) {
			return true;
		}
		
		DbApplicationApptier originalConsumer = m_consumer.getDbApptier().getOriginalApptierApplication();
		if (originalConsumer == null) {
			return true;
		}

		if (DbApplicationConnection.load(originalConsumer, originalProducer, false) == null) {
			return true;
		}
		else {
			return false;
		}
	}

	public DbApptiersConnection save() throws PssInternalException {
		// The constructor takes the consumer before the producer. This uses each end's current
		// DbAppTier, so new tiers must be saved first.
		DbApptiersConnection dbApptiersConnection = new DbApptiersConnection(m_consumer.getDbApptier(), m_producer.getDbApptier(), true);
		dbApptiersConnection.addOrUpdate();
		return dbApptiersConnection;		
	}

	/**
	 * Compares draw ids in the given order; it does not override equals(Object).
	 */
	public boolean equals(String producerId, String consumerId) {
		if (!m_producer.getId().equals(producerId)) {
			return false;
		}
		
		if (!m_consumer.getId().equals(consumerId)) {
			return false;
		}

		return true;
	}
}
