/*
 * Holds the PW data source's dictionary entries in memory, read from an XML file. loadDictionary
 * turns each child of the root element into a PWDictionaryKey (logical name, table name) and a
 * PWDictionaryItem. The item holds the physical name, type, an optional dimension join and
 * substitution flags. findDictionaryItem looks a key up exactly, then retries with table "*" so a
 * generic entry can serve any table.
 */
package com.sydalia.api.retriever.translation.dictionary.pw;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.ADbDictionary;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionaryItem;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionaryKey;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class PWDictionary
        extends ADbDictionary {
    /**
     * Sorted map: lookups use PWDictionaryKey.compareTo, which compares table name first, then
     * logical name.
     */
    private TreeMap<PWDictionaryKey, PWDictionaryItem> m_dictionaryItems = null;

    public PWDictionary() {
        m_dictionaryItems = new TreeMap<PWDictionaryKey, PWDictionaryItem>();
    }

    @Override
    public void loadDictionary(String dictionaryFileName)
            throws FocalPointException {
        SAXBuilder sax = new SAXBuilder();
        // Do not resolve external entities from the dictionary file
        sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Document doc = sax.build(new File(dictionaryFileName));
            // logical-name, table-name, physical-name and type must be present; a missing one
            // throws NullPointerException, which the catch below turns into FocalPointException
            // 9020053. Only the first character of type is kept, so empty type text fails the same
            // way.
            for (Element currElement : XmlUtility.getChildren(doc.getRootElement())) {
                PWDictionaryKey pwDictKey = new PWDictionaryKey();
                // The item keeps its key, and getRankedBy later reads the table name from it.
                PWDictionaryItem pwDictItem = new PWDictionaryItem(pwDictKey);
                pwDictKey.setLogicalName(currElement.getChild("logical-name").getText());
                pwDictKey.setTableName(currElement.getChild("table-name").getText());
                pwDictItem.setPhysicalName(currElement.getChild("physical-name").getText());
                pwDictItem.setType(currElement.getChild("type").getText().charAt(0));

                Element dimElement = currElement.getChild("dim-needed");
                // When dim-needed exists, dim-table and both join elements are required even if
                // its text is not TRUE; a value other than TRUE only sets the flag false.
                if (null != dimElement) {
                    pwDictItem.setDimNeeded((dimElement.getText()).equalsIgnoreCase("TRUE"));
                    pwDictItem.setDimTable(currElement.getChild("dim-table").getText());
                    pwDictItem.setDimJoinLeft(currElement.getChild("dim-join-left").getText());
                    pwDictItem.setDimJoinRight(currElement.getChild("dim-join-right").getText());

                    Element tmpElement = currElement.getChild("apply-filter");
                    if ((null != tmpElement) &&
                            (tmpElement.getText().equalsIgnoreCase("TRUE"))) {
                        pwDictItem.enableExecuteFilter();
                    }
                } else {
                    // Without dim-needed the strings become null, replacing the empty-string
                    // defaults set by the item's constructor.
                    pwDictItem.setDimNeeded(false);
                    pwDictItem.setDimTable(null);
                    pwDictItem.setDimJoinLeft(null);
                    pwDictItem.setDimJoinRight(null);
                }

                String repParams = currElement.getChildText("replace-params");
                // TRUE selects parameter replacement and rank selects rank replacement, both
                // case-insensitive; any other value leaves both off.
                if (null != repParams) {
                    if (repParams.equalsIgnoreCase("TRUE")) {
                        pwDictItem.enableReplaceParams();
                    } else if (repParams.equalsIgnoreCase("rank")) {
                        pwDictItem.enableReplaceRank();
                    }
                }

                // A later entry with the same table and logical name overwrites the earlier one.
                m_dictionaryItems.put(pwDictKey, pwDictItem);
            }

        } catch (Exception e) {
            // Entries parsed before the failure stay in the map, but the cache never stores this
            // instance because the exception propagates.
            Logger.severe("9020053");
            throw new FocalPointException(9020053, e);
        }
    }

    @Override
    public IDbDictionaryItem findDictionaryItem(IDbDictionaryKey dictKey)
            throws FocalPointException {
        PWDictionaryItem rc = null;
        // Only PW keys can match the map's keys; any other key is logged and rejected with error
        // 9020620.
        if (!(dictKey instanceof PWDictionaryKey)) {
            Logger.warning("9020620",
                    new Object[]{dictKey}, null);
            throw new FocalPointException(9020620);
        }
        PWDictionaryKey pwDictKey = (PWDictionaryKey) dictKey;

        Object obj = m_dictionaryItems.get(dictKey);
        if (null == obj) {
            // Fall back to the entry that applies to any table
            pwDictKey.setTableName("*");
            obj = m_dictionaryItems.get(pwDictKey);
            if (null != obj) {
                rc = (PWDictionaryItem) obj;
            }
        } else {
            rc = (PWDictionaryItem) obj;
        }
        return rc;
    }

}
