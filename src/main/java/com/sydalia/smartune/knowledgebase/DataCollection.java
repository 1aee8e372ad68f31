/*
 * Holds one data-collection entry read from a knowledge-base XML element. loadFromXML fills the
 * ID, data source, collection type and collector name from child elements, and the getters then
 * return them. Until it runs, the getters return 0 or null.
 */
package com.sydalia.smartune.knowledgebase;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.Locale;

import org.jdom.Element;

public class DataCollection
{
    private int _dc_id;
    private String _data_source;

    private String _collection_type;
    private String _collector_name;
    private static String _logger_name = "com.sydalia.smartune.knowledgebase";

    public void loadFromXML(Element dcRootElement)
    {
        try
        {

            // Each element name is the product code upper-cased with the English locale, so the
            // result does not depend on the default locale, followed by a fixed suffix. For
            // product code "xy", the ID is read from "XYDC_SM_DATA_COLLECTION_ID".
            String productCodePrefix = SmartuneContext.getInstance().getProductCode().toUpperCase(Locale.ENGLISH);


            // A missing or non-numeric ID makes parseInt throw NumberFormatException, which is not
            // caught here, so the three text fields stay unset.
            this._dc_id = Integer.parseInt(dcRootElement.getChildText(productCodePrefix + "DC_SM_DATA_COLLECTION_ID"));
            this._data_source = dcRootElement.getChildText(productCodePrefix + "DC_SM_DATA_SOURCE");
            this._collection_type = dcRootElement.getChildText(productCodePrefix + "DC_SM_COLLECTION_TYPE");
            this._collector_name = dcRootElement.getChildText(productCodePrefix + "DC_SM_COLLECTOR_NAME");

        }
        catch (SmtException e)
        {
            SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080115", null, null, e);
        }

        SmtLogger.getMainLogger(_logger_name).log(Level.FINEST , "-1", "Created instance of DataCollection and loaded from XML. DataCollection ID: %s, Data Source: %s, Collection Type: %s, Collector Name: %s",
            null,
            new Object[] {new Integer (_dc_id).toString(), _data_source, _collection_type, _collector_name});
    }

    public int getDcID()
    {
        return _dc_id;
    }

    public String getDataSource()
    {
        return _data_source;
    }

    public String getCollectionType()
    {
        return _collection_type;
    }

    public String getCollectorName()
    {
        return _collector_name;
    }	
}
