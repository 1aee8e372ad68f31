package com.sydalia.shared.ddml.indexes;

import java.util.List;

import org.jdom.Element;

@SuppressWarnings({ "unchecked" })
public class StandaloneIndex extends Index {


    public StandaloneIndex(Element inputIndex, String inputMotherTableName) {
		super(inputIndex, inputMotherTableName);
	}

    @Override
    protected List<String> getValidAttributesNames() {
        List<String> addValidAttribute = super.getValidAttributesNames();
        // The "table-name" attribute is allowed only here because a standalone index names its
        // table in XML rather than being nested under one.
        addValidAttribute.add("table-name");
        return addValidAttribute;
    }

	/**
	 * Uses the base class tablespace clause when it yields one; otherwise,
	 * for Oracle, builds the clause from this index's own tablespace settings.
	 */
    @Override
    public String getDBMSSpecificTablespace(String dbms, String version, String theTbsSize) {
		String output = super.getDBMSSpecificTablespace( dbms,  version,  theTbsSize);
		if (output.equals(""))
		{
			if (dbms.equalsIgnoreCase("oracle"))
			{
				// For the "IN" product the size is forced to "infra", so a missing m_tbsSize does
				// not suppress the clause.
				if(productCode.equals("IN"))
				{
		        	//allow a stand alone index to have an infra tabelspace size for its default table tbs
		        	theTbsSize = "infra";
				}
				// if no tablespace size is provided - using again generic table as reference is not acceptable.
				else if (m_tbsSize == null)
				{
					return "";
				}

				// When no explicit tablespace attribute was given, the name is derived from the
				// size; otherwise the given tablespace is used verbatim.
				if (!tbsAttribute) {
					return " TABLESPACE " + getTablespace(m_tbsSize);
				} else {
					return " TABLESPACE " + m_tablespace;
				}

			} 
			else {
				return "";   
			}
		}
		return output;
	}
}
