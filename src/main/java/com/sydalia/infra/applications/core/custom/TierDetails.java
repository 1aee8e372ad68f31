/*
 * Pairs a DbAppTier with the draw id that the GUI uses to refer to it. One constructor wraps a
 * loaded or new tier and generates an id. The other parses an apptier element sent back by the GUI
 * into a dummy tier, whose values are only read, as updateLocation does. toXml reports whether the
 * tier may be renamed or deleted, and save either creates the tier through EntityTier or updates
 * the stored one.
 */
package com.sydalia.infra.applications.core.custom;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Random;

import org.jdom.Element;

/**
 * keeps the current details of an app tier (as presented in the GUI)
 *
 */
public class TierDetails {

	public static final String ID = "apptier-id";
	private static final String RENAME_ENABLED = "rename-enabled";
	private static final String DELETE_ENABLED = "delete-enabled";
	private String m_id;
	private DbAppTier m_dbAppTier;

	public TierDetails(DbAppTier dbAppTier) throws PssInternalException {
		m_dbAppTier = dbAppTier;
		// The id is "ORIG_", the name at creation, "_" and a random long that may be negative. It
		// does not change when the tier is renamed.
		m_id = "ORIG_" + dbAppTier.getName() + "_" + new Random().nextLong();		
	}

	public TierDetails(Element apptier) throws PssInternalException {
		// Every field read here is mandatory, and the id is taken as sent.
		m_id = XmlUtility.getChildTextMandatory(apptier, ID);
		
		m_dbAppTier = new DbAppTier(0, false);
		m_dbAppTier.setDummyObject(true);
		
		String name = XmlUtility.getChildTextMandatory(apptier, "apptier-name");
		m_dbAppTier.setName(name);
		
		String technology = XmlUtility.getChildTextMandatory(apptier, "technology-code");
		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
		m_dbAppTier.setTechnology(technologyCode);
		
		int x = XmlUtility.getChildTextMandatoryAsInt(apptier, "x");
		m_dbAppTier.setLocationX(x);
		
		int y = XmlUtility.getChildTextMandatoryAsInt(apptier, "y");
		m_dbAppTier.setLocationY(y);		
	}

	public Element toXml() throws PssInternalException {
		Element result = new Element("apptier");
		result.addContent(new Element(ID).setText(m_id));
		result.addContent(new Element("apptier-name").setText(m_dbAppTier.getName()));
		result.addContent(new Element("technology-code").setText(m_dbAppTier.getTechnologyCode().getCode()));
		result.addContent(new Element(RENAME_ENABLED).setText(Boolean.toString(isRenameAllowed())));
		result.addContent(new Element(DELETE_ENABLED).setText(Boolean.toString(isDeleteAllowed())));
		result.addContent(new Element("x").setText(Integer.toString(m_dbAppTier.getLocationX())));
		result.addContent(new Element("y").setText(Integer.toString(m_dbAppTier.getLocationY())));
		return result;
	}

	private boolean isDeleteAllowed() throws PssInternalException {
		// A stored tier that already has instance tiers cannot be deleted, and neither can a tier
		// that came from an original application.
		if (!m_dbAppTier.isAddMode() && m_dbAppTier.getInstanceAppTiers().size() > 0) {
			return false;
		}
		
		if (m_dbAppTier.getOriginalApptierApplication() != null) {
			return false;
		}
		
		return true;
	}

	private boolean isRenameAllowed() throws PssInternalException {
		// Renaming is refused for template technologies, for a stored tier of the OTHER technology
		// that has instances, and for tiers from an original application.
		if (m_dbAppTier.getTechnologyCode().isPartOfTemplate()) {
			return false;
		}
		
		if (!m_dbAppTier.isAddMode() && RegisteredProductInsight.TECHNOLOGY_OTHER.equals(m_dbAppTier.getTechnologyCode())) {
			if (m_dbAppTier.getInstanceAppTiers().size() > 0) {
				return false;
			}
		}

		if (m_dbAppTier.getOriginalApptierApplication() != null) {
			return false;
		}

		return true;
	}

	public void updateLocation(TierDetails updated) throws PssInternalException {
		m_dbAppTier.setLocationX(updated.m_dbAppTier.getLocationX());
		m_dbAppTier.setLocationY(updated.m_dbAppTier.getLocationY());
	}

	public DbAppTier save(DbEnvironment dbEnvironment) throws PssInternalException {
		// A new tier is created in the environment, given the drawn location, and updated. It then
		// replaces m_dbAppTier, so connections saved afterwards use the stored tier while the draw
		// id stays the same.
		if (m_dbAppTier.isAddMode()) {			
			EntityTier entity = new EntityTier(m_dbAppTier.getName(), dbEnvironment, m_dbAppTier.getTechnologyCode());
			DbAppTier handledApptier = entity.add(false);
			
			handledApptier.setLocationX(m_dbAppTier.getLocationX());
			handledApptier.setLocationY(m_dbAppTier.getLocationY());
			handledApptier.update();
			m_dbAppTier = handledApptier;
		}
		else {
			m_dbAppTier.update();
		}
		
		return m_dbAppTier;
	}

	/**
	 * @return the dbAppTier
	 */
	public DbAppTier getDbApptier() {
		return m_dbAppTier;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return m_id;
	}

	public void rename(String newName) throws PssInternalException {
		// Keeping the same name returns before validation. An invalid name throws before it is
		// set, leaving the old name in place.
		if (m_dbAppTier.getName().equals(newName)) {
			return;
		}
		
		EntityTier.validateName(newName, null, m_dbAppTier.getTechnologyCode());
		m_dbAppTier.setName(newName);
	}
	
	@Override
	public String toString() {
		// Returns the draw id, which is what the failed-removal message in deleteApptier shows.
		return m_id;
	}
	
}
