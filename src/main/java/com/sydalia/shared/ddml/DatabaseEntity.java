package com.sydalia.shared.ddml;

import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * Abstract base class for DDML database entities, holding the dbms, installation type and version restrictions
 * 
 */
public abstract class DatabaseEntity
{
	protected boolean valid;
	protected boolean nameValidity;
	protected String m_dbmsTag;
	protected String m_installationType;
	private boolean m_shouldPerformUpgrade = true;// By default we don't want to ignore upgrades
	protected ArrayList<MultiLevelVersion> versionList;
	protected MultiLevelVersion versionGreater;
	protected MultiLevelVersion versionLess;
	protected MultiLevelVersion versionGreaterEqual;
	protected static final String installationS = "installation-type";
	public static final String dbmsS = "dbms";
	public static final String versionS = "version";
	public static final String versionGreaterS = "version-greater";
	public static final String versionGreaterEqualS = "version-greater-equal";
	public static final String versionLessS = "version-less";
	public static final String shouldPerformUpgradeS = "should-perform-upgrade";

	protected static final String POINT_PRODUCT = "PP";
	protected static final String FULL_PRODUCT = "EE";

	protected boolean oldElementToBeDroppedInUpgrade = true;

	protected String versionGreaterStr = null;
	protected String versionLessStr = null;
	protected String versionGreaterEqualStr = null;
	protected String m_version = null;

	/**
	 * Constructor
	 */
	public DatabaseEntity()
	{
		valid = true;
		m_dbmsTag = null;
		versionList = new ArrayList<MultiLevelVersion>();
		versionGreater = null;
		versionGreaterEqual = null;
		versionLess = null;
	}

	/**
	 * Returns the Valid Attribute Names For Database Entity
	 * 
	 * @return List of Valid Attribute Names
	 */
	protected List<String> getValidAttributesNames()
	{
		List<String> validAttributeNames = new ArrayList<String>();
		validAttributeNames.add(installationS);
		validAttributeNames.add(dbmsS);
		validAttributeNames.add(shouldPerformUpgradeS);
		return validAttributeNames;
	}

	/**
	 * @param entity
	 * @throws JDOMException
	 */
	protected abstract void validate(Element entity) throws JDOMException;

	/**
	 * Reads and checks the common attributes of the given element
	 * 
	 * @param databaseEntity
	 */
	protected void validateEntity(Element databaseEntity)
	{
		// Attribute names are checked first so that any unknown attribute marks the entity
		// invalid, while the remaining attributes are still read.
		checkValidAttributeNames(databaseEntity);
		setInstallationType(databaseEntity.getAttributeValue(installationS));
		setDbms(databaseEntity.getAttributeValue(dbmsS));
		setShouldBeUpgraded(databaseEntity.getAttributeValue(shouldPerformUpgradeS));
		// Only the raw strings are stored here; they become MultiLevelVersion restrictions only
		// when setVersion with four arguments is called.
		setVersionGreater(databaseEntity.getAttributeValue(versionGreaterS));
		setVersionGreaterEqual(databaseEntity.getAttributeValue(versionGreaterEqualS));
		setVersionLess(databaseEntity.getAttributeValue(versionLessS));
		setVersion(databaseEntity.getAttributeValue(versionS));
	}

	/**
	 * Sets the Version Less
	 * 
	 * @param inputString
	 */
	private void setVersionLess(String inputString)
	{
		versionLessStr = inputString;
	}

	/**
	 * Returns the Version Less Attribute
	 * 
	 * @return String
	 */
	public String getVersionLess()
	{
		return versionLessStr;
	}

	/**
	 * Sets the Value of the VersionGreaterEqual Attribute
	 * 
	 * @param inputString
	 */
	private void setVersionGreaterEqual(String inputString)
	{
		versionGreaterEqualStr = inputString;
	}

	/**
	 * Returns the Version Greater Equal Attribute
	 * 
	 * @return String
	 */
	public String getVersionGreaterEqual()
	{
		return versionGreaterEqualStr;
	}

	/**
	 * @param inputString
	 */
	private void setVersionGreater(String inputString)
	{
		versionGreaterStr = inputString;
	}

	public String getVersionGreater()
	{
		return versionGreaterStr;
	}

	/**
	 * Sets the version, ignoring null or blank values
	 * 
	 * @param inputVersion
	 */
	public void setVersion(String inputVersion)
	{
		// A null or blank value is ignored, so an earlier non-blank version is kept rather than
		// cleared.
		if (inputVersion == null || inputVersion.trim().equalsIgnoreCase(""))
		{
			return;
		}
		m_version = inputVersion;
	}

	public String getVersion()
	{
		return m_version;
	}

	/**
	 * Compares the version attributes of this entity with those of another
	 * 
	 * @param dbE
	 * @return true if all version attributes are equal
	 */
	public boolean isSameDBEntityVersion(DatabaseEntity dbE)
	{
		// Each of the four version attributes must match exactly as strings, with two nulls
		// counting as equal; an attribute set on only one side makes the entities differ.
		if ((getVersionGreater() != null && getVersionGreater().equals(dbE.getVersionGreater())
				|| getVersionGreater() == null && dbE.getVersionGreater() == null)
				&& (getVersionGreaterEqual() != null && getVersionGreaterEqual().equals(dbE.getVersionGreaterEqual())
						|| getVersionGreaterEqual() == null && dbE.getVersionGreaterEqual() == null)
				&& (getVersionLess() != null && getVersionLess().equals(dbE.getVersionLess()) || getVersionLess() == null
						&& dbE.getVersionLess() == null)
				&& (getVersion() != null && getVersion().equals(dbE.getVersion()) || getVersion() == null
						&& dbE.getVersion() == null))
		{
			return true;
		}
		return false;
	}

	/**
	 * Sets the Flag for Upgrading the Version
	 * 
	 * @param performUpgrade
	 */
	private void setShouldBeUpgraded(String performUpgrade)
	{
		// A missing attribute keeps the default of true; any value other than "true"
		// (case-insensitive) turns upgrades off.
		if (performUpgrade == null)
			return;
		m_shouldPerformUpgrade = Boolean.parseBoolean(performUpgrade);
	}

	/**
	 * Sets and verifies the Installation Type Specified
	 * 
	 * @param installationType
	 */
	protected void setInstallationType(String installationType)
	{
		if (installationType == null)
		{
			return;
		}

		// Only "PP" and "EE" are accepted, in any case; anything else logs an error, marks the
		// entity invalid and leaves the previous value unchanged.
		if (!installationType.equalsIgnoreCase(POINT_PRODUCT) && !installationType.equalsIgnoreCase(FULL_PRODUCT))
		{
			DdmlLogger.println("Error: unsupported installation-type attribute: \"" + installationType + "\".");
			valid = false;
			return;
		}

		// Stored in upper case; comparisons in isUpgradeRequired ignore case anyway.
		m_installationType = EnhancedString.upper(installationType);
	}

	/**
	 * Check Valid Attributes Names For Element
	 * 
	 * @param databaseEntity
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected void checkValidAttributeNames(Element databaseEntity)
	{
		// Subclasses extend getValidAttributesNames, so the set of accepted names depends on the
		// concrete entity type.
		List<String> validAttributeNames = getValidAttributesNames();
		List<Attribute> list = XmlUtility.getAttributeList(databaseEntity);
		Iterator itor = list.iterator();
		while (itor.hasNext())
		{
			String currAttrStr = ((Attribute) itor.next()).getName();
			if (!isValidAttributeName(currAttrStr, validAttributeNames))
			{
				DdmlLogger.println("Error: Invalid attribute name \"" + currAttrStr + "\" found in <"
						+ databaseEntity.getName() + "> tag.");
				valid = false;
			}
		}
	}

	/**
	 * Check if Input AttributeName is Valid
	 * 
	 * @param attributeName
	 * @param validAttributeNames
	 * @return true if the name is in the list of valid names
	 */
	private boolean isValidAttributeName(String attributeName, List<String> validAttributeNames)
	{
		return validAttributeNames.contains(attributeName);
	}

	/**
	 * Sets the DBMS Tag
	 * 
	 * @param inputDbms
	 */
	private void setDbms(String inputDbms)
	{
		// A missing dbms attribute clears the tag, which makes the entity apply to every dbms.
		if (inputDbms == null)
		{
			m_dbmsTag = null;
		}
		else if (!inputDbms.equalsIgnoreCase("oracle") && !inputDbms.equalsIgnoreCase("mssql")
				&& !inputDbms.equalsIgnoreCase("udb"))
		{
			DdmlLogger.println("Error: unsupported dbms attribute: \"" + inputDbms + "\".");
			valid = false;
			return;
		}
		else
		{
			m_dbmsTag = EnhancedString.upper(inputDbms);
		}
	}

	/**
	 * Returns the Value of the DBMS in this Entity
	 * 
	 * @return String
	 */
	public String getDbms()
	{
		return m_dbmsTag;
	}

	/**
	 * Returns the Value of the Installation Type of this Entity
	 * 
	 * @return String
	 */
	public String getInstallationType()
	{
		return m_installationType;
	}

	/**
	 * Returns true if this object is in a valid state, false otherwise.
	 * 
	 * @return true if this object is in a valid state, false otherwise.
	 */
	public boolean isValid()
	{
		return valid;
	}

	/**
	 * Sets the Version Attributes
	 * 
	 * @param inputVersion
	 * @param inputVersionGreater
	 * @param inputVersionLess
	 * @param inputVersionGreaterEqual
	 */
	protected void setVersion(String inputVersion, String inputVersionGreater, String inputVersionLess,
			String inputVersionGreaterEqual)
	{
		// One try block covers all four values, so the first invalid version stops parsing;
		// restrictions parsed before it stay set and the entity is marked invalid.
		try
		{
			if (inputVersionGreater != null && !inputVersionGreater.equals(""))
			{
				versionGreater = new MultiLevelVersion(inputVersionGreater);
			}
			if (inputVersionGreaterEqual != null && !inputVersionGreaterEqual.equals(""))
			{
				versionGreaterEqual = new MultiLevelVersion(inputVersionGreaterEqual);
			}
			if (inputVersionLess != null && !inputVersionLess.equals(""))
			{
				versionLess = new MultiLevelVersion(inputVersionLess);
			}
			if (inputVersion != null && !inputVersion.equals(""))
			{
				// A comma-separated list adds one allowed version per item, for example "9,10.2"
				// gives two entries; the values are not trimmed.
				String st[] = inputVersion.split(",");
				for (int i = 0; i < st.length; i++)
				{
					versionList.add(new MultiLevelVersion(st[i]));
				}
			}
		}
		catch (InvalidVersionException e)
		{
			DdmlLogger.println("Error: encountered invalid version: \"" + inputVersion + " " + inputVersionGreater + " "
					+ inputVersionGreaterEqual + " " + inputVersionLess + "\".");
			e.printStackTrace();
			valid = false;
		}
	}

	/**
	 * Checks whether this entity applies to the given dbms, installation type and version
	 * 
	 * @param dbms
	 * @param installationType
	 * @param version
	 * @return true if an upgrade is required
	 */
	public boolean isUpgradeRequired(String dbms, String installationType, String version)
	{
		// A null dbms tag or installation type means no restriction on that property.
		if (!m_shouldPerformUpgrade)
			return false;
		if (m_dbmsTag != null && !m_dbmsTag.equalsIgnoreCase(dbms))
			return false;
		if (m_installationType != null && !m_installationType.equalsIgnoreCase(installationType))
			return false;

		if (!checkVersion(version))
			return false;

		return true;
	}

	/**
	 * Checks the given version against the version restrictions of this entity
	 * 
	 * @param version
	 * @return true if the version satisfies the restrictions or is null
	 */
	@SuppressWarnings("unused")
	public boolean checkVersion(String version)
	{
		boolean versionOK = true;
		MultiLevelVersion dbmsVersion = null;
		// A version that cannot be parsed fails the check at once, before any restriction is
		// looked at.
		if (version != null)
		{
			try
			{
				dbmsVersion = new MultiLevelVersion(version);
			}
			catch (InvalidVersionException e)
			{
				DdmlLogger.println("Error: Can't get MultiLevelVersion Object for version: " + version);
				versionOK = false;
				return versionOK;
			}
		}

		if (versionGreater != null)
		{
			// With no version given, the first restriction found passes the check with a warning,
			// and the later restrictions are skipped.
			if (version == null)
			{
				DdmlLogger.println("Warning: Version is null");
				return true;
			}

			// Strict bound: the version must compare as exactly 1 (greater than), so an equal
			// version is rejected.
			if (dbmsVersion != null && dbmsVersion.compareTo(versionGreater) != 1)
			{
				versionOK = false;
				return versionOK;
			}
		}

		if (versionGreaterEqual != null)
		{
			if (version == null)
			{
				DdmlLogger.println("Warning: Version is null");
				return true;
			}

			// Inclusive lower bound: only a version that compares as -1 (lower) is rejected.
			if (dbmsVersion != null && dbmsVersion.compareTo(versionGreaterEqual) == -1)
			{
				versionOK = false;
				return versionOK;
			}
		}

		if (versionLess != null)
		{
			if (version == null)
			{
				DdmlLogger.println("Warning: Version is null");
				return true;
			}

			// Strict upper bound: an equal or greater version is rejected.
			if (dbmsVersion != null && dbmsVersion.compareTo(versionLess) != -1)
			{
				versionOK = false;
				return versionOK;
			}
		}

		// The version must match at least one listed entry through includesSpecifiedLevel; the
		// loop keeps going after a match.
		if (versionList.size() > 0)
		{
			if (version == null)
			{
				DdmlLogger.println("Warning: Version is null");
				return true;
			}

			boolean found = false;
			for (int i = 0; i < versionList.size(); i++)
			{
				if (dbmsVersion != null && dbmsVersion.includesSpecifiedLevel(versionList.get(i)))
				{
					found = true;
				}
			}
			if (!found)
				versionOK = false;
		}

		return versionOK;
	}

	/**
	 * @param drop
	 */
	public void setOldTableToBeDroppedInUpgrade(boolean drop)
	{
		oldElementToBeDroppedInUpgrade = drop;
	}

	public boolean getOldElementToBeDroppedInUpgrade()
	{
		return oldElementToBeDroppedInUpgrade;
	}

	/**
	 * Appends the end-of-statement indicator (in scripts only) and the delimiter
	 * 
	 * @param sqlText
	 * @param dbms
	 * @param inScript
	 * @param delimiter
	 */
	public static void addStatementEnd(StringBuilder sqlText, String dbms, boolean inScript, String delimiter)
	{
		if (inScript)
			sqlText.append(getEndOfStatementIndicator(dbms));
		sqlText.append(delimiter);
	}

	public static String getEndOfStatementIndicator(String dbms)
	{
		// A non-null Table.eos overrides the dbms-specific terminator for every dbms.
		if (Table.eos != null)
			return Table.eos;

		// This throws NullPointerException when dbms is null and Table.eos is not set; an unknown
		// dbms gets an empty indicator.
		if (dbms.equalsIgnoreCase("oracle"))
			return "\n/\n";
		else if (dbms.equalsIgnoreCase("udb"))
			return ";\n";
		else if (dbms.equalsIgnoreCase("mssql"))
			return "\ngo\n";

		return "";
	}
}
