package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * This step checks what ID that a certain Page gets given and adds that value to an incoming Page. It assigns a new id to the page if
 * old id is not found in the database. It distincts pages by using up to 3 fields:
 * 1. Page Path - The path that was been asked from the server, notice Page ID is calculated from this field using String.hashCode method
 * 2. Parameter Part - The parameter attached to the request made to the server for that Page, notice this field is used to calculate Page ID
 * (Page Path and Parameter Path are divided with the splitter)
 * 3. Additional Parameter - (This parameter is optional), if this additional parameter is present it will be used to distinct pages as
 * well and also to calculate Page ID (it is divided from the rest with the second splitter, "$" by default)
 */
public class PageLRUIDLookupStep extends AbstractLRUIDLookupStep {

    public static String DEFAULT_SECOND_SPLITTER = "$";
    /**
     * Fields (for input records)
     */
    public String fieldAdditional;
    /**
     * Matching DB fields
     */
    public String dbFieldAdditional;

    public String secondSplitter;


    public void init(Conf conf) {
        super.init(conf);
        // Falls back to "$" when no second splitter is configured.
        this.secondSplitter = conf.getString("second-splitter", DEFAULT_SECOND_SPLITTER);


    }

    /**
     * The key is the lower-cased path, plus the splitter and parameter part when that is
     * non-empty, plus the second splitter and additional parameter when that is non-empty; so "/A"
     * and "/a" get the same hash.
     */
    protected long calculateHash(Record record) {
        String SMTStr = record.getStringValue(fieldPathPart);
        String parmPart = record.getStringValue(fieldParmPart);
        String PSPage = record.getStringValue(fieldAdditional);

        if (parmPart != null && !parmPart.equals("")) {
            SMTStr += splitter + parmPart;
        }
        if (PSPage != null && !PSPage.equals("")) {
            SMTStr += secondSplitter + PSPage;
        }

        return SMTStr.toLowerCase().hashCode();


    }

    /**
     * This method should be overriden to implement a query which takes into account additional parameters that may be used to distinct
     * one object from the other
     *
     * @param SMTHash The urlhash that was made from url and query
     * @param record  The original record that have more data that url and query
     * @return SQL query string with hash code calculated for url and query while any other data that needs to be used for distincting
     *         different objects with the same hash is left to be implemented in this method overriden by consumers that need it
     */
    protected String buildTypeSpecificQuery(Long SMTHash, Record record) {
        StringBuilder tmpQuery = new StringBuilder(queryBeginning);
        String additional = record.getStringValue(fieldAdditional);

        // The query uses the hash without the additional parameter, because the additional value
        // is matched by its own column condition below.
        tmpQuery.append(calculateDBHash(record));
        // An empty or null additional parameter adds no condition, so any row with the same path
        // and parameter hash matches.
        if (additional != null && !additional.equals("")) {
            tmpQuery.append(" and ");
            tmpQuery.append(dbFieldAdditional);
            tmpQuery.append(" = ");
            tmpQuery.append("'");
            // quotes are doubled so the value stays inside the SQL string literal
            tmpQuery.append(record.getStringValue(fieldAdditional).replace("'", "''"));
            tmpQuery.append("'");
        }


        return tmpQuery.toString();
    }

    /**
     * This hash leaves the additional parameter out on purpose: it must equal the value stored in
     * the database hash column, while calculateHash also folds in the additional parameter.
     */
    protected long calculateDBHash(Record record) {
        String SMTStr = record.getStringValue(fieldPathPart);
        String parmPart = record.getStringValue(fieldParmPart);

        if (parmPart != null && !parmPart.equals("")) {
            SMTStr += splitter + record.getStringValue(fieldParmPart);
        }

        // Lower-casing here must match calculateHash, or the same page would get two different
        // hashes.
        return SMTStr.toLowerCase().hashCode();


    }
}
