/*
 * Table definition with relaxed rules. validate checks the tag, turns on limited validation and
 * reads each supported attribute through its setter. It then hands every child element to
 * handleChild and builds indexes and foreign keys from the collected elements. Whenever one of
 * these is invalid, or a foreign key cannot be built, the table is marked invalid. It accepts
 * version bounds and installation-type as extra attributes, keeps an explicit tablespace only when
 * one is given, and rejects a tablespace size combined with temp.
 */
package com.sydalia.shared.ddml.tables;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.indexes.ForeignKey;
import com.sydalia.shared.ddml.indexes.ForeignKeysFactory;
import com.sydalia.shared.ddml.indexes.Index;
import com.sydalia.shared.ddml.indexes.IndicesFactory;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class FreeTable extends Table {

    public FreeTable(Element inputTable) {
        super(inputTable);
    }
    
    @Override
    protected void validate(Element table) {

        // A wrong tag is logged and clears valid, but validation continues, so attribute errors
        // are still reported.
        if (!table.getName().equalsIgnoreCase("table-definition")) {
                DdmlLogger.println("Error: Encountered invalid tag: <" + table.getName() + ">. Expected: <" + "table-definition" + "> tag.");
                valid = false;
        }
        // Set before validateEntity and every setter below, so all of them run under limited
        // validation.
        limitedValidation  = true;
        validateEntity(table);
        // service/product validation
        setProduct(table.getAttributeValue("product"));
        

        // name validation
        setName(table.getAttributeValue("name"));

        // pctfree and pctused validation
        setPctfree(table.getAttributeValue("pctfree"));
        setPctused(table.getAttributeValue("pctused"));

        // initrans validation
        setInitrans(table.getAttributeValue("initrans"));

        // maxtrans validation
        setMaxtrans(table.getAttributeValue("maxtrans"));

        // tablespace size validation
        setTablespaceSize(table.getAttributeValue("tablespace-size"));

        // specify tablespace for the table
        setTablespace(table.getAttributeValue("tablespace"));

        // oracle storage clause validation
        setOracleStorageClause(table.getAttributeValue("oracle-storage-clause"));

        // oracle additional clause validation
        setOracleAdditionalClause(table.getAttributeValue("oracle-additional-clause"));

        // set version bounds
        setVersion(table.getAttributeValue("version"),
                        table.getAttributeValue("version-greater"),
                        table.getAttributeValue("version-less"),
                        table.getAttributeValue("version-greater-equal"));

        // temp validation
        setTemp(table.getAttributeValue("temp"));

        // on commit validation
        setOnCommit(table.getAttributeValue("on-commit"));

        // source validation
        setSource(table.getAttributeValue("source"));

        // source group by validation
        setGroupBy(table.getAttributeValue("group-by"));

        // source analyze daily validation
        setAnalyzeDaily(table.getAttributeValue("analyze-daily"));

        // iterate over the children of table
        List<Element> tableChildren = XmlUtility.getChildren(table);
        Iterator<Element> i = tableChildren.iterator();

        while (i.hasNext()) {
            Element tableChild = i.next();
            handleChild(tableChild,table);
        }

        // now create the indices
        for (int currentIndex = 0; currentIndex < indexElements.size(); currentIndex++) {
            // A null from the factory is skipped without an error, while an index that builds but
            // is invalid marks the whole table invalid.
            Index ind = IndicesFactory.createIndex(indexElements.get(currentIndex),this);
            if(null != ind) {
                m_indices.add(ind);
                if (!ind.isValid()) {
                    valid = false;
                }
            }

        }

        // now create the foreign keys
        for (int currentForeignKey = 0; currentForeignKey < foreignKeyElements.size(); currentForeignKey++) {
            // Unlike an index, a foreign key that the factory cannot build is an error that
            // invalidates the table.
            ForeignKey fk = ForeignKeysFactory.createForeignKey(foreignKeyElements.get(currentForeignKey),this);
            if(fk != null) {
                foreignKeys.add(fk);
                if (!fk.isValid()) {
                    valid = false;
                }
            } else {
                DdmlLogger.println("Error: Unable to create foreign key.");
                valid = false;
            }
        }
    }

	/**
	 * A missing attribute leaves the current tablespace untouched instead of clearing it.
	 */
	protected void setTablespace(String inputTabelspace) {
		if(inputTabelspace != null) {
			tablespace = inputTabelspace;
		}

	}


	@Override
	protected void validateEntity(Element table) {
        // Only checks attribute names against getValidAttributesNames and records
        // installation-type.
        checkValidAttributeNames(table);
        setInstallationType(table.getAttributeValue("installation-type"));
    }

    @Override
    protected List<String> getValidAttributesNames() {
        // Extends the base list with the version bounds that setVersion reads and with
        // installation-type, so these attributes pass checkValidAttributeNames.
        List<String>  addValidAttribute = super.getValidAttributesNames();
        addValidAttribute.add("version");
        addValidAttribute.add("version-greater");
        addValidAttribute.add("version-less");
        addValidAttribute.add("version-greater-equal");
        addValidAttribute.add("installation-type");
        return addValidAttribute;
    }

	@Override
	public String getTableType() {
		return "FREE";
	}


	@Override
	protected void setTablespaceSize(String inputTbsSize) {
		// Null or empty input is ignored and keeps the current size; a non-empty size while temp
		// is set is reported as an error and is not stored.
		if ((inputTbsSize != null) && !inputTbsSize.equals("")) {
            if (getTemp()) {
              DdmlLogger.println("Error: tablespace-size attribute cannot be specified with temp attribute.");
                valid = false;
            } else {
            	tbsSize = inputTbsSize;
		}
		}
	}
}
