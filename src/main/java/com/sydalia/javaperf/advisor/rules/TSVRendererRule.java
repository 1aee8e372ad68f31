/*
 * Writes a TSX XML graph file of the call tree when the advisor's view is the method call graph.
 * beforeFirstInvocation builds the file path, skips generation when the matching .png already
 * exists, and otherwise opens the file and writes the XML header. Each match call buffers one node
 * for the invocation, labeled with its share of the advisor's total time. It also buffers edges to
 * the invocation's contributors and to a Work Time node for time they do not cover.
 * afterLastInvocation appends the buffered nodes and edges and the closing elements, then closes
 * the file; match itself returns false on every path.
 */
package com.sydalia.javaperf.advisor.rules;

import java.io.BufferedWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Renders a Tom Sawyer Visualization (TSX) graph file for each advisor
 */
public class TSVRendererRule extends AbstractRule {
  
  private static final com.sydalia.javaperf.trace.Trace trace = com.sydalia.javaperf.trace.Trace.getInstance(TSVRendererRule.class);
  
  /**
   * Only an advisor whose getView() equals this string gets a graph file; any other view leaves
   * the writer null, so match adds nothing.
   */
  public static final String GRAPH_VIEW = "Method Call Graph";
  
  /**
   * Set only when the useNodeFilter property parses as a double; nodefilter then holds the
   * threshold, and contributor edges whose percentage of the advisor total is at or below it are
   * left out.
   */
  boolean usenodefilter = false;
  double nodefilter = -1.0;
  
  /**
   * Set only when the useWeightedEdge property equals "true" exactly, case included.
   */
  boolean useweightededge = false;
  
  /**
   * Formats every percentage and weight with at most two fraction digits and no grouping, so
   * 1234.567 becomes 1234.57 where the default locale uses a point as decimal separator.
   */
  NumberFormat nf;
  
  /**
   * Node and edge XML fragments collected by addNode and addEdge; beforeFirstInvocation replaces
   * both buffers and closeRendererWriter writes them out, so they are null until
   * beforeFirstInvocation runs.
   */
  StringBuffer nodes;
  StringBuffer edges;
  
  public TSVRendererRule() {
    super();
    nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(2);
    nf.setGroupingUsed(false);
    // A value that is not a number makes parseDouble throw, which is logged as a warning and
    // leaves the node filter off; an absent property leaves it off without a message.
    String p = "indepth.j2ee.smartune.graphviz.useNodeFilter";
    try {
      String val = com.sydalia.javaperf.bootstrap.BootstrapProperties.getInstance().getProperty(p);
      if (val != null) {
        double d = Double.parseDouble(val);
        usenodefilter = true;
        nodefilter = d;
        trace.log(com.sydalia.javaperf.trace.TraceLevel.DEBUG, this, "Using property " + p + " value " + val);
      }
    }
    catch(Exception ig) {
      trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING, this, "Error parsing property " + p + "; check syntax", ig);
    }

    // Any other value, including TRUE or an absent property, leaves weighted edges off.
    p = "indepth.j2ee.smartune.graphviz.useWeightedEdge";
    try {
      String val = com.sydalia.javaperf.bootstrap.BootstrapProperties.getInstance().getProperty(p);
      if ("true".equals(val)) {
        useweightededge = true;
        trace.log(com.sydalia.javaperf.trace.TraceLevel.DEBUG, this, "Using property " + p + " value " + val);
      }
    }
    catch(Exception ig) {
      trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING, this, "Error parsing property " + p + "; check syntax", ig);
    }
  }
  
                                                                                                                                                  
  /**
   * Null whenever no graph is being written; match_total and afterLastInvocation check it before
   * doing anything.
   */
  BufferedWriter _renderer_writer = null;

  public Object beforeFirstInvocation() {
    com.sydalia.javaperf.advisor.Advisor a = getAdvisor();
    // Spaces and colons become underscores so the names fit in a file name, e.g. measurement Total
    // Time:CPU becomes Total_Time_CPU.
    String measurement  = a.getMeasurementName().replace(' ','_').replace(':','_');
    String type         = a.getType().replace(' ', '_').replace(':','_');
    String invID        = a.getInvocationId().replace(' ', '_').replace(':','_');
    
    // The buffers are reset before the view check, so each pass starts with no nodes or edges even
    // when no file is written.
    nodes = new StringBuffer();
    edges = new StringBuffer();
    
    trace.log(com.sydalia.javaperf.trace.TraceLevel.INFO,"GraphvizDotRendererRule found getAdvisor().getView() = " + getAdvisor().getView());
    if (!GRAPH_VIEW.equals(getAdvisor().getView())) {
      _renderer_writer = null;
      return (java.lang.Object)null;
    }
    
    String key = ((com.sydalia.javaperf.advisor.Database)a.getDatabase()).getKey();

    // Path is
    // indepth.j2ee.home/cache/smartune/smartune_graph.<key>.<measurement>.<type>.<invocation
    // id>.tsv; e.g. key K, measurement Total_Time, type EJB and id 7 give
    // smartune_graph.K.Total_Time.EJB.7.tsv.
    fname = com.sydalia.javaperf.bootstrap.BootstrapProperties.getInstance().getProperty("indepth.j2ee.home") + 
           java.io.File.separator + "cache" + java.io.File.separator + "smartune" + java.io.File.separator + 
           "smartune_graph." + key + "." + measurement + "." + type + "." + invID + ".tsv";

    getAdvisor().setGraphBaseFileName(fname);
    // When the .png next to this base name exists, its modification time is refreshed and no
    // writer is opened, so the existing image is kept and match writes nothing.
    com.sydalia.javaperf.util.io.Path outfile = new com.sydalia.javaperf.util.io.Path(getDotRendererOutputFile(fname,"png"));
    if (outfile.exists()) {
      outfile.setLastModified(System.currentTimeMillis());
      trace.log(com.sydalia.javaperf.trace.TraceLevel.DEBUG,this,"Graph output file already exists, not regenerating file " + fname);
      getDotRendererOutputFile(fname,"tsv");
      return (java.lang.Object)null;
    }
    
    trace.log(com.sydalia.javaperf.trace.TraceLevel.DEBUG,this,"Using renderer file  : " + fname);
    // Deletes any previous .tsv at this path and writes the XML header; on failure the writer
    // stays null.
    setRendererWriter(fname);
    return (java.lang.Object)null;
  }

  public void afterLastInvocation() {
    // With no open writer, whether because of another view, an existing image or an earlier error,
    // nothing is written.
    if (getRendererWriter() == null) return;
    closeRendererWriter();
  } 
  
  public boolean match(com.sydalia.javaperf.advisor.Invocation i) {
    return match_total(i);
  }
  
  /**
   * Adds the graph elements for one invocation; it needs both an advisor and an open writer, and
   * returns false on every path.
   */
  public boolean match_total(com.sydalia.javaperf.advisor.Invocation i) {
    com.sydalia.javaperf.advisor.Advisor a = getAdvisor();
    if (a == null) {
      trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING,this,"NULL Advisor for " + i.getName());
      return false;
    }
    BufferedWriter w = getRendererWriter();
    if (w == null) return false;
    String s="";
    try {
      // The characters '=', ':', '<' and '>' become underscores in the name shown on the node and
      // Work Time labels.
      String invocation_name = i.getShortName().replace('=','_').replace(':','_').replace('<','_').replace('>','_');
      String decoration = "";
      boolean special = false;
      double i_pct  = 0.0;
      // Share of the advisor's total time, e.g. 250 of 1000 gives 25.0; a total of zero or less
      // gives 0 instead of dividing.
      if (a.getTotalTime() > 0) i_pct = ((double)i.getTotalTime()/a.getTotalTime())*100.0;
      else i_pct = 0.0;

      // The guard skips building the debug string when debug tracing is off.
      if (trace.isTraceLevelEnabled(com.sydalia.javaperf.trace.TraceLevel.DEBUG))
        trace.log(com.sydalia.javaperf.trace.TraceLevel.DEBUG,this,
                  i.isServiceRequest()+"\t"+i.getType()+"\t%=" +nf.format(i_pct)+"\tATOT="+
                  nf.format(a.getTotalTime()) + "\tITOT=" +  nf.format(i.getTotalTime()) + "\t" + invocation_name);
        if (i.isServiceRequest() || "HTTP".equals(i.getType()) || "EJB".equals(i.getType()) || "SERVLET".equals(i.getType())) {
          decoration += " [ shape=box ";
          special = true;
        }
        else if (invocation_name.startsWith("java.sql") || "JDBC".equals(i.getType())) {
          decoration += " [ shape=house ";
          special = true;
        }
        else if (i.getCaller() == null) {
          special = true;
        }

        String color = getNodeColor(i_pct);
        if (color.length() > 0) {
          if (decoration.length() > 0)
            decoration += color;
          else
            decoration += " [ " + color;
        }
        else if (special) {
          color = "color=lightgrey ";
          if (decoration.length() > 0)
            decoration += color;
          else
            decoration += " [ " + color;
        }
        if (i.getCaller() == null);  
        
        if (decoration.length() > 0) decoration += "]";
        
        // Label reads e.g. com.A.run Total Time = 25 %. addNode does not look for an existing id,
        // so a context id added twice yields two node elements with that id.
        addNode(i.getContextId(),invocation_name + " " + a.getMeasurementName() + " = " + nf.format(i_pct) + " %");
          
        Collection c = i.getContributors();
        // With no contributors the method stops after the node, so no edges and no Work Time node
        // are added for this invocation.
        if (c.size() == 0) return false;
        ArrayList contribs = new ArrayList(c);
        // Orders contributors by descending total time, so their edges appear largest first, e.g.
        // times 30 and 50 put the 50 edge before the 30 edge; Collections.sort is stable, so equal
        // times keep their order.
        java.util.Collections.sort(contribs,new Comparator() {
          public int compare(Object lhs, Object rhs) {
            com.sydalia.javaperf.advisor.Invocation lhs0 = (com.sydalia.javaperf.advisor.Invocation)lhs;
            com.sydalia.javaperf.advisor.Invocation rhs0 = (com.sydalia.javaperf.advisor.Invocation)rhs;
            double diff = (lhs0.getTotalTime() - rhs0.getTotalTime());
            if (diff > 0) return -1;
            else if (diff < 0) return 1;
            return 0;
          }
        });
        // Sums every contributor, including ones the node filter later skips, so filtered edges do
        // not enlarge the Work Time remainder.
        double contrib_time = 0.0;
        for (Iterator it = contribs.iterator(); it.hasNext(); ) {
          com.sydalia.javaperf.advisor.Invocation contrib = (com.sydalia.javaperf.advisor.Invocation)it.next();
          contrib_time += contrib.getTotalTime();
        }
        for (Iterator it = contribs.iterator(); it.hasNext(); ) {
          decoration = "";
          s = "";
          com.sydalia.javaperf.advisor.Invocation contrib = (com.sydalia.javaperf.advisor.Invocation)it.next();
          
          // Percentages here are of the advisor total, not of this invocation's own time.
          i_pct = ((double)contrib.getTotalTime()/a.getTotalTime())*100.0;
          // With a filter of 2.0, a contributor at 2 % or less gets no edge.
          if (usenodefilter && (i_pct <= nodefilter)) continue;
          String edgeweight = "";
          if (useweightededge) {
            edgeweight = getEdgeWeight(i_pct);
          }
          decoration += "[ label=\"" + nf.format(i_pct) + " %\" " + edgeweight + "]";
          s += "  " + invocation_name + " -> " + 
               contrib.getShortName().replace('=','_').replace(':','_').replace('<','_').replace('>','_')+
               "_"+contrib.getContextId();
          
          // The label is the contributor's percentage of the advisor total, e.g. 50 of 1000 gives
          // 5 %.
          addEdge(i.getContextId(),contrib.getContextId(),nf.format(i_pct) + " %");
        }
        // Time of the invocation not covered by its contributors, e.g. 100 minus 50 and 30 leaves
        // 20, which with an advisor total of 100 becomes a 20 % edge to node Work_Time_<context
        // id>; a zero or negative remainder adds nothing.
        double other_time = (i.getTotalTime() - contrib_time);
        if (other_time > 0 ) {
          // Here the threshold is compared with the remaining time itself rather than with its
          // percentage.
          if (usenodefilter && (other_time <= nodefilter)) ;
          else {
            decoration = "";
            s = "";
              i_pct = (other_time/a.getTotalTime())*100.0;
              String edgeweight = "";
              if (useweightededge) {
                edgeweight = getEdgeWeight(i_pct);
              }
              decoration += "[ label=\"" + nf.format(i_pct) + " %\"" + edgeweight + "]";
              s += "  " + invocation_name + " -> " + "Work_Time_" + i.getContextId();
              addEdge(i.getContextId(),"Work_Time_" + i.getContextId(),nf.format(i_pct) + " %");
              String wtcolor = getNodeColor(i_pct);
              if (wtcolor.length() == 0) color = " color=white ";
              decoration = " [ shape=polygon,sides=4,distortion=.7 "+wtcolor+" ]";
              s =  "  Work_Time_" + i.getContextId();
              addNode("Work_Time_" + i.getContextId(),"Work Time of " + invocation_name + " " + a.getMeasurementName() + " = " + nf.format(i_pct) + " %");
            }
          }
      }
      catch(Exception e) {
        // Any exception clears the writer, so later match calls stop at the writer check and
        // afterLastInvocation writes nothing for the rest of the pass.
        trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING,this,"Error writing to SmarTune renderer file",e);
        setRendererWriter((BufferedWriter)null);
      }
    return false;
  }
  
  // Escapes characters that may not appear inside a quoted XML attribute value
  static String escapeXml(String value) {
    // A null value gives null, which StringBuffer.append writes as the text null. Example: a<b &
    // "c" becomes a&lt;b &amp; &quot;c&quot;.
    if (value == null) return null;
    StringBuffer sb = new StringBuffer(value.length());
    for (int idx = 0; idx < value.length(); idx++) {
      char ch = value.charAt(idx);
      switch (ch) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default:   sb.append(ch);
      }
    }
    return sb.toString();
  }
  
  /**
   * Each node uses the escaped context id as its XML id and the escaped label as both its name and
   * its tooltip.
   */
  void addNode(String context,String name) {
    nodes.append("                        <node id=\"").
          append(escapeXml(context)).
          append("\">\n");
    nodes.append("                            <name value=\"").
          append(escapeXml(name)).
          append("\"/>\n");
    nodes.append("                            <tooltip value=\"" +escapeXml(name) +"\"/>\n");
    nodes.append("                        </node>\n");
  }
  
  /**
   * Example: source 12 and target Work_Time_12 give edge id 12_Work_Time_12 and label id
   * 12_label_Work_Time_12.
   */
  void addEdge(String contextSrc,String contextDest,String label) {
    edges.append("                        <edge id=\"").
             append(escapeXml(contextSrc)).
             append("_").
             append(escapeXml(contextDest)).
             append("\"").
             append(" source=\"").
             append(escapeXml(contextSrc)).
             append("\"").
             append(" target=\"").
             append(escapeXml(contextDest)).
             append("\">\n");
    edges.append("                            <edgeLabel id=\"").
             append(escapeXml(contextSrc)).
             append("_label_").
             append(escapeXml(contextDest)).
             append("\">\n");
    edges.append("                                <name value=\"").
             append(escapeXml(label)).
             append("\"/>\n");
    edges.append("                            </edgeLabel>\n");
    edges.append("                        </edge>\n");
  }
     
    
  /**
   * Hue falls linearly from maxcolor at 0 % to 0 at 100 %, e.g. 50 % gives 0.1527..., formatted as
   * 0.15, producing color="0.15 1 0.75"; below 1 % an empty string is returned.
   */
  String getNodeColor(double pct) {  
    double maxcolor = 0.3055555555555556;
    // Computing the hue

    double hue = maxcolor;
    if (pct < 1.0) return "";
    hue = maxcolor - ((pct/100.0)*maxcolor);
    return " color=\"" + nf.format(hue) + " 1 0.75\" fontcolor=black ";
  }
  
  /**
   * Weight rises linearly from 1 at 0 % to 10 at 100 %, e.g. 50 % gives 9 × 0.5 + 1 = 5.5; below 1
   * % an empty string is returned.
   */
  String getEdgeWeight(double pct) {  
    double maxw = 10.0; 
    double minw = 1.0;
    if (pct < 1.0) return "";
    double w = (maxw-minw)*(pct/100.0) + minw;
    return " weight=" + nf.format(w) + " ";
  }
  
  /**
   * Removes any existing file at the path before opening a new writer on it, then hands that
   * writer to the overload below, which writes the header; any failure leaves the writer null.
   */
  public void setRendererWriter(String s) {
    try {
      com.sydalia.javaperf.util.io.Path p = new com.sydalia.javaperf.util.io.Path(s);
      p.delete();
      setRendererWriter(new BufferedWriter(p.createWriter(false)));
    }
    catch(Exception e) {
      trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING,this,"Error opening SmarTune renderer file",e);
      _renderer_writer = null;
    }
  }
  
  /**
   * Null only clears the field, as match_total does after an error. Otherwise the header leaves
   * the graph element with id 5 open; closeRendererWriter supplies its nodes, edges and closing
   * tags and names the same id in rootGraph, so the two methods must stay in step.
   */
  public void setRendererWriter(BufferedWriter w) {
    if (w == null) _renderer_writer = null;
    else {
      try {
        _renderer_writer = w;
        _renderer_writer.write( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        _renderer_writer.write( "<TSX version=\"7.0.0\" product=\"Tom Sawyer Visualization\" edition=\"Java Edition\">\n");
        _renderer_writer.write( "    <graphManager id=\"4\">\n");
        _renderer_writer.write( "        <resources>\n");
        _renderer_writer.write( "            <shapes>\n");
        _renderer_writer.write( "                <rectangleShape id=\"0\"/>\n");
        _renderer_writer.write( "            </shapes>\n");
        _renderer_writer.write( "            <fonts>\n");
        _renderer_writer.write( "                <font id=\"1\">\n");
        _renderer_writer.write( "                    <name value=\"SansSerif\"/>\n");
        _renderer_writer.write( "                    <bold value=\"true\"/>\n");
        _renderer_writer.write( "                    <italic value=\"false\"/>\n");
        _renderer_writer.write( "                    <fontHeight value=\"14\"/>\n");
        _renderer_writer.write( "                </font>\n");
        _renderer_writer.write( "            </fonts>\n");
        _renderer_writer.write( "        </resources>\n");
        _renderer_writer.write( "        <templates>\n");
        _renderer_writer.write( "            <graphTemplate id=\"graphDefault\">\n");
        _renderer_writer.write( "                <graphics type=\"basicGraph\"/>\n");
        _renderer_writer.write( "            </graphTemplate>\n");
        _renderer_writer.write( "            <edgeTemplate id=\"edgeDefault\">\n");
        _renderer_writer.write( "                <sourceClipping x=\"0.0\" y=\"-0.5\"/>\n");
        _renderer_writer.write( "                <targetClipping x=\"0.0\" y=\"0.5\"/>\n");
        _renderer_writer.write( "                <tooltip/>\n");
        _renderer_writer.write( "                <url/>\n");
        _renderer_writer.write( "                <visible value=\"true\"/>\n");
        _renderer_writer.write( "            </edgeTemplate>\n");
        _renderer_writer.write( "        </templates>\n");
        _renderer_writer.write( "        <instances>\n");
        _renderer_writer.write( "            <graphs>\n");
        _renderer_writer.write( "                <graph id=\"5\">\n");
        _renderer_writer.write( "                    <name/>\n");

      }
      catch(Exception e) {
        trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING,this,"Error opening SmarTune renderer file",e);
        _renderer_writer = null;
      }
    }
  }
  
  public BufferedWriter getRendererWriter() { return _renderer_writer; }
  /**
   * Writes the buffered nodes and edges inside the still-open graph, closes every element the
   * header opened and closes the file; the field then becomes null, so a second call does nothing,
   * and an error is logged and also leaves it null.
   */
  public void closeRendererWriter() {
    try {
       if (_renderer_writer != null) {
         _renderer_writer.write( "                    <nodes>\n");
         _renderer_writer.write( "                    "+nodes.toString()+"\n");
         _renderer_writer.write( "                    </nodes>\n");
         _renderer_writer.write( "                    <edges>\n");
         _renderer_writer.write( "                    "+edges.toString());
         _renderer_writer.write( "                    </edges>\n");
         _renderer_writer.write( "                    <tooltip/>\n");
         _renderer_writer.write( "                    <url/>\n");
         _renderer_writer.write( "                    <graphics type=\"basicGraph\">\n");
         _renderer_writer.write( "                        <backgroundColor value=\"255 255 255\"/>\n");
         _renderer_writer.write( "                        <imageUsed/>\n");
         _renderer_writer.write( "                        <imageTiled value=\"false\"/>\n");
         _renderer_writer.write( "                        <imageStyle value=\"WORLD_OFFSET\"/>\n");
         _renderer_writer.write( "                        <imageMinTileStep value=\"25\"/>\n");
         _renderer_writer.write( "                        <imageX value=\"0.0\"/>\n");
         _renderer_writer.write( "                        <imageY value=\"0.0\"/>\n");
         _renderer_writer.write( "                    </graphics>\n");
         _renderer_writer.write( "                </graph>\n");
         _renderer_writer.write( "            </graphs>\n");
         _renderer_writer.write( "            <rootGraph value=\"5\"/>\n");
         _renderer_writer.write( "        </instances>\n");
         _renderer_writer.write( "    </graphManager>\n");
         _renderer_writer.write( "</TSX>\n");
         _renderer_writer.close();
         _renderer_writer = null;
       }
    }
    catch(Exception e) {
      trace.log(com.sydalia.javaperf.trace.TraceLevel.WARNING,this,"Error closing SmarTune renderer file",e);
      _renderer_writer = null;
    }
  }

    /**
     * Base path of the current graph file, set in beforeFirstInvocation; the parameter of
     * getDotRendererOutputFile shadows it.
     */
    String fname = "";

    /**
     * Appends the type as an extension, e.g. base x.tsv with png gives x.tsv.png.
     */
    public String getDotRendererOutputFile(String fname,String file_type) { return fname + "." + file_type; }


 

}
