/*
 * Static helpers for the web dialogs. They read error codes and affected-row counts from service
 * response documents, load XML files or whole directories into JDOM trees, and parse dotted IPv4
 * text into a number. They also turn parameter elements into name/value tables and prepare rule
 * values for a service by flagging wildcards and doubling single quotes. The methods share no
 * state and need no call order.
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public final class DialogsUtils {
   private DialogsUtils() {
   }

    /**
     * getAffectedRows - get the number of affected rows
     *
     * @param    rowset the rowset element.
     * @return   int
     */
    public static int getAffectedRows(Element rowset){
        // Missing or non-numeric affected-rows text makes parseInt throw NumberFormatException.
        String affectedRows = rowset.getChild("rowset-info").getChildText("affected-rows");
        return Integer.parseInt(affectedRows);
    }


  public static boolean checkErrorCodesExistence(Document doc) throws DialogsException {

        String errorCode = null;
        // Get the root element of the XML document
        Element rowsets = doc.getRootElement();
        try {
            // A missing error or code element makes getChild return null, and the resulting
            // NullPointerException is rethrown as a DialogsException.
            errorCode = rowsets.getChild("error").getChild("code").getText();
        }
        catch (NullPointerException e) {
            throw new DialogsException("Invalid XML element: rowsets", e);
        }
        // Codes are compared as text, so only the exact string "0" means success; "00" counts as
        // an error.
        if (errorCode.compareTo("0") != 0)
            return true;
        else {
            List rowsetList = rowsets.getChildren("rowset");
            for (ListIterator iterator = rowsetList.listIterator() ; iterator.hasNext() ;){
                try {
                    errorCode = ((Element)iterator.next()).getChild("error").getChild("code").getText();
               }
                catch (NullPointerException e) {
                    throw new DialogsException("Invalid XML element: rowset", e);
                }
                if (errorCode.compareTo("0") != 0)
                    break;
            }
            // With no rowset children errorCode still holds the root's "0", giving false; for
            // rowset codes "0", "12" the loop stops at "12" and this returns true.
            if (errorCode.compareTo("0") != 0)
                return true;
            return false;
        }
    }


   public static boolean checkIfActionDone(Document doc) throws DialogsException {

     // Get the root element of the XML document
     Element rowsets = doc.getRootElement();
     // Starts true so a root with no rowsets reports done; any rowset whose affected-rows text is
     // exactly "0" makes the result false.
     boolean done = true;
     for (ListIterator iterator = rowsets.getChildren("rowset").listIterator();
          iterator.hasNext();) {
    	 String affected;
       try {
    	   affected = ((Element) iterator.next()).getChild("rowset-info").getChild("affected-rows").getText();	 
       }
       catch (NullPointerException e) {
           throw new DialogsException("Invalid XML element: rowset", e);
       }
       if (affected.compareTo("0") == 0) {
           done = false;
           break;
       }
       else
           done = true;

     }
     return done;
   }


 public static String printXmlDoc(Document XmlDoc, boolean lineDown) {
   return new XmlPrinter(XmlDoc).toString();
 }

 public static Document getDocumentFromFile(String fileName) throws
         DialogsException {

   File xmlFile = new File(fileName);
   Document response=null;
   // Existence is checked first so a missing file and a file that fails to parse are reported with
   // different messages.
   if (xmlFile.exists())
     try {
       response = new XmlBuilder(fileName).getDocument();
     }
     catch (PssInternalException e) {

       throw new DialogsException(
           "An error occurred while building an XML document" +
           " from the file: " +
           xmlFile.getPath(), e);
     }

   else
     throw new DialogsException("The following file does not exist: " +
                                xmlFile.getPath());

   return response;
 }

 public static List getXmlElementsInDirectory(String directoryName) throws
         DialogsException {

   File directory = new File(directoryName);
   File[] files = directory.listFiles();

   // listFiles returns null when the path is not a directory or cannot be read, which is reported
   // here instead of failing later.
   if (files == null)
     throw new DialogsException(
         "An error occurred while building an XML document from the file: " +
         " (directory) " + directoryName
         );

   LinkedList elements = new LinkedList();
   for (int i = 0; i < files.length; i++) {
     // The suffix test is case-sensitive, so "A.XML" is skipped; a single unparsable .xml file
     // aborts the whole scan.
     if (files[i].getName().endsWith(".xml")) {
        Document elementDocument;
         try {
             elementDocument = new XmlBuilder(files[i].getAbsolutePath()).getDocument();
         } catch (PssInternalException e) {
             throw new DialogsException(
                "An error occurred while building an XML document" +
                " from the file: " +
                files[i].getPath(), e);
         }
       // Detaching lets callers attach the root to another parent, which JDOM refuses while the
       // element still has one.
       Element element = elementDocument.detachRootElement();
       elements.add(element);

     }
   }

   return elements;
 }

 /**
  * convertIpToLong converts the given string Ip to its long number
  *  value
  *
  * @param    s an ip to convert
  */
 public static long convertIpToLong(String s) throws ParseException {
   long num = 0;
   StringTokenizer st = new StringTokenizer(s, ".");
   String param = null;
   long value_msb = 0;

   for (int i = 24; i >= 0; i = i - 8) {
     try {
       param = st.nextToken();
       value_msb = Long.valueOf(param).longValue();

     }
     catch (Exception e) {
       // Fewer than four parts makes nextToken throw, and a non-numeric part makes Long.valueOf
       // throw; both surface as ParseException with offset 0.
       throw new ParseException(s, 0);
     }

     if ( (value_msb < 0) || (value_msb > 255)) {
       throw new ParseException(s, 0);

     }

     num = num | value_msb << i;

   }

   // A fifth part, as in "1.2.3.4.5", is rejected rather than ignored.
   if (st.hasMoreTokens()) {
     throw new ParseException(s, 0);
   }

   return num;

 }

 /**
  * getParamsTable - this method assumes the param elements are
  * well formed
  *
  * @param    paramList the param elements.
  * @return   Hashtable
  */
 public static Hashtable<String, String> getParamsTable(List<Element> paramList) {

   Hashtable<String, String> paramsTable = new Hashtable<String, String>();

   for (Element param : paramList) {
     // Hashtable rejects null, so a param without a name or value attribute throws
     // NullPointerException; a repeated name keeps the last value.
     paramsTable.put(param.getAttributeValue("name"),
                     param.getAttributeValue("value"));
   }
   return paramsTable;

 }


 public static Properties initPropery(List paramList){
   final String NAME_ATTRIBUTE = "name";
   final String VALUE_ATTRIBUTE = "value";
   Properties params = new Properties();

   for (int i = 0; i < paramList.size(); i++) {

     // Like getParamsTable but into Properties, with the same null and duplicate behaviour.
     params.setProperty(((Element)paramList.get(i)).getAttributeValue(NAME_ATTRIBUTE),
                        ((Element)paramList.get(i)).getAttributeValue(VALUE_ATTRIBUTE));

   }

   return params;

 }

 public static int isRegExp(String rule) {

        // Any of %, * or _ marks the rule as a pattern and yields 2, otherwise 1, so "AB%" gives 2
        // and "ABC" gives 1.
        if ((rule.indexOf("%") != -1) || (rule.indexOf("*") != -1) || (rule.indexOf("_") != -1))
           return 2;
        else
          return 1;
 }

public static void addRegExpModParameter(Element parametersElm) {

  Element paramElm = null;
  // Check whether the rule is regular expression
  for (ListIterator paramListIterator = parametersElm.getChildren().listIterator() ;
          paramListIterator.hasNext() ;) {

     Element ruleParamElm = (Element) paramListIterator.next();
     // Only the first child named value1 is used; a child without a name attribute throws
     // NullPointerException here.
     if (ruleParamElm.getAttributeValue("name").compareTo("value1") == 0) {
       String ruleStr = ruleParamElm.getAttributeValue("value");
        paramElm = new Element("parameter").setAttribute("name","value2");
        paramElm.setAttribute("value",String.valueOf(DialogsUtils.isRegExp(ruleStr)));
        break;
     }
  }

  // Adding after the loop avoids changing the live child list during iteration; with no value1
  // child nothing is added.
  if (paramElm != null)
    parametersElm.addContent(paramElm);

 }

   //
   // Put additional "'" in string in order to pass to the service with no errors
   //
  public static String multipleQuot(String str) {

        StringBuffer sb = new StringBuffer(str);
        int index = str.indexOf("'");
        if (index != -1) {

           for(int i = index; i < sb.length(); i++) {
             char tmp = sb.charAt(i);

             // A lone quote is doubled and the index skips past the inserted copy, while an
             // existing pair is skipped whole, so "it's" becomes "it''s", "a''b" stays as is, and
             // "ab'" gives "ab''".
             if (tmp == '\'') {
               if (i + 1 == sb.length()) {
                 sb.insert(i, '\'');
                 i++;
               } else if (sb.charAt(i + 1) == '\'')
                 i++;
               else {
                 sb.insert(i, '\'');
                 i++;
               }

             }
           }
         }
         return sb.toString();
        }
}
