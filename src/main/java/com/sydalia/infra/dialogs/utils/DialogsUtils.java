/*
 * Static helpers for dialog code that share no state. They read error codes and affected-row
 * counts from database response documents, load XML from one file or from every .xml file in a
 * directory, and pack a dotted IPv4 address into a number. They also turn name/value parameter
 * elements into a table with a resolved proxy id, tag rule parameters as plain or wildcard, and
 * double single quotes in text.
 */
package com.sydalia.infra.dialogs.utils;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public final class DialogsUtils {
    private DialogsUtils() {
    }

    /**
     * Expects rowset-info/affected-rows under the given element. A missing child throws
     * NullPointerException, and non-numeric text throws NumberFormatException.
     */
    public static int getAffectedRows(Element rowset) {
        String affectedRows = rowset.getChild("rowset-info").getChildText(
                "affected-rows");
        return Integer.parseInt(affectedRows);
    }


    /**
     * Returns true as soon as the root or any rowset child carries an error code other than the
     * text "0". The comparison is on text, so "00" counts as an error.
     */
    public static boolean checkErrorCodesExistence(Document doc)
            throws PssInternalException {

        String errorCode = null;

        Element rowsets = doc.getRootElement();

        try {
            // A missing error or code element under the root is reported as an invalid rowsets
            // element.
            errorCode = rowsets.getChild("error").getChild("code").getText();
        } catch (NullPointerException e) {
            throw new InfraException(e, DialogMsg.INVALID_XML_ELEMENT
                    + "rowsets");
        }

        if (errorCode.compareTo("0") != 0)
        {
            return true;
        }

        // The rowsets are checked only when the top-level code is "0".
        List rowsetList = rowsets.getChildren("rowset");

        ListIterator iterator = rowsetList.listIterator();

        while (iterator.hasNext()) {

            try {
                errorCode = ((Element) iterator.next()).getChild("error")
                        .getChild("code").getText();
            } catch (NullPointerException e) {
                throw new InfraException(e, DialogMsg.INVALID_XML_ELEMENT
                        + "rowset");
            }

            if (errorCode.compareTo("0") != 0)
                return true;
        }

        return false;
    }


    /**
     * Returns false if any rowset reports exactly "0" affected rows, and true otherwise, including
     * when there are no rowsets at all.
     */
    public static boolean checkIfActionDone(Document doc)
            throws PssInternalException {

        String affected = null;

        Element rowsets = doc.getRootElement();

        ListIterator iterator = rowsets.getChildren("rowset").listIterator();

        while (iterator.hasNext()) {

            try {
                affected = ((Element) iterator.next()).getChild("rowset-info")
                        .getChild("affected-rows").getText();

            } catch (NullPointerException e) {
                throw new InfraException(e, DialogMsg.INVALID_XML_ELEMENT
                        + "rowset");
            }

            if (affected.compareTo("0") == 0)
                return false;

        }
        return true;

    }

    public static String printXmlDoc(Document xmlDoc, boolean lineDown) {
        return new XmlPrinter(xmlDoc).toString();
    }

    /**
     * Checks that the file exists first, so a missing file gets its own message; a build failure
     * is rewrapped with the file's path.
     */
    public static Document getDocumentFromFile(String fileName)
            throws PssInternalException {

        File xmlFile = new File(fileName);
        Document response = null;

        if (xmlFile.exists()) {
            try {
                response = (new XmlBuilder(fileName)).getDocument();
            } catch (PssInternalException e) {
                throw new InfraException(e,
                        DialogMsg.ERROR_ON_XML_BUILD_MSG + xmlFile.getPath());
            }
        } else
            throw new InfraException(null, DialogMsg.FILE_NOT_EXIST_MSG
                    + xmlFile.getPath());

        return response;
    }

    /**
     * Names not ending in .xml are skipped, and the results follow the order of File.listFiles,
     * which is unspecified. listFiles returns null when the path is not a readable directory.
     */
    public static List<Element> getXmlElementsInDirectory(String directoryName)
            throws PssInternalException {

        File directory = new File(directoryName);
        File[] files;
        files = directory.listFiles();
        if (files == null)
            throw new InfraException(null, DialogMsg.ERROR_ON_XML_BUILD_MSG
                    + " (directory) " + directoryName);

        Document elementDocument = null;
        Element element = null;

        List<Element> elements = new LinkedList<Element>();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".xml")) {
                try {
                    elementDocument = (new XmlBuilder(files[i]
                            .getAbsolutePath())).getDocument();
                } catch (PssInternalException e) {
                    throw new InfraException(e,
                            DialogMsg.ERROR_ON_XML_BUILD_MSG
                                    + files[i].getPath());
                }
                // Detaching the root lets each element be added to another document.
                element = elementDocument.detachRootElement();

                elements.add(element);
            }
        }
        return elements;
    }

    public static long convertIpToLong(String ip) throws PssInternalException {

        long num = 0;
        StringTokenizer st = new StringTokenizer(ip, ".");
        String octetString = null;
        long octet = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            try {
                octetString = st.nextToken();
                octet = Long.valueOf(octetString).longValue();
            } catch (Exception ex) {
                throw new InfraException(ex, "failed parsing IP " + ip);
            }
            if ((octet < 0) || (octet > 255)) {
                throw new InfraException(null, "failed parsing IP " + ip);
            }
            num = num | (octet << shift);
        }

        if (st.hasMoreTokens()) {
            throw new InfraException(null, "failed parsing IP " + ip);
        }

        return num;

    }

    /**
     * Builds a name-to-value table from elements that carry name and value attributes; a repeated
     * name keeps the last value. An element lacking either attribute makes Hashtable.put throw
     * NullPointerException.
     */
    public static Hashtable<String, String> initPropery(List<?> paramList) throws PssInternalException {

        Hashtable<String, String> param = new Hashtable<String, String>();
        for (int i = 0; i < paramList.size(); i++) {
            param.put(
                    ((Element) paramList.get(i))
                            .getAttributeValue("name"),
                    ((Element) paramList.get(i))
                            .getAttributeValue("value"));
        }
        int proxyId = -1;
        String alias = param.get("proxy_alias");
        if (alias != null) {
            DbProxy proxy = DbProxy.loadByAlias(alias, false);
            if (proxy != null)
                proxyId = proxy.getId();
        }

        // Always set, overwriting any proxy_id in the list: the id of the proxy named by
        // proxy_alias, or -1 when the alias is absent or unknown.
        param.put("proxy_id", String.valueOf(proxyId));
        return param;
    }

    // 1 for a plain value, 2 if the rule contains a wildcard character
    public static int isRegExp(String rule) {
        // %, * and _ all count as wildcards, so "node_1" gives 2.
        if ((rule.indexOf("%") == -1) && (rule.indexOf("*") == -1)
                && (rule.indexOf("_") == -1)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Finds the first parameter named value1 and adds a value2 parameter holding isRegExp of its
     * value; for example, value1 "host*" adds value2 "2". With no value1, nothing is added.
     */
    public static void addRegExpModParameter(Element parametersElm){
    
        Element paramElm = null;
        
        ListIterator<?> paramListIterator = parametersElm.getChildren().listIterator();
        while(paramListIterator.hasNext()){

            Element ruleParamElm = (Element)paramListIterator.next();
            if(ruleParamElm.getAttributeValue("name").compareTo("value1") == 0){

                String ruleStr = ruleParamElm.getAttributeValue("value");
                paramElm = (new Element("parameter")).setAttribute("name","value2");
                paramElm.setAttribute("value", String.valueOf(DialogsUtils.isRegExp(ruleStr)));
                break;
            }
        }
        
        // Added after the loop, so the child list is not modified while it is being iterated.
        if (paramElm != null)
            parametersElm.addContent(paramElm);
    }

    // Doubles single quotes, leaving already doubled ones as they are
    public static String multipleQuot(String text)
    {
        StringBuffer sb = new StringBuffer(text);
        int index = text.indexOf("'");
        if (index == -1)
        	return sb.toString();
        // Scanning starts at the first quote. A quote followed by another is skipped as a pair;
        // any other quote, including a trailing one, gets a second quote inserted and is stepped
        // over. So "it's" becomes "it''s" and "a''b" stays the same.
        for ( int i = index ; i < sb.length(); i++){
        	char tmp = sb.charAt(i);
        	if (tmp == '\'')
            {
                if (i+1 == sb.length())
                {
                    sb.insert(i, '\'');
                    i++;
                }
        		else if (sb.charAt(i+1) == '\'')
        			i++;
        		else
        		{
        			sb.insert(i, '\'');
        			i++;
        		}
            }
        }
        return sb.toString();
    }
}
