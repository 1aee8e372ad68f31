package com.sydalia.infra.supportfiles.core;

import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.supportfiles.SupportLogger;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Element;

/***
 * Data object to hold a files structure that need to collect for support package report
 */
public class DataFile {
    private DbServer m_server;

    private String m_fileWildCard;

    private String m_fileWildCardPrefix = null;
    private String m_fileWildCardSuffix = null;

    /**
     * Constructor
     *
     * @param settings setting that can contain files to add or remove from the support package report
     * @param server server to collect support for
     * @param instanceName instance name of the product
     * @throws PssInternalException
     */
    public DataFile(Element settings, Server server, String instanceName) throws PssInternalException {
        // The element text is the path pattern relative to the install root; a "./" prefix is
        // added so it matches the listed paths.
        m_fileWildCard = settings.getText();

        if (!m_fileWildCard.startsWith("./"))
            m_fileWildCard = "./" + m_fileWildCard;

        //replace the general product/installation info in the script name
        m_fileWildCard = SupportUtil.replaceText(m_fileWildCard, "%server%", server.getDbServer().getName());
        // Placeholders are replaced before matching, so patterns may hold %server%, %hostname% and
        // %instance%.
        m_fileWildCard = SupportUtil.replaceText(m_fileWildCard, "%hostname%", server.getHostName());
        m_fileWildCard = SupportUtil.replaceText(m_fileWildCard, "%instance%", instanceName);

        String target = settings.getAttributeValue("target");
        if (target == null)
            m_server = null;
        else {
            //get the target if this file should exist on other server
            String product = target.substring(0, target.indexOf('/'));
            // target has the form "product/installation"; the text before the first '/' is the
            // product.
            String installation = target.substring(target.indexOf('/') + 1);

            ComponentInstallationType type = RegisteredProducts.getInstance().getTypes().getType(product, installation,
                    true);
            DbInstallation dbInstallation = DbInstallation.loadByComponentInstallationType(server.getDbServer().getProxy(),
                    type, false, false);

            //installation exist on other server
            //updating the instance location to its server
            if (dbInstallation != null)
                m_server = dbInstallation.getServer();
        }
    }

    /**
     * Drops .bat and .exe files by name, case-insensitively.
     */
    private boolean omitFile(String fileName) {
        //dont want to enter it in the support pack because this not text file

        String lower = EnhancedString.lower(fileName);
        if (lower.endsWith(".bat") || lower.endsWith(".exe"))
            return true;

        return false;
    }

    /**
     *
     * get the files that need to translate in the support pack
     * @param allFiles fil list on server
     * @return file that need to copy from the folder
     */
    public HashSet<String> collect(HashSet<String> allFiles) {
        // Matching runs first, then the excluded extensions are removed.
        HashSet<String> filesSet = getFilesSet(allFiles);

        return omitBadFiles(filesSet);
    }

    private HashSet<String> omitBadFiles(HashSet<String> filesSet) {
        Iterator<String> gotFiles = filesSet.iterator();
        HashSet<String> returnSet = new HashSet<String>();
        while (gotFiles.hasNext()) {
            String file = gotFiles.next();
            if (!omitFile(file))
                returnSet.add(file);
        }

        return returnSet;
    }

    private HashSet<String> getFilesSet(HashSet<String> allFiles) {
        SupportLogger.fine("searching files for (" + m_fileWildCard + ")");
        // Without '*' the pattern needs an exact path match, e.g. "./logs/a.txt".
        if (m_fileWildCard.indexOf("*") == -1) {

            //no "*" need to find the file (better than also with "*"
            HashSet<String> foundFiles = new HashSet<String>();
            if (allFiles.contains(m_fileWildCard)) {
                SupportLogger.fine("file for (" + m_fileWildCard + ") found(" + m_fileWildCard + ")");
                foundFiles.add(m_fileWildCard);
            }
            return foundFiles;
        }

        //there is "*" need to find wild card
        if (m_fileWildCard.indexOf("**") == -1)
            //single "*" matches inside one level of the path
            return collectForAstrik(allFiles, false);

        //there is "**" that matches the text before the first "*" and after the last "*"
        return collectForAstrik(allFiles, true);
    }

    private HashSet<String> collectForAstrik(HashSet<String> allFiles, boolean doubleAstrik) {
        HashSet<String> foundFiles = new HashSet<String>();

        Iterator<String> files = allFiles.iterator();
        while (files.hasNext()) {
            String file = files.next();

            if (checkFileForAstrik(file, doubleAstrik)) {
                SupportLogger.fine("file for (" + m_fileWildCard + ") found(" + file + ")");
                foundFiles.add(file);
            }
        }

        return foundFiles;
    }

    private void divideFilter() {
        if (m_fileWildCardSuffix != null)
            return;

        m_fileWildCardPrefix = m_fileWildCard.substring(0, m_fileWildCard.indexOf("*"));
        m_fileWildCardSuffix = m_fileWildCard.substring(m_fileWildCard.lastIndexOf("*") + 1);
    }

    private boolean checkFileForAstrik(String fileName, boolean doubleAstrik) {
        if (doubleAstrik)
            return checkForDoubleAstrik(fileName);

        return checkForOneAstrik(fileName);
    }

    private boolean checkForDoubleAstrik(String fileName) {
        divideFilter();

        //file contain the wildcard suffix & postfix
        if (fileName.startsWith(m_fileWildCardPrefix) && fileName.endsWith(m_fileWildCardSuffix))
            return true;

        return false;
    }

    private boolean checkForOneAstrik(String fileName) {
        StringTokenizer fileTok = new StringTokenizer(fileName, "/");
        StringTokenizer patternTok = new StringTokenizer(m_fileWildCard, "/");

        while (fileTok.hasMoreTokens() && patternTok.hasMoreTokens()) {
            String currentFileWord = fileTok.nextToken();
            String currentPatternWord = patternTok.nextToken();

            if (!wordMatch(currentFileWord, currentPatternWord))
                return false;
        }

        // Both paths must have the same number of segments; the non-short-circuit '|' tests both
        // tokenizers.
        if (fileTok.hasMoreTokens() | patternTok.hasMoreTokens())
            //still didn't finish tokenize both
            return false;

        return true;
    }

    private boolean wordMatch(String file, String pattern) {
        if (file.equals(pattern))
            return true;

        // Only the first '*' in a segment counts; the rest of the segment after it is a literal
        // suffix.
        int pos = pattern.indexOf("*");

        if (pos == -1)
            return false;

        String prefix = pattern.substring(0, pos);
        String suffix = pattern.substring(pos + 1);

        if (!file.startsWith(prefix))
            return false;

        // The suffix is checked on the text after the prefix so that they cannot overlap, e.g.
        // "ab" does not match "ab*b".
        String fileEnd = file.substring(prefix.length());
        if (!fileEnd.endsWith(suffix))
            return false;

        return true;
    }

    /**
     * hand this file over to its target server when it lives on another server
     * @param allServers all the servers of product installed
     * @param myServer check for the server of instance to install
     * @return true if the file was handed over to another server
     * @throws PssInternalException
     */
    public boolean handleCrossServers(Collection<ServerHandler> allServers, DbServer myServer)
            throws PssInternalException {
        // No target attribute, or a target installation that was not found, keeps the file on this
        // server.
        if (m_server == null)
            return false;

        if (myServer.equals(m_server))
            return false;

        ServerHandler target = getServer(allServers, m_server);

        // Returns false when the target server has no handler in this run, so the file set stays
        // with the current server.
        if (target == null)
            //target server not in the list
            return false;

        // Wrapped in a fresh Data so the target merges it like any other configuration.
        Data data = new Data();
        data.append(this);

        target.addCrossServerData(data);

        return true;
    }

    private ServerHandler getServer(Collection<ServerHandler> allServers, DbServer myDbServer) {
        for (ServerHandler handler : allServers) {
            if (handler.getDbServer().equals(myDbServer))
                return handler;
        }

        return null;
    }
}
