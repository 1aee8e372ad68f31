/*
 * Exports location definitions and their IP ranges to XML by filling in the hooks of
 * ExportSettings: the root, entry and data element names, the predefined query that lists the
 * settings, and how rows become elements. initDefinition turns a row into a location element
 * carrying its name and proxy, and initSon turns a row into an IP element carrying from and to
 * attributes. setExportRowAttributesFromDbObject builds such a row from a stored rule, using the
 * same child names those two methods read. The location import classes read the public attribute
 * names back from the exported elements.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.locations;

import com.sydalia.infra.cli.drivers.settingsadmin.ExportSettings;
import com.sydalia.infra.db.DbDefinitionRule;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class ExportLocationsSettings extends ExportSettings
{
    public static final String ELEMENT_ROOT = "locations";
    public static final String ELEMENT_ENTRY = "location";
    public static final String ELEMENT_DATA = "ip";
    public static final String ELEMENT_FROM = "from";
    public static final String ELEMENT_TO = "to";
    public static final String ELEMENT_NAME = "name";

    /**
     * Row child names for the range bounds; setExportRowAttributesFromDbObject writes them and
     * initSon reads them, so the two must stay in step.
     */
    private static final String FROM_IP = "FROM_IP";
    private static final String TO_IP = "TO_IP";

    public ExportLocationsSettings()
    {
        super(ELEMENT_ROOT, ELEMENT_ENTRY, ELEMENT_DATA);
    }

    @Override
    protected String getDefinitionsPredefinedQueryFileName()
    {
        return "in_cli2_predefined_queries.xml";
    }

    @Override
    protected String getDefinitionsPredefinedQueryName()
    {
        return "get-locations-settings";
    }

    @Override
    protected String getDefinitionsDatabasePool() throws PssInternalException
    {
        return I3DbQuery.getPoolName();
    }

    @Override
    protected Element initSon(String dialogEntitySonName, Element row)
    {
        Element son;

        son = new Element(dialogEntitySonName);
        son.setAttribute(ELEMENT_FROM, row.getChildText(FROM_IP));
        son.setAttribute(ELEMENT_TO, row.getChildText(TO_IP));

        return son;
    }

    @Override
    protected Element initDefinition(String dialogEntityName, Element row)
    {
        Element definition;

        definition = new Element(dialogEntityName);
        definition.setAttribute(ELEMENT_NAME, row.getChildText("NAME"));
        exportProxy(definition, row);

        return definition;
    }

    @Override
    protected void setExportRowAttributesFromDbObject(Element exportRow, DbDefinitionRule rule) throws PssInternalException
    {
        DbLocationRule locationRule;
        DbLocationDefinition locationDef;
               
        locationRule = (DbLocationRule) rule;
        // A rule only holds its definition id, so the owning definition is loaded for every
        // exported rule to supply the id, name and proxy of the row.
        locationDef = DbLocationDefinition.loadById(locationRule.getDefinitionId(), true);

        exportRow.addContent(new Element("ID").setText(String.valueOf(locationDef.getId())));
        exportRow.addContent(new Element("NAME").setText(locationDef.getName()));
        exportRow.addContent(new Element(FROM_IP).setText(locationRule.getStartIpStr()));
        exportRow.addContent(new Element(TO_IP).setText(locationRule.getEndIpStr()));
        exportProxy(exportRow, locationDef);
    }    
}
