/*
 * Load step that scans the string fields of each record for characters illegalChar rejects as XML
 * content. It either replaces them with a configured character or rejects the whole record.
 * construct picks the mode from the replace-with parameter. execute then rewrites the affected
 * fields in the record and leaves non-string and null fields alone.
 */
package com.sydalia.db.loader.conf.steps;

import com.sydalia.db.loader.DataField;
import com.sydalia.db.loader.DataRecord;
import com.sydalia.db.loader.LoadRequestContext;
import com.sydalia.db.loader.XMLUtils;
import com.sydalia.db.loader.conf.FieldConfiguration;
import com.sydalia.db.loader.conf.FileTypeConfiguration;
import com.sydalia.shared.loader.productDirectLoad.ProductDirectLoader;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class InvalidXMLReplaceStep implements LoadStep {

    private static char default_replacement = '?';
    private final static String INVALID_XML_CHAR_MSG = "5500515";

    char replaceWith = default_replacement;
    /**
     * False only when replace-with is configured but empty, which switches the step from replacing
     * to rejecting.
     */
    boolean shouldBeReplaced = true;

    private FileTypeConfiguration typeConf = null;

    public void construct(Element params, FileTypeConfiguration typeConf, Logger log) {
        this.typeConf = typeConf;

        if (params != null) {
            String replaceStr = XMLUtils.getChildText(params, "replace-with", true, false);
            if (replaceStr != null) {
                // An empty replace-with means reject; otherwise only its first character is used,
                // e.g. "_x" gives '_'. Without replace-with the default '?' stays.
                if (replaceStr.length() == 0) {
                    shouldBeReplaced = false;
                    if (log.isLoggerLevelEnabled(Level.FINE))
                        log.fine("InvalidXMLReplaceStep will discard records containing invalid XML characters.");
                } else
                    replaceWith = replaceStr.charAt(0);
            }
        }

        if (shouldBeReplaced && log.isLoggerLevelEnabled(Level.FINE))
            log.fine("InvalidXMLReplaceStep will replace invalid XML characters with '" + replaceWith + "'");
    }

    public List columnList() {
        return null;
    }

    public boolean execute(ProductDirectLoader loader, LoadRequestContext loadContext, DataRecord record, Logger log) {
        Iterator i = record.values().iterator();
        while (i.hasNext()) {
            DataField field = (DataField)i.next();

            // only string fields are checked
            if (field.config().fieldType() != FieldConfiguration.STRING)
                continue;

            String value = field.stringValue();
            if (value == null)
                continue;

            boolean hasInvalidChars = false;
            char[] valueChars = value.toCharArray();
            // Every character is checked so each illegal one is replaced; e.g. a, U+0001, b
            // becomes a?b with the default.
            for (int ic=0; ic<valueChars.length; ic++)
                if (illegalChar(valueChars[ic])) {
                    hasInvalidChars = true;

                    if (!shouldBeReplaced) {
                        log.config(INVALID_XML_CHAR_MSG, null, new Object[] { field.name() });
                        return false;
                    }

                    valueChars[ic] = replaceWith;
                }

            // The field is rewritten only when something changed, and that change is logged at
            // fine level under the same message id.
            if (hasInvalidChars) {
                value = new String(valueChars);
                record.put(field.name(), value);
                log.fine(INVALID_XML_CHAR_MSG, null, new Object[] { field.name() });
            }
        }

        return true;
    }

    private static char ch_037 = 0x001f;
    private static char ch_uD800 = 0xd800;
    private static char ch_uDFFF = 0xdfff;
    private static char ch_uFFFE = 0xfffe;
    private static char ch_tab = 0x0009;
    private static char ch_ln = 0x000a;
    private static char ch_cr = 0x000d;

    /**
     * Allows 0x20–0xD7FF and 0xE000–0xFFFD, plus tab, line feed and carriage return. Every other
     * control character, each surrogate unit in D800–DFFF (paired or not), and FFFE and FFFF are
     * illegal. For example, 0x41 passes the first test, 0x09 is an allowed control character, and
     * 0x01 and 0xD800 are illegal.
     */
    private boolean illegalChar(char c) {
        if ( (c > ch_037) && (c < ch_uD800) || 
        	 (c > ch_uDFFF) && (c < ch_uFFFE) )
            return false;
        if (c <= ch_037) {
            if ( (c == ch_tab) || (c == ch_ln) || (c == ch_cr))
                return false;
            return true;
        }
        if ((c <= ch_uDFFF) && (c >= ch_uD800))
            return true;
        if (c >= ch_uFFFE)
            return true;

        return false;
    }
}
