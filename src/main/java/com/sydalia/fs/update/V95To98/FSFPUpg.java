/*
 * Installs the focal point service during an update by extracting a package shared by all
 * platforms, then one for the current server's OS, and then calling serviceUpdateInit with an init
 * descriptor path, the shared package name and the two constant XML fragments as the previous
 * class path and JVM options. Only install does work: the other interface methods are empty and
 * the disk space reported is 0.
 */
package com.sydalia.fs.update.V95To98;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

/**
 * Recreates the FS Focal Point install + inserts classpath updates in registry.
 */
public class FSFPUpg implements InterfaceUpdateClass {
    /**
     * JVM options fragment passed to serviceUpdateInit as the previous options: a 320 MB maximum
     * heap and headless AWT. The leading empty string only starts the concatenation.
     */
    private static final String PREVIOUS_JVM_OPTIONS = "" +
                                                       "<jvm-options>" +
                                                       " <option>-Xmx320m</option>" +
                                                       " <option>-Djava.awt.headless=true</option>" +
                                                       "</jvm-options>";

    /**
     * Class path fragment passed to serviceUpdateInit as the previous class path. It uses
     * relative, backslash-separated jar paths joined by semicolons, and the psin and psfs entries
     * are wildcard patterns.
     */
    public final static String PREV_CLASS_PATH =
            "<class-path>java\\lib\\psin*.jar;" +
                         "java\\lib\\psfs*.jar;" +
                         "java\\3rd_party\\jasperreports.jar;" +
                         "java\\3rd_party\\jfreechart.jar;" +
                         "java\\3rd_party\\jcommon.jar;" +
                         "java\\3rd_party\\itext.jar;" +
                         "java\\3rd_party\\iTextAsian.jar;" +
                         "java\\3rd_party\\sqlserver.jar;" +
                         "java\\3rd_party\\commons-logging.jar;" +
                         "java\\3rd_party\\commons-collections.jar;" +
                         "java\\3rd_party\\commons-dbcp.jar;" +
                         "java\\3rd_party\\commons-pool.jar;" +
                         "java\\3rd_party\\hsqlExtension.jar;" +
                         "java\\3rd_party\\hsqldb.jar;" +
                         "java\\3rd_party\\log4j.jar;" +
                         "java\\3rd_party\\jdom.jar;" +
                         "java\\3rd_party\\jlogger.jar;" +
                         "java\\3rd_party\\oracle.jar;" +
                         "java\\3rd_party\\servlet.jar;" +
                         "java\\3rd_party\\velocity.jar;" +
                         "java\\3rd_party\\xml-apis.jar;" +
                         "java\\3rd_party\\xercesImpl.jar;" +
                         "java\\3rd_party\\jakarta-regexp.jar;" +
                         "java\\3rd_party\\poi.jar;" +
                         "java\\3rd_party\\mail.jar;" +
                         "java\\3rd_party\\db2jcc.jar;" +
                         "java\\3rd_party\\concurrent_comp.jar;" +
                         "java\\3rd_party\\openmap.jar" +
                         "</class-path>";
    /**
     * Default constructor.
     */
    public FSFPUpg() {
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public void createPreActionItems(InterfaceUpdateClassUtilities utils) throws PssInternalException {
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities utils) throws PssInternalException {
        // Zero means this step reports no disk space need to the updater.
        return 0;
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public void initialize(Element fragment) throws PssInternalException {
    }

    /**
     * Extract 2 predefined packages and create service
     */
    public void install(InterfaceUpdateClassUtilities utils) throws PssInternalException {
        // The shared package is extracted first, before the OS-specific one and before the service
        // update that follows.
        utils.packageExtractOnCurrentServer("psfs_focal_ALL.zip", true);
        // The package name comes from the current server's OS flavor, so a flavor value F gives
        // "psfs_focal_F.zip".
        utils.packageExtractOnCurrentServer("psfs_focal_" + utils.getServerDetailsCurrent().getOsFlavor() + ".zip",
                                                       true);
        // Runs last, after both packages are extracted. It pairs the init descriptor with the
        // shared package and hands over the two constant fragments.
        utils.serviceUpdateInit("products/foresight/bin/psfs_focal_init.xml",
                                "psfs_focal_ALL.zip",
                                PREV_CLASS_PATH,
                                PREVIOUS_JVM_OPTIONS,
                                true);
    }

    /**
     * No implementation needed - required by <code>InterfaceUpdateClass</code>
     */
    public void rollback(Throwable t, InterfaceUpdateClassUtilities utils) throws PssInternalException {
    }
}
