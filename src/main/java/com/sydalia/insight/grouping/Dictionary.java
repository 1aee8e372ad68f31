/*
 * Loads the grouping dictionary XML and indexes its fields, and keeps a small control table of
 * last-fetch values, one per field. Each child of the root is a source whose element name is the
 * tech, and each child of a source becomes a Field. Each Field is indexed both by "tech-id" and by
 * its resolved dim table. When a directory and pattern are set, extra dictionary files are merged
 * in as further sources before indexing. Loaders read a field's last-fetch value before an
 * incremental load and set it afterwards. persistControlTable must then be called to write the
 * table back to disk.
 */
package com.sydalia.insight.grouping;

import com.sydalia.shared.util.files.TokFileList;
import com.sydalia.shared.util.logger.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

// implement singleton
public class Dictionary
{
    /**
     * Created lazily by getInstance. The constructor reads GroupingSettings, so the settings must
     * be in place before the first call.
     */
    private static Dictionary dict = null;

    private Logger logger = null;
    /**
     * Element names of the sources under the root, which may include sources merged from the
     * pattern files.
     */
    private Set techs = new HashSet();
    /**
     * Maps a resolved dim table name to a List of the Fields that read from it. Several fields,
     * even from different techs, can share one table.
     */
    private Map dictByDimTable = new HashMap();
    /**
     * A later field with the same tech and element name replaces the earlier one in this map. Both
     * entries still stay in dictByDimTable.
     */
    private Map dictByTechIdent = new HashMap();    // keyed by "tech-id"
    /**
     * In-memory control table: a root element with one child per loaded field, holding that
     * field's last-fetch text.
     */
    private Document controlTable = null;


    /**
     * Builds the dictionary on the first call. If the constructor throws, dict stays null, so the
     * next call tries again.
     */
    static Dictionary getInstance() throws GroupingException
    {
        if (dict == null)
            dict = new Dictionary();
        return dict;
    }


    private Dictionary() throws GroupingException
    {
        Document doc = null;
        Document loneDictDoc = null;                         // Holds Lone Dictionary file to be attached to the main Dictionary document
        SAXBuilder sax = new SAXBuilder();

        // An empty dictionary path fails before any file is opened.
        if (GroupingSettings.dictionary.length() == 0) // No dictionary file was assigned
            throw new GroupingException("Grouping: Dictionary file not assigned.");

        try
        {
            // External entities are switched off on this builder, which also parses the extra
            // dictionary files below.
            sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
            sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = sax.build(new FileInputStream(GroupingSettings.dictionary));

            // If multiDictPatternPath & multiDictPattern are set, attach the first element of each matching file to the main dictionary.
            if ((GroupingSettings.multiDictPatternPath != null) && (GroupingSettings.multiDictPattern != null))
            {
                TokFileList loneDictFiles = new TokFileList(GroupingSettings.multiDictPatternPath
                        , GroupingSettings.multiDictPattern, "xml");
                // Example: with two matching files, the first child of each file's root is moved
                // under the main root, so they are indexed as two more sources. Any other children
                // of those roots are ignored.
                for (int i = 0; i < loneDictFiles.fileList().length; i++)
                {
                    String dictFile = loneDictFiles.fileList()[i].getPath();
                    loneDictDoc = sax.build(dictFile);
                    Element elm = (Element) loneDictDoc.getRootElement().getChildren().get(0);
                    // A JDOM element can have only one parent, so the element must be detached
                    // before it is added to the main document.
                    elm.detach();
                    doc.getRootElement().addContent(elm);
                }
            }

        } catch (Exception e)
        {
            // Any failure in this block is reported as a dictionary load error, including a
            // pattern file whose root has no children.
            throw new GroupingException("Grouping: Error loading dictionary file " + GroupingSettings.dictionary, e);
        }

        // There is a check here in case the logger hasnt been set yet
        if (logger != null)    //  log doc for debugging purposes:
        {
            try
            {
                XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
                logger.finest("-1", outputter.outputString(doc.getRootElement()), null);
            } catch (Exception e)
            {
            }
        }

        Element source;
        Iterator src_it = doc.getRootElement().getChildren().iterator();
        while (src_it.hasNext())
        {
            source = (Element) src_it.next();
            // The source element name is the tech; for example, a root child <OS> gives the tech
            // "OS".
            String tech = source.getName();
            techs.add(tech);
            Iterator fld_it = source.getChildren().iterator();
            while (fld_it.hasNext())
            {
                Field f = new Field(tech, (Element) fld_it.next());
                // Example: field <S> under <OS> is stored under the key "OS-S", which is the key
                // getEntry("OS", "S") builds.
                dictByTechIdent.put(tech + "-" + f.id, f);
                // The grouping key is the dim table name after placeholder substitution, not the
                // raw attribute value.
                List fields = (List) dictByDimTable.get(f.dimTable);
                if (fields == null)
                    fields = new ArrayList();
                fields.add(f);
                dictByDimTable.put(f.dimTable, fields);
            }
        }
        try
        {
            controlTable = (new SAXBuilder()).build(new FileInputStream(GroupingSettings.controlTable));
        } catch (FileNotFoundException e)
        {
            // A missing control table file starts an empty table whose root is
            // grouping-control-table. Any other read or parse error aborts construction.
            controlTable = new Document(new Element("grouping-control-table"));
        } catch (IOException e)
        {
            throw new GroupingException("Grouping: Error loading control table " + GroupingSettings.controlTable, e);
        } catch (JDOMException e)
        {
            throw new GroupingException("Grouping: Error loading control table " + GroupingSettings.controlTable, e);
        }
        if (logger != null)  print();
    }


    void setLogger(Logger logger)
    {
        this.logger = logger;
    }


    /**
     * Returns the live set, not a copy.
     */
    Set getAllTechs()
    {
        return techs;
    }


    /**
     * Returns null when no field has this tech and id.
     */
    Field getEntry(String tech, String id)
    {
        return (Field) dictByTechIdent.get(tech+"-"+id);
    }


    /**
     * Returns the live list of fields for a dim table, or null when no field uses that table.
     */
    List getEntry(String dimTable)
    {
        return (List) dictByDimTable.get(dimTable);
    }


    /**
     * Returns null when the field has no entry yet. In that case DimGrpLoader adds no incremental
     * filter and reads the whole dim table.
     */
    String getLastFetch(Field f)
    {
        return controlTable.getRootElement().getChildText(controlTableEntry(f));
    }


    /**
     * Creates the field's element on first use and overwrites its text on later calls. The change
     * stays in memory until persistControlTable runs.
     */
    void setLastFetch(Field f, String toUpdate)
    {
        String elmName = controlTableEntry(f);
        Element tblElm = controlTable.getRootElement().getChild(elmName);
        if (tblElm == null)
        {
            tblElm = new Element(elmName);
            controlTable.getRootElement().addContent(tblElm);
        }
        tblElm.setText(toUpdate);
    }


    /**
     * Overwrites the control table file with the whole in-memory document.
     */
    void persistControlTable() throws GroupingException
    {
        FileWriter writer = null;
        try
        {
            // The FileWriter is closed after writing so the output is flushed to disk.
            writer = new FileWriter(GroupingSettings.controlTable);
            new XMLOutputter().output(controlTable, writer);
            // After a successful close, writer is set to null so the finally block does not close
            // it again. If writing fails, finally closes the writer and ignores any close error.
            writer.close();
            writer = null;
        } catch (IOException e)
        {
            throw new GroupingException("Grouping: Error writing control table " + GroupingSettings.controlTable, e);
        } finally
        {
            if (writer != null)
                try { writer.close(); } catch (IOException e) { }
        }
    }


    /**
     * Element name for a field, built from tech, id and dim table. For example, tech OS, id S and
     * dim table DIM_S give OS_S_DIM_S. JDOM rejects invalid element names, so these three values
     * must combine into a valid XML name.
     */
    private String controlTableEntry(Field f)
    {
        return f.tech+"_"+f.id+"_"+f.dimTable;
    }


    /**
     * Copies the entries into a TreeMap so they print sorted by "tech-id", which keeps each tech's
     * fields together. A source header is added whenever the tech prefix changes. A logger must be
     * set before calling this.
     */
    void print()
    {
        SortedMap sorted = new TreeMap();
        Iterator it = dictByTechIdent.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry me = (Map.Entry)it.next();
            sorted.put(me.getKey(), me.getValue());
        }
        String tech = null, prevTech = null;
        it = sorted.entrySet().iterator();
        logger.finest("-1", "Dictionary loaded:", null);
        String msg = Constants.newLine();
        while (it.hasNext())
        {
            Map.Entry me = (Map.Entry)it.next();
            // The tech is the part of the key before its first '-'.
            tech = ((String)me.getKey()).substring(0, ((String)me.getKey()).indexOf('-'));
            if (prevTech == null || !prevTech.equals(tech))
            {
                msg += "source: " + tech + Constants.newLine();
                prevTech = tech;
            }
            msg += "\t" + (Field)me.getValue() + Constants.newLine();
        }
        logger.finest("-1", msg, null);
    }



    /**
     * One dictionary entry with its placeholders resolved. It names the dim table and columns to
     * read from and the group table and columns to write to.
     */
    class Field
    {
        String tech;
        String name;
        String id;
        String dimTable;
        String dimId;
        String dimVal;
        String dimExp;
        String dimTimestamp;
        String dimWhere;
        String grpTable;
        String grpDimId;
        String grpGid;
        String grpGrpName;
        boolean checkLastId = false;
        String grpRuleId = null;

        /**
         * The placeholder map is built as the attributes are read. ~tech~, ~id~ and ~name~ are all
         * in the map before the first substituted attribute, dim-table, is processed. A missing
         * required attribute throws GroupingException naming that attribute.
         */
        Field(String tech, Element elm) throws GroupingException
        {
            HashMap patterns = new HashMap();
            this.tech = tech;
            patterns.put(Constants.TECH_PATTERN, tech);
            id = elm.getName();
            patterns.put(Constants.ID_PATTERN, id);
            name = elm.getAttributeValue(Constants.NAME_ATTR);
            if (name == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.NAME_ATTR);
            patterns.put(Constants.NAME_PATTERN, name);
            dimTable = elm.getAttributeValue(Constants.DIM_TABLE_ATTR);
            if (dimTable == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.DIM_TABLE_ATTR);
            dimTable = StringUtils.replacePatterns(dimTable, patterns);
            dimId = elm.getAttributeValue(Constants.DIM_ID_ATTR);
            if (dimId == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.DIM_ID_ATTR);
            dimId = StringUtils.replacePatterns(dimId, patterns);
            dimVal = elm.getAttributeValue(Constants.DIM_VAL_ATTR);
            if (dimVal == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.DIM_VAL_ATTR);
            dimVal = StringUtils.replacePatterns(dimVal, patterns);
            dimExp = elm.getAttributeValue(Constants.DIM_EXP_ATTR);
            if (dimExp != null)
                dimExp = StringUtils.replacePatterns(dimExp, patterns);
            dimTimestamp = elm.getAttributeValue(Constants.DIM_TIMESTAMP_ATTR);
            if (dimTimestamp != null)
                dimTimestamp = StringUtils.replacePatterns(dimTimestamp, patterns);
            dimWhere = elm.getAttributeValue(Constants.DIM_WHERE_ATTR);
            if (dimWhere != null)
                dimWhere = StringUtils.replacePatterns(dimWhere, patterns);
            grpTable = elm.getAttributeValue(Constants.GRP_TABLE_ATTR);
            if (grpTable == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.GRP_TABLE_ATTR);
            grpTable = StringUtils.replacePatterns(grpTable, patterns);
            grpDimId = elm.getAttributeValue(Constants.GRP_DIM_ID_ATTR);
            if (grpDimId == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.GRP_DIM_ID_ATTR);
            grpDimId = StringUtils.replacePatterns(grpDimId, patterns);
            grpGid = elm.getAttributeValue(Constants.GRP_GID_ATTR);
            if (grpGid != null)
                grpGid = StringUtils.replacePatterns(grpGid, patterns);
            grpGrpName = elm.getAttributeValue(Constants.GRP_GNAME_ATTR);
            // Exactly one of grp-grp-id and grp-grp-name must be present. DimGrpLoader uses which
            // one is set to choose whether it writes the group name or the group id.
            if (grpGid == null && grpGrpName == null)
                throw new GroupingException("Grouping: Field attribute missing: " + Constants.GRP_GID_ATTR + " or " + Constants.GRP_GNAME_ATTR);
            if (grpGid != null && grpGrpName != null)
                throw new GroupingException("Grouping: Field attributes: " + Constants.GRP_GID_ATTR + " and " + Constants.GRP_GNAME_ATTR + " are mutually exclusive");

            if (grpGrpName != null)
            	grpGrpName = StringUtils.replacePatterns(grpGrpName, patterns);

            grpRuleId = elm.getAttributeValue(Constants.GRP_RULE_ID_ATTR);
            if (grpRuleId != null)
            	grpRuleId = StringUtils.replacePatterns(grpRuleId, patterns);

            // Boolean.valueOf is true only for "true", ignoring case. A missing or any other value
            // gives false.
            checkLastId = Boolean.valueOf(elm.getAttributeValue(Constants.CHECK_LAST_ID_ATTR)).booleanValue();
        }


        public String toString()
        {
            return "Field:"+name+"; id:"+id+"; dim-table:"+dimTable+"; dim-id:"+dimId+"; dim-val:"+dimVal+"; grp-table:"+grpTable+"; grp-dim-id:"+grpDimId+"; grp-gid:"+grpGid+"; check-last-id:"+checkLastId+"; grp-rule-id:"+grpRuleId;
        }
    }
}
