/*
 * Rebuilds one group table from its dim table. It queries the dim table through PwWrapper and
 * streams the XML result through its own SAX callbacks. For each row it looks up a group for the
 * row's value and hands matched rows to a PwWrapper writer, which is committed at the end. load
 * must run first, because it sets the field and the writer that the callbacks use. A successful
 * load records the new last-fetch value in the Dictionary control table but does not persist it.
 */
package com.sydalia.insight.grouping;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.I3TimeZone;
import com.sydalia.shared.util.xml.EmptySaxErrorHandler;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DimGrpLoader extends DefaultHandler
{
    private Logger logger;
    private Dictionary.Field f;
    private PwWrapper pw = null;
    /**
     * Text of the element being parsed. It is reset at each start tag and built up across
     * characters calls.
     */
    private String currVar;
    private String dimId;
    private String dimVal;
    private String sql;
    private int intDimId;
    /**
     * Highest integer dim id seen while parsing. For check-last-id fields it becomes the stored
     * last-fetch value. It starts at 0.
     */
    private int lastDimId = 0;
    /**
     * Bind values for the query. They are also listed in retriever error messages.
     */
    private List bindvars = new ArrayList();


    DimGrpLoader(Logger logger)
    {
        this.logger = logger;
    }


    /**
     * Runs in order: return early if the group table is missing or the field has no group
     * definition, then query, open the writer, parse, commit, and record the last fetch. Any
     * failure throws GroupingException before setLastFetch runs, so the control table is left
     * unchanged.
     */
    void load(Dictionary.Field f, boolean lastUpdateOnly) throws GroupingException
    {
        this.f = f;
        logger.finer("-1", "Start rebuilding table :" + f.grpTable, null);
        try
        {
            if (!PwWrapper.tableExists(f.grpTable))
            {
                logger.finer("-1", "Table not exists, quiting", null);
                return;
            }
        } catch (Exception e)
        {
            throw new GroupingException("Grouping: Error checking that table exists: " + f.grpTable, e);
        }

        if (!GroupingClass.getInstance().isGroupExists(f.tech, f.id))
        {
            logger.finer("-1", "No group definition for identifier " + f.tech + "." + f.name + ", quiting.", null);
            return;
        }

        I3TimeZone timeZone = new I3TimeZone();
        // Current time shifted by the time-zone offset. The 3.6e6 factor treats the offset as
        // hours; for example, an offset of 2 moves the time back 7,200,000 ms. The timestamp is
        // taken before the query, so with the >= filter the next run fetches again any rows
        // stamped during this load.
        Timestamp nowI3gmt = new Timestamp((long) (I3Time.getTime() - 3.6e6 * timeZone.getOffset()));

        // fetch the source table from PW
        sql = buildSql(bindvars, lastUpdateOnly);
        logger.finer("-1", "Select from dim table: " + sql, null);
        // Only the first bind value is logged. Within one call buildSql adds at most one, since
        // its two filters require opposite check-last-id settings.
        if (bindvars.size() > 0)
            logger.finer("-1", "Bind var: " + ((BindVariable) bindvars.get(0)).getVarValue(), null);

        InputStream is = null;
        try
        {
            is = PwWrapper.execSingleFreeQueryStream("1", sql, bindvars);
        } catch (Exception e)
        {
            throw new GroupingException("Grouping: Error fetching table " + f.dimTable, e);
        }

        // update the destination table (pw will flush it); mode 2 for incremental loads, 1 otherwise
        try
        {
            if (bindvars.size() > 0)
                pw = new PwWrapper(f, 2, logger);
            else
                pw = new PwWrapper(f, 1, logger);
        } catch (Exception e)
        {
            throw new GroupingException("Grouping: Error initiating load for table " + f.grpTable, e);
        }

        // load results from PW:
        XMLReader parser = new SAXParser();
        parser.setContentHandler(this);
        parser.setDTDHandler(this);
        parser.setEntityResolver(this);
        parser.setErrorHandler(new EmptySaxErrorHandler());
        try
        {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Parsing drives startElement, characters and endElement below, which add a row to pw
            // each time a row element ends.
            parser.parse( new InputSource(is));
            is.close();
        } catch (Exception e)
        {
            if( is != null )
            {
                try
                {
                    is.close();
                } catch (Exception exx)
                {
                    // Ignore the close exception since it does not impact on the flow.
                }
            }
            throw new GroupingException("Grouping: Error parsing db response from table " + f.dimTable, e);
        }

        // final commit
        try
        {
            pw.toDB();
        } catch (Exception e)
        {
            throw new GroupingException("Grouping: Error loading table to PW: " + f.grpTable, e);
        }

        try
        {
            // check-last-id fields store the highest id read; for example, ids 5, 12 and 9 store
            // "12". Other fields store the timestamp taken before the query.
            if (f.checkLastId)
                Dictionary.getInstance().setLastFetch(f, String.valueOf(lastDimId));
            else
                Dictionary.getInstance().setLastFetch(f, nowI3gmt.toString());
        } catch (Exception e)
        {
            throw new GroupingException("Grouping: Error saving last-update time of table: " + f.grpTable, e);
        }

        logger.finer("-1", "Finished rebuilding table :" + f.grpTable, null);
    }


    private String buildSql(List bindvars, boolean lastUpdateOnly) throws GroupingException
    {
        String sql;
        // Example: dim-id ID, dim-val VAL, table T, a timestamp column TS and a stored value give
        // "select distinct ID, VAL from T where (1=1) and TS >= ?". The (1=1) lets every later
        // filter be appended with "and".
        sql = "select distinct " + f.dimId + ", ";
        if (f.dimExp != null)
            sql += f.dimExp + " ";
        sql += f.dimVal + " from " + f.dimTable;

        // do we have to do incremental loading?
        sql += " where (1=1)";
        // Both filters use the same stored value, which holds the last id for check-last-id
        // fields, so only the id filter applies to those.
        if (lastUpdateOnly)
        {
            if (f.dimTimestamp != null && !f.checkLastId)
            {
                // With no stored value there is no filter, so the first run reads the whole table.
                String lastFetch = Dictionary.getInstance().getLastFetch(f);
                if (lastFetch != null)
                {
                    sql += " and "+ f.dimTimestamp + " >= ?";
                    bindvars.add(new BindVariable(1, lastFetch, "timestamp"));
                }
            }
            if (f.checkLastId)
            {
                String lastFetch = Dictionary.getInstance().getLastFetch(f);
                if (lastFetch != null)
                {
                    // Because the filter is >=, the row with the stored last id is read again on
                    // each run.
                    sql += " and "+ f.dimId + " >= ?";
                    bindvars.add(new BindVariable(1, lastFetch, "integer"));
                }
            }
        }
        // dim-where is added on every load, full or incremental.
        if (f.dimWhere != null)
            sql += " and " + f.dimWhere;
        return sql;
    }


    // SAX handlers:
    public void startElement(String uri, String localName, String elementName, Attributes atts)
    {
        // Clears the text so each element's value starts empty. An element whose text is only
        // whitespace leaves currVar null.
        currVar = null;
    }


    /**
     * SAX may deliver one text value over several calls, so the pieces are joined.
     */
    public  void characters(char[] text, int start, int length)
    {
        String currentValue = new String(text, start, length);
        // Set current string to concat(prevString, newValue)
        // XML adds empty string elements when the sax parser got to new line, so ignore them
        if (!(currentValue.trim().equals("")))
        {
            if (currVar == null)
                currVar = currentValue;
            else
                currVar = currVar + currentValue;
        }
    }


    public void endElement(String uri, String localName, String elementName) throws SAXException
    {
        // A code element with any value other than "0" marks a retriever error. The query is then
        // run again in document form only to add its result to the message.
        if (elementName.equals("code") && !currVar.equals("0"))
        {
            String errMsg = "Grouping: Error in PW retriever. Error code: " + currVar + StringUtils.newLine() + " Additional information: " ;
            errMsg += "sql: "+sql;
            Iterator it = bindvars.iterator();
            while (it.hasNext())
                errMsg += " bindvar="+((BindVariable) it.next()).getVarValue();
            // add to the error msg some more information on how to repro the problem...
            Document doc = null;
            try
            {
                // Failures of this diagnostic rerun are ignored, so the original error code is
                // still reported.
                doc = PwWrapper.execSingleFreeQuery("1", sql, bindvars);
            } catch (Exception e)
            {
            }
            if (doc != null)
                errMsg += StringUtils.newLine() + "result from query: " + (new XMLOutputter().outputString(doc));
            throw new SAXException(errMsg);
        }
        else if (elementName.equals(f.dimId))
        {
            // update last saved row
            dimId = currVar;
            // Column values are recognised by element names equal to f.dimId and f.dimVal. A
            // non-integer id throws NumberFormatException here, which stops the parse and so the
            // load.
            if (f.checkLastId)
            {
                intDimId = Integer.parseInt(dimId);
                if (lastDimId < intDimId)
                    lastDimId = intDimId;
            }
        }
        else if (elementName.equals(f.dimVal))
        {
            // update last saved row
            dimVal = currVar;
        }
        else if (elementName.equals("row"))
        {
            try
            {
                // At the end of each row the group is looked up from the row's value. If
                // grp-grp-name is configured the group name is written, otherwise the group id. A
                // row with no matching group is logged and skipped.
                GroupingColumns groupingColumns = GroupingClass.getInstance().getGroup(f.tech, f.id, dimVal );
                String groupName = null;
                String groupId = null;
                String ruleId = null;

                if(groupingColumns != null)
                {
                    groupName = groupingColumns.getGroupName();
                    groupId = groupingColumns.getGroupId();
                    ruleId = groupingColumns.getRuleId();
                }
                String group = f.grpGrpName!=null?groupName:groupId;
                if (group != null)
                {
                    this.pw.addRow(dimId, group, ruleId);

                    logger.finest("-1", "Grouping assigned for dim-id: " + dimId + " dim-val: "+dimVal+" Group ID: "+group +",Rule ID = "+ruleId, null);
                }
                else
                {
                    logger.finest("-1", "No grouping assigned for dim-id: " + dimId +" dim-val: "+dimVal, null);
                }
            } catch (Exception e)
            {
                // Wrapping the error in SAXException stops the parser, and load then reports it as
                // a parse error for the dim table.
                throw new SAXException(e);
            }
        }
    }


    /**
     * Manual run: loads the "OS"/"S" entry incrementally using relative dictionary paths. It then
     * persists the control table so the next run starts from the recorded value.
     */
    public static void main(String args[])
    {
        Logger logger = LogService.loadLogger("grouping");

        try
        {
            GroupingSettings.setDictionary("./products/insight/FocalPoint/etc/group-dictionary.xml");
            GroupingSettings.setMultiDictPattern("./products/insight/FocalPoint/etc/","group-dictionary-");
            new DimGrpLoader(logger).load(Dictionary.getInstance().getEntry("OS", "S"),  true);
            Dictionary.getInstance().persistControlTable();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
