/*
 * Builds the XML text of outgoing messages: a node registration request, indicator sample
 * requests, a node report and success or error replies for numbered transactions. Templates with
 * @-placeholders are filled through repParam, which escapes each value with repSpecial using the
 * NonXmlSymbols table; other methods concatenate their arguments directly, so those values go in
 * unescaped. Sample XML is layered: buildSampleXml produces one request 22 element, and
 * buildSendSampleXml or getParentSampleXml wrap it in a root element marked is_parent N or Y. The
 * error-coded reply builders share one shape: code 1 (or the string codes 801 and 901) gives a
 * "requester is disabled" error, any other non-zero code an "unknown error code" error, and zero a
 * success element. No state is held, and every member except runProgramReplyXml is static.
 */
package com.sydalia.pulse.pulsepoint;

import com.sydalia.pulse.pulsepoint.sampler.Indicator;
import com.sydalia.pulse.pulsepoint.sampler.Item;
import com.sydalia.pulse.pulsepoint.sampler.JKMNode;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Enumeration;
import java.util.Hashtable;

public class XmlMessage
{
   /**
    * Order matters: "&" must be first so the "&" inside the entities added by later rows is not
    * escaped again. If "<" ran first, "&#60;" would become "&#38;#60;". Only these four sequences
    * are escaped; ">" on its own and the apostrophe pass through unchanged.
    */
   public final static String [][] NonXmlSymbols = new String[][]
                               {
       {"&", "&#38;"},     // &
       {"<", "&#60;"},    // <
       {"\"", "&#34;"},     // "
       {"]]>", "&#93;&#93;&#62;"}
                               };
/*
&amp; 	Ampersand 		&#38; 	&#x26; 	&
&apos; 	Apostrophe (apostrophe mark) 	&#39; 	&#x27; 	'
&quot; 	Quotation mark 	&#34; 	&#x22; 	"
&lt; 	Less-than 		&#60; 	&#x3c; 	<
&gt; 	Greater-than 	&#62; 	&#x3e; 	>
*/
  
  public final static String REQUEST22 =  "<request id=\"22\" "+
          "node_id=\"@NODEID\" "+
          "instance_id=\"@INSTANCEID\" "+
          "indicator_id=\"@INDID\" "+
          "sample_reason=\"@REASON\" "+
          "value=\"@VALUE\" "+
          "alert=\"@ALERT\" "+
          "is_list=\"@IFLIST\" "+
          "total_items=\"@ITEMS\" "+
          "sample_range_start_time=\"@RANGESTART\" "+
          "sample_range_end_time=\"@RANGEEND\" "+
          "actual_sample_time=\"@ACTUALSAMPLE\" "+
          "is_parent=\"@ISPARENT\"";
  
  /**
   * Returns a complete document with an XML declaration and a single request 21 element describing
   * the node. Every node value goes through repParam, so it is escaped, and a null value is
   * written as the text NULL.
   */
  public static String initRequest(JKMNode node)
  {
    String nodeId = node.getNodeId();
    String nodeInstance = node.getNodeInstance();
    String nodeInstanceId = node.getNodeInstanceId();
    String nodeServer = node.getNodeServer();
    String nodeProduct = node.getNodeProduct();
    String nodeType = node.getNodeType();
    String nodeTechnologyId = node.getNodeTechnologyId();
    String nodeFocalPointId = node.getNodeFocalPointId();
    String nodeKmInstallationId = node.getNodeKmInstallationId();
    
    String xml = "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
        "<root name=\"POINT\">"+
      "<request id=\"21\" node_id=\"@NODEID\" product_type=\"@NODEPRODUCT\"" +
      " technology_id=\"@NODETECHNOLOGYID\"" +
      " instance_name=\"@NODEINSTANCE\"" +
      " installation_type=\"@NODETYPE\"" +
      " focal_point_id=\"@NODEFOCALPOINTID\"" +
      " server_machine_name=\"@SERVER\" instance_id=\"@IDINSTANCE\"" +
      " point_installation_id=\"@PPINSTALLID\"/>"+
      "</root>";
      // The search inside repParam covers the whole current string, including values already
      // substituted, so each placeholder here must be a name that no other placeholder contains.
      xml = repParam(xml, "@NODEINSTANCE", nodeInstance);
      xml = repParam(xml, "@NODEID", nodeId);
      xml = repParam(xml, "@SERVER", nodeServer);
      xml = repParam(xml, "@NODEPRODUCT", nodeProduct);
      xml = repParam(xml, "@NODETYPE", nodeType);
      xml = repParam(xml, "@NODETECHNOLOGYID", nodeTechnologyId);
      xml = repParam(xml, "@NODEFOCALPOINTID", nodeFocalPointId);
      xml = repParam(xml, "@IDINSTANCE", nodeInstanceId);
      xml = repParam(xml, "@PPINSTALLID", nodeKmInstallationId);
      return xml;
  }
  
  /**
   * Wraps one sample in a root marked is_parent="N", without an XML declaration, for an indicator
   * sent on its own.
   */
  public static String buildSendSampleXml(Indicator ind)
  {
    return "<root name=\"POINT\" is_parent=\"N\">"
            + buildSampleXml(ind)
            + "</root>";
  }
  
  /**
   * Same element as buildSampleXml, with no root, for callers that provide their own wrapper, as
   * getParentSampleXml does.
   */
  public static String buildSendSampleWithoutHeaderXml(Indicator ind)
  {
    return buildSampleXml(ind);
  }
  
  /**
   * Fills REQUEST22 from the indicator and its parent node, and then decides how to close it. For
   * example, a list indicator whose alert is not Tags.GRAY and that has two red or yellow items
   * yields request 22 with total_items="2" and its alerting items as child elements. Any other
   * indicator yields a self-closing element.
   */
  public static String buildSampleXml(Indicator ind)
  {
    String xmlMain = REQUEST22;

    // A null item list counts as zero, which also keeps the loop below from enumerating a null
    // vector, because that branch needs itemsCount to be non-zero.
    int itemsCount = (ind.itemListVec == null) ? 0 : ind.getRedYellowItemsNumber();
    
    xmlMain = repParam(xmlMain, "@NODEID", ind.parentNode.nodeId);
    xmlMain = repParam(xmlMain, "@INSTANCEID", ind.parentNode.nodeInstanceId);
    xmlMain = repParam(xmlMain, "@INDID", ind.indicatorId);
    xmlMain = repParam(xmlMain, "@REASON", ind.getSampleReason());
    xmlMain = repParam(xmlMain, "@VALUE", ind.value);
    xmlMain = repParam(xmlMain, "@ALERT", ind.alert);
    xmlMain = repParam(xmlMain, "@IFLIST", (ind.isTypeList()) ? "Y" : "N");
    // itemsCount is an int, so the int overload of repParam formats it, e.g. 2 becomes "2".
    xmlMain = repParam(xmlMain, "@ITEMS", itemsCount);
    xmlMain = repParam(xmlMain, "@RANGESTART", ind.getSampleRangeStartTime());
    xmlMain = repParam(xmlMain, "@RANGEEND", ind.getSampleRangeEndTime());
    xmlMain = repParam(xmlMain, "@ACTUALSAMPLE", ind.getActualSampleTime());
    xmlMain = repParam(xmlMain, "@ISPARENT", (ind.isParentInd()) ? "Y" : "N");
    
    // Special handling for "List" type indicators: only alerting items are written
    if(ind.isTypeList() && ind.alert != Tags.GRAY && itemsCount != 0)
    {
      // The opening tag is closed with ">" here rather than "/>" so that item elements can be
      // nested inside it.
      String xmlOut = xmlMain+">";
      for (Enumeration<Item> items = ind.itemListVec.elements(); items.hasMoreElements();)
      {
        Item item = items.nextElement();
        // Items with an alert below 1 are left out even when itemsCount is non-zero, so the number
        // of children can differ from total_items only if getRedYellowItemsNumber counts
        // differently.
        if(item.alert < 1)
        {
          continue;
        }
        // The item's own text is appended as is, without passing through repSpecial, so
        // Item.toString must already produce well-formed XML.
        xmlOut += item.toString();
      }
      return xmlOut+"</request>";
    }
    else
    {
      return xmlMain+"/>";
    }
  }
  
  /**
   * Puts the parent indicator's request first and then sampleXml, verbatim, inside a root marked
   * is_parent="Y". sampleXml is expected to hold bare request elements such as getGraySonSampleXml
   * returns, since it is not escaped or wrapped.
   */
  public static String getParentSampleXml(String sampleXml, Indicator ind)
  {
    String xmlOut = "<root name=\"POINT\" is_parent=\"Y\">"; 
    xmlOut += buildSendSampleWithoutHeaderXml(ind);
    xmlOut += sampleXml;
    xmlOut += "</root>";
    return xmlOut;
  }
  
  /**
   * Returns the child indicator's bare request element, with no root or declaration, ready to be
   * passed as sampleXml to getParentSampleXml.
   */
  public static String getGraySonSampleXml(Indicator sonInd)
  {
    return buildSampleXml(sonInd);
  }
  
  /*
   * 
   *   Common XML stuff
   */
  
  public static String repParam(String str, String ParamName, long ParamValue)
  {
    // Numeric overloads format the value with String.valueOf and hand it to the String version;
    // for example, a double 1.5 becomes "1.5" and a long 7 becomes "7".
    return repParam(str, ParamName, String.valueOf(ParamValue));
  }
  
  public static String repParam(String str, String ParamName, double ParamValue)
  {
    return repParam(str, ParamName, String.valueOf(ParamValue));
  }
  
  public static String repParam(String str, String ParamName, int ParamValue)
  {
    return repParam(str, ParamName, String.valueOf(ParamValue));
  }
  
  /**
   * Replaces every occurrence of each NonXmlSymbols key with its entity, one row at a time in
   * table order. For example, "a&b<c" becomes "a&#38;b&#60;c".
   */
  public static String repSpecial(String str)
  {
    // Works on a local copy of the reference; Java strings are immutable, so each replacement
    // builds a new string and the caller's argument is left unchanged.
    String tmpstr = str;
    int fromPos = 0;
    int pos;

    
    for(int i = 0; i<NonXmlSymbols.length; i++)
    {
      // The start position is reset for each row, so every row scans the whole string, including
      // entities inserted by earlier rows.
      fromPos = 0;
      while ((pos = tmpstr.indexOf(NonXmlSymbols[i][0], fromPos)) >= 0)
      {
        tmpstr = tmpstr.substring(0, pos).concat(NonXmlSymbols[i][1]).concat(
            tmpstr.substring(pos + NonXmlSymbols[i][0].length()));
        // The search resumes one character after the match start. This skips the "&" that "&#38;"
        // itself puts at pos, so the loop does not re-match its own output.
        fromPos = pos + 1;
      }
    }
    return tmpstr;
  }

  
  public static String repParam(String str, String ParamName, String ParamValue)
  {
    int fromPos = 0;
    int pos;
    String tmpstr = str;
    // A null value is written as the literal text NULL instead of throwing, so a missing field
    // shows up in the message.
    if(ParamValue == null)
    {
      ParamValue="NULL";
    }
    
    // Replace special characters 
    ParamValue = repSpecial(ParamValue);
    
    // The match position comes from EnhancedString.upper(tmpstr) but is used to cut tmpstr itself,
    // so ParamName must be given in the form that appears in the upper text; every placeholder in
    // this class is upper case.
    while ((pos = EnhancedString.upper(tmpstr).indexOf(ParamName, fromPos)) >= 0)
    {
      tmpstr = tmpstr.substring(0, pos).concat(ParamValue).concat(
          tmpstr.substring(pos + ParamName.length()));
      // After a replacement the search restarts one character past the match start, which can fall
      // inside the value just inserted.
      fromPos = pos + 1;
    }
    return tmpstr;
  }

  /****************************************************************
   *
   * Shutdown information message
   ***************************************************************/
  public static String informPointShutDownXml(String pointInstallationId)
  {
  return  "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
    "<root name=\"POINT\">"+
    "<request id=\"39\" installation_id=\""+pointInstallationId+"\" description=\"InformPoint is shut down\"/>"+
    "</root>";
  }

  
  /****************************************************************
   *
   *  Transaction 3000; Keep Alive
   *  error code can be:
   *  0. Ok no error
   *  1. "requester is disabled"
   *  Other values are reported as unknown error code
   ***************************************************************/
  public static String keepAliveReplyXml(int errorCode)
  {
    // On success, the reply is a request element with id 3000, not a response element like most
    // other replies.
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
      "<error id=\"3000\" code=\""+errorCode+"\" description=\"requester is disabled\">keep alive failed</error>"+
      "</root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
      "<error id=\"3000\" code=\""+errorCode+"\" description=\"unknown error code\">keep alive failed</error>"+
      "</root>";
    }
    else
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
      "<request id=\"3000\"/>"+
      "</root>";
    }
  }
  
  /****************************************************************
   *
   *  Transaction 2000; Stop Point
   *  error code can be:
   *  0. Ok no error
   *  1. "requester is disabled"
   *  Other values are reported as unknown error code
   ***************************************************************/
  public static String stopReplyXml(int errorCode)
  {
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"2000\" code=\""+errorCode+"\" description=\"requester is disabled\">stop point failed</error>"+
              "</root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"2000\" code=\""+errorCode+"\" description=\"unknown error code\">stop point failed</error>"+
              "</root>";
    }
    else
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<request id=\"2001\"/>"+
              "</root>";
    }
  }
  
  /****************************************************************
   *
   * Transaction 101: resample indicator
   ***************************************************************/
  public static String resampleReplyXml(String node, String indicator, int errorCode)
  {
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"POINT\"><error id=\"101\" code=\""+errorCode+"\" description=\"requester is disabled\">resample indicator failed</error></root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"POINT\"><error id=\"101\" code=\""+errorCode+"\" description=\"unknown error code\">resample indicator failed</error></root>";
    }
    else
    {
      String xml = "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
                   " <response id=\"101\" node_id=\"@NODE\" indicator_id=\"@INDICATOR\"/>"; 
      xml = repParam(xml, "@NODE", node);
      xml = repParam(xml, "@INDICATOR", indicator);
      return xml;
    }
    
  }

  /****************************************************************
   *
   * Transaction 6006: resample as startup
   ***************************************************************/
  public static String resampleAsStartupXml(int errorCode)
  {
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"POINT\"><error id=\"6006\" code=\""+errorCode+"\" description=\"requester is disabled\">resample as startup failed</error></root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"POINT\"><error id=\"6006\" code=\""+errorCode+"\" description=\"unknown error code\">resample as startup failed</error></root>";
    }
    else
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?> <response id=\"6006\"/>"; 
    }
  }

  

  /****************************************************************
   *
   * Transaction 118: update indicator settings
   ***************************************************************/
  public static String updateSettingsReplyXml(int errorCode)
  {
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"118\" code=\""+errorCode+"\" description=\"requester is disabled\">update indicator settings failed</error>"+
              "</root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"118\" code=\""+errorCode+"\" description=\"unknown error code\">update indicator settings failed</error>"+
              "</root>";
    }
    else
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      " <response id=\"118\" desc=\"update metric settings\"/>"; 
    }

  }

  
  /****************************************************************
   *
   *  Transaction 109 : run program reply
   ***************************************************************/
  public String runProgramReplyXml()
  {
    return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
    " <response id=\"109\" />";
  }

  
  /****************************************************************
   *
   * Transaction 111:  delete indicator
   ***************************************************************/
  public static String deleteIndicatorReplyXml(int errorCode)
  {
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"111\" code=\""+errorCode+"\" description=\"requester is disabled\">delete indicator failed</error>"+
              "</root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"111\" code=\""+errorCode+"\" description=\"unknown error code\">delete indicator failed</error>"+
              "</root>";
    }
    else
    {
      String xml = "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
        " <response id=\"111\" desc='delete metric'/>"; 
      return xml;
    }
    
  }

  
  /****************************************************************
   *
   * Transaction 113: Create add indicator
   ***************************************************************/
  public static String createAddIndicatorReplyXml(int errorCode)
  {
    if(errorCode == 1)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"113\" code=\""+errorCode+"\" description=\"requester is disabled\">add indicator failed</error>"+
              "</root>";
    }
    else if(0 != errorCode)
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
              "<root name=\"POINT\">"+
                "<error id=\"113\" code=\""+errorCode+"\" description=\"unknown error code\">add indicator failed</error>"+
              "</root>";
    }
    else
    {
      String xml = "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
                   " <response id=\"113\" desc='create metric'/>"; 
      return xml;
    }
  }
  
  /**
   * Builds one rowset element with a nested error; all three values are concatenated without
   * escaping, and a null one appears as the text null.
   */
  public static String buildRowsetXML(
    String rowsetId, String errorCode, String description)
  {
    String xml = "<rowset id=\"" + rowsetId + "\">" + 
      "<error>" + 
        "<code>" + errorCode + "</code>" + 
        "<description>" + description + "</description>" + 
      "</error>" +
    "</rowset>";

    return xml;
  }

  /**
   * The rowset argument is inserted verbatim after the error element, so it can hold one or more
   * elements built by buildRowsetXML.
   */
  public static String buildRowsetsXML(
    String productCode, String action, String errorCode, String description, 
    String rowset)
  {
    String xml = "<rowsets product=\"" + productCode + "\"" + 
      " action=\"" + action + "\">" + 
      "<error>" + 
        "<code>" + errorCode + "</code>" + 
        "<description>" + description + "</description>" + 
      "</error>" + rowset +
    "</rowsets>";

    return xml;
  }
  
  /**
   * errorCode is compared as a string, so it must not be null (equals would throw a
   * NullPointerException), and "801" rather than 1 selects the disabled error; "0" is the only
   * success code.
   */
  public static String initSyncReplyXml(String errorCode, String description)
  {
    
    if(errorCode.equals("801"))
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
        "<error id=\"4000\" code=\""+errorCode+"\" description=\"requester is disabled\">I3 Sync failed</error>"+
      "</root>";
    }
    else if(!errorCode.equals("0"))
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
        "<error id=\"4000\" code=\""+errorCode+"\" description=\"unknown error code\">I3 Sync failed</error>"+
      "</root>";
    }
    else
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
        "<response id=\"4000\" desc=\"perform point init sync\"/>"+
      "</root>";
    }
  }
  
  /**
   * Lists every node as a request 210 element in the enumeration order of the Hashtable, which
   * follows no defined order, and then a single request 211. An empty table yields only the 211
   * element. Node values are concatenated without escaping, unlike initRequest, so a null field is
   * written as null.
   */
  public static String getNodesReportXML(Hashtable<String, JKMNode> nodesList)
  {
      String xml = "<?xml version=\"1.0\" encoding = 'UTF-8'?><root name=\"POINT\">";
      Enumeration<JKMNode> nodesListEnum = null;
      nodesListEnum = nodesList.elements();
      while (nodesListEnum.hasMoreElements())
      {    
        JKMNode node = nodesListEnum.nextElement();
        String nodeId = node.getNodeId();
        String nodeInstance = node.getNodeInstance();
        String nodeInstanceId = node.getNodeInstanceId();
        String nodeServer = node.getNodeServer();
        String nodeProduct = node.getNodeProduct();
        String nodeType = node.getNodeType();
        String nodeTechnologyId = node.getNodeTechnologyId();
        String nodeFocalPointId = node.getNodeFocalPointId();
        String nodeKmInstallationId = node.getNodeKmInstallationId();

        xml += "<request id=\"210\" node_id=\"" + nodeId + "\" product_type=\"" + nodeProduct + "\"" +
            " technology_id=\"" + nodeTechnologyId + "\"" + 
            " instance_name=\"" + nodeInstance +"\"" +
            " installation_type=\"" + nodeType+"\" focal_point_id=\"" + nodeFocalPointId + "\"" +
            " server_machine_name=\"" + nodeServer + "\" instance_id=\"" + nodeInstanceId + "\"" +
            " point_installation_id=\"" + nodeKmInstallationId + "\"/>";
      }

      // point installation id request
      xml += "<request id=\"211\" point_installation_id=\"" + Util.getPointInstallationId() + "\"/>";

      xml += "</root>";

      return xml ;
  }

  /**
   * The codes work like initSyncReplyXml, except that "901" selects the disabled error; errorCode
   * must not be null.
   */
  public static String updatePDTNotificationReplyXml(String errorCode, String description)
  {
    if(errorCode.equals("901"))
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
        "<error id=\"4004\" code=\""+errorCode+"\" description=\"requester is disabled\">Planned downtime update notification failed</error>"+
      "</root>";
    }
    else if(!errorCode.equals("0"))
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
        "<error id=\"4004\" code=\""+errorCode+"\" description=\"unknown error code\">Planned downtime update notification failed</error>"+
      "</root>";
    }
    else
    {
      return "<?xml version=\"1.0\" encoding = 'UTF-8'?>"+
      "<root name=\"POINT\">"+
        "<response id=\"4004\" desc=\"perform point planned downtime sync\"/>"+
      "</root>";
    }
  }


}
