/*
 * Builds named Parser instances from configuration elements and stores them in a caller-supplied
 * map, keyed by each element's tag name. The implementation attribute selects the class, and the
 * element's params child is handed to its constructor.
 */
package com.sydalia.db.loader.conf.parsers;

import com.sydalia.db.loader.XMLUtils;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ParserFactory {
    private final static String NO_PARSER_IMPL_MSG = "5500511";
    private final static String UNKNOWN_PARSER_IMPL_MSG = "5500512";
    private final static String FAIL_LOAD_PARSER_CONFIG_MSG = "5500513";

    public void loadParserConfiguration(List parsersConf, Map parsers, Logger log) {

        Iterator i = parsersConf.iterator();
        while (i.hasNext()) {
            Element parserConf = (Element) i.next();

            String name = parserConf.getName();
            String implementation = XMLUtils.getAttribute(parserConf, "implementation", false, false);

            if (log.isLoggerLevelEnabled(Level.FINE))
                log.fine("Loading configuration for parser " + name + " implementation " + implementation);

            // Elements without an implementation attribute, with an unknown one, or whose
            // constructor throws are logged and skipped, so the map only gains parsers that were
            // actually built.
            if (implementation == null) {
                log.config(NO_PARSER_IMPL_MSG, null, new Object[] { name });
                continue;
            }

            try {
                Parser p = null;
                Element params = parserConf.getChild("params");
                if (implementation.equals("property-style-parser"))
                    p = new PropertyStyleParser(params);
                else if (implementation.equals("file-name-parser"))
                    p = new FileNameParser(params);
                else {
                    log.config(UNKNOWN_PARSER_IMPL_MSG, null, new Object[] { implementation, name });
                    continue;
                }

                // A later element with the same tag name replaces the earlier parser under that
                // key.
                parsers.put(name, p);
            } catch (Exception e) {
                log.config(FAIL_LOAD_PARSER_CONFIG_MSG, null, new Object[] { name }, e);
            }
        }
    }
}
