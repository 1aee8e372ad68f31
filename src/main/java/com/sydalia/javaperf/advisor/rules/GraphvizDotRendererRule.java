/*
 * Writes a Graphviz dot description of the method call graph while the advisor walks its
 * invocations, then runs the dot tool to render it as PNG or SVG. beforeFirstInvocation opens the
 * shared _renderer_writer, but only for the call graph view and only when no rendered image
 * already exists. match_total appends node and edge lines for each invocation through that writer,
 * and afterLastInvocation closes the digraph and renders it. For SVG, runSvgXlink then wraps each
 * node in a link that carries its context id. A null writer means nothing is collected, so after
 * any write error later invocations add nothing and no rendering happens.
 */
package com.sydalia.javaperf.advisor.rules;

import com.sydalia.javaperf.advisor.Advisor;
import com.sydalia.javaperf.advisor.Database;
import com.sydalia.javaperf.advisor.Invocation;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.util.io.Path;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GraphvizDotRendererRule extends AbstractRule
{

    private static final Trace trace = Trace.getInstance(GraphvizDotRendererRule.class);

    /**
     * beforeFirstInvocation compares the advisor's view with this value, and only an exact match
     * opens a dot file.
     */
    public static final String GRAPH_VIEW = "Method Call Graph";

    /**
     * Shared by labels, colors and weights: at most two fraction digits and no grouping, so
     * 1234.5678 formats as 1234.57 rather than with a thousands separator.
     */
    NumberFormat nf;

    /**
     * usenodefilter and nodefilter are set together, and only after the property parses.
     * Contributor edges whose percentage is at or below nodefilter are then left out.
     */
    boolean usenodefilter = false;
    double nodefilter = -1;
    /**
     * When true, each contributor and work-time edge gets a dot weight attribute from
     * getEdgeWeight.
     */
    boolean useweightededge = false;

    public GraphvizDotRendererRule()
    {
        super();
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits( 2 );
        nf.setGroupingUsed( false );

        // Any value that Double.parseDouble accepts turns the filter on. A non-numeric value logs
        // a warning and leaves the filter off, because the flags are assigned after the parse.
        String propName = "indepth.j2ee.smartune.graphviz.useNodeFilter";
        try {
            String val = BootstrapProperties.getInstance().getProperty( propName );
            if ( val != null ) {
                double threshold = Double.parseDouble( val );
                usenodefilter = true;
                nodefilter = threshold;
                trace.log(
                    TraceLevel.DEBUG, this, "Using property " + propName + " value " + val );
            }
        }
        catch ( Exception ex ) {
            trace.log( TraceLevel.WARNING, this, 
                "Error parsing property " + propName + "; check syntax", ex );
        }

        // Only the exact string "true" enables weighted edges; "TRUE", "yes" or a missing property
        // leave them off.
        propName = "indepth.j2ee.smartune.graphviz.useWeightedEdge";
        try {
            String val = BootstrapProperties.getInstance().getProperty( propName );
            if ( "true".equals( val ) ) {
                useweightededge = true;
                trace.log(
                    TraceLevel.DEBUG, this, "Using property " + propName + " value " + val );
            }
        }
        catch ( Exception ex ) {
            trace.log( TraceLevel.WARNING, this, 
                "Error parsing property " + propName + "; check syntax", ex );
        }
    }

    /**
     * A null writer means no graph is being collected. fname keeps the dot file path from
     * beforeFirstInvocation so that afterLastInvocation can render that same file.
     */
    BufferedWriter _renderer_writer = null;
    String fname = "";

    public Object beforeFirstInvocation() {

        Advisor advisor = getAdvisor();
        // Spaces and colons become underscores so each part fits into one file name segment; for
        // example "Response Time:avg" becomes "Response_Time_avg".
        String measurement = advisor.getMeasurementName().replace(
            ' ', '_').replace(':', '_');
        String type = advisor.getType().replace(' ', '_').replace(':', '_');
        String invID = advisor.getInvocationId().replace(' ', '_').replace(':','_');
        String graphStyle = advisor.getConfigurator().getGraphStyle();

        // reset renderer unless the call graph view is requested
        trace.log( TraceLevel.INFO, "GraphvizDotRendererRule found " +
            "getAdvisor().getView() = " + getAdvisor().getView() );
        // Clearing the writer here makes match_total and afterLastInvocation do nothing for every
        // other view.
        if ( !GRAPH_VIEW.equals( getAdvisor().getView() ) ) {
            _renderer_writer = null;
            return null;
        }


        String key = ( (Database) advisor.getDatabase() ).getKey();
        // The path is
        // <indepth.j2ee.home>/cache/smartune/smartune_graph.<key>.<measurement>.<type>.<invID>.dot.txt.
        // The same inputs therefore always map to the same file, which the existence check below
        // relies on.
        fname = "" + BootstrapProperties.getInstance().getProperty( 
            "indepth.j2ee.home" ) + File.separator + "cache" + File.separator + 
            "smartune" + File.separator + "smartune_graph." +
            key + "." + measurement + "." + type + "." + invID + ".dot.txt";
        // The advisor receives the same base name, so it can refer to the .png or .svg that
        // getDotRendererOutputFile derives from it.
        getAdvisor().setGraphBaseFileName( fname );

        // If graph file already exists, then don't regenerate it.
        if ( "png".equals( graphStyle ) ) {
            // If the rendered image exists, it is touched with the current time and the method
            // returns without opening a writer. match_total then writes nothing and
            // afterLastInvocation skips rendering.
            Path outfile = new Path(
                getDotRendererOutputFile( fname, "png"));
            if ( outfile.exists() ) {
                outfile.setLastModified(System.currentTimeMillis ());
                trace.log( TraceLevel.DEBUG, this, 
                    "Graph output file already exists, not regenerating file " +
                    fname );

                getDotRendererOutputFile( fname, "png");
                return null;
            }
        } else if ( "svg".equals( graphStyle ) ) {
            Path outfile = new Path(getDotRendererOutputFile(fname, "svg"));
            if ( outfile.exists() ) {
                outfile.setLastModified(System.currentTimeMillis ());
                trace.log( TraceLevel.DEBUG, this, 
                    "Graph output file already exists, not regenerating file " +
                    fname );

                getDotRendererOutputFile( fname, "svg");
                return null;
            }
        }

        trace.log( TraceLevel.DEBUG, this, "Using renderer file  : " + fname );

        // For a graphStyle other than png or svg, the dot file is still written here, but
        // afterLastInvocation renders nothing from it.
        setRendererWriter( fname );

        return null;
    }

    /**
     * The writer is closed first so that the closing brace is written and flushed before dot reads
     * the file. The SVG rewrite needs dot's output, so it runs after runDotRenderer.
     */
    public void afterLastInvocation() {

        // Nothing to render if no renderer output is open
        if ( getRendererWriter() == null ) {
            return;
        }

        closeRendererWriter();

        String graphStyle = getAdvisor().getConfigurator().getGraphStyle();
        if ( "png".equals( graphStyle ) ) {
            runDotRenderer( fname, "png" );
        } else if ( "svg".equals( graphStyle ) ) {
            runDotRenderer( fname, "svg" );
            runSvgXlink( fname );
        }
    }

    /**
     * match_total returns false on every path, so this rule never flags an invocation; it only
     * collects graph data as a side effect.
     */
    public boolean match(Invocation i) {

        return match_total( i );
    }

    //
    // This method adds one edge for each contributor.
    //    Edge label indicates % of the advisor's total time
    //    Node label indicates % of the advisor's total time
    //
    public boolean match_total(Invocation i) {

        Advisor a = getAdvisor();
        if ( a == null ) {
            trace.log( TraceLevel.WARNING, this, "NULL Advisor for " + i.getName() );
            return false;
        }

        BufferedWriter w = getRendererWriter();
        if ( w == null ) {
            return false;
        }

        try {
            // Node id: the short name with '=', ':', '<' and '>' replaced, plus "_" and the
            // context id, so the same method in different contexts gets separate nodes. '.' and
            // '$' are replaced at write time. For example, "Foo.<init>" in context 7 becomes
            // "Foo._init__7", which is written as "Foo__init__7".
            String invocation_name =
                i.getShortName().replace('=', '_').replace(':', '_').
                replace('<', '_').replace('>', '_') + "_" + i.getContextId();

            // Dot file format
            // ---------------
            // nodename [ label = "{attr}" , {attr} ] ;
            // nodename -> item [ label = "{attr}" , {attr} ] ;
            String s = "";
            String decoration = "";

            // special marks entry points and roots; if such a node has no percentage color, it is
            // still drawn, in lightgrey.
            boolean special = false;
            // Percentage of the advisor's total time, for example 250 of 1000 gives 25. It stays 0
            // when the advisor total is 0, which avoids a division by zero for this node.
            double i_pct = 0;
            if ( a.getTotalTime() > 0 )
                i_pct = (double) i.getTotalTime() / a.getTotalTime() * 100;

            if ( trace.isTraceLevelEnabled( TraceLevel.DEBUG ) ) {
                trace.log( TraceLevel.DEBUG, this, 
                    "" + i.isServiceRequest() + "\t" + i.getType() + "\t%=" + 
                        nf.format( i_pct ) + 
                    "\tATOT=" + nf.format( a.getTotalTime() ) + 
                    "\tITOT=" + nf.format( i.getTotalTime() ) + "\t" +
                    invocation_name );
            }

            // decorate entry point with url, ejb, or sql shape
            if ( i.isServiceRequest() ||
                "HTTP".equals( i.getType() ) ||
                "EJB".equals( i.getType() ) ||
                "SERVLET".equals( i.getType() ) ) {

                decoration += " [ shape=box ";
                special = true;
            } else if ( invocation_name.startsWith( "java.sql" ) ||
                        "JDBC".equals( i.getType() ) ) {

                decoration += " [ shape=house ";
                special = true;
            } else if ( i.getCaller() == null ) {
                special = true;
            }
            // The color is empty below 1%. An ordinary node under 1% with no shape therefore has
            // an empty decoration and gets no node line at all.
            String color = getNodeColor( i_pct );
            if ( color.length() > 0 ) {
                if ( decoration.length() > 0 )
                    decoration += color;
                else
                    decoration += " [ " + color;
            }
            else if ( special ) {
                color = "color=lightgrey ";
                if ( decoration.length() > 0 )
                    decoration += color;
                else
                    decoration += " [ " + color ;
            }

            // add the invocation name with cumulative % time
            // use "invisible" style for this to avoid disrupting order
            if ( i.getCaller() == null ) {
                // A root node gets a white self-edge whose label carries the measurement name and
                // its percentage, such as "Response Time = 25 %".
                String tmpdecoration =  " [ label=\"" + 
                    a.getMeasurementName() + " = " + 
                    nf.format( i_pct ) + " %\" color=white ]";

                w.write( "  " +
                    invocation_name.
                       replace( '.', '_' ).
                       replace( '$', '_' ) + " -> " +
                    invocation_name.
                       replace( '.', '_' ).
                       replace( '$', '_' ) +
                    tmpdecoration + ";\n" 
                );
            }
            // The attribute list opened with "[" above is closed here, and the node line is
            // written only if some attribute was added.
            if ( decoration.length() > 0 ) {
                decoration += "]";

                w.write( invocation_name.
                            replace( '.', '_' ).
                            replace( '$', '_' ) + decoration + ";\n" );
            }

            // add a child edge for each contributor
            Collection c = i.getContributors();
            // Without contributors there are no child edges and no work-time node.
            if ( c.size() == 0 ) {
                return false;
            }

            ArrayList contribs = new ArrayList( c );

            // largest total time first
            Collections.sort( contribs, new Comparator() {
                public int compare( Object lhs, Object rhs ) {
                    Invocation lhs0 = (Invocation) lhs;
                    Invocation rhs0 = (Invocation) rhs;

                    double diff = lhs0.getTotalTime() - rhs0.getTotalTime();
                    if ( diff > 0 ) return -1;
                    if ( diff < 0 ) return 1;
                    return 0;
                }
            } );

            // sum the contributors' time, then write one edge per contributor
            // e.g., {this invocation} -> {contributor}
            double contrib_time = 0;
            // The sum includes contributors that the filter skips below, so work time counts only
            // the time spent outside every contributor.
            for ( Iterator it = contribs.iterator(); it.hasNext(); ) {
                Invocation contrib = (Invocation) it.next();
                contrib_time += (double) contrib.getTotalTime();
            }
            for ( Iterator it = contribs.iterator(); it.hasNext(); ) {

                decoration = "";
                s = "";

                Invocation contrib = (Invocation) it.next();
                // Edge percentages are relative to the advisor's total, not the parent's. For
                // example, a contributor with 100 of an advisor total of 1000 is labeled 10 %.
                i_pct = (double) contrib.getTotalTime() / a.getTotalTime() * 100;
                // The threshold is inclusive: with nodefilter 5, a 5% edge is skipped and a 5.01%
                // edge is kept.
                if ( usenodefilter && i_pct <= nodefilter ) {
                    continue;
                }

                String edgeweight = "";
                if ( useweightededge )
                    edgeweight = getEdgeWeight( i_pct );

                decoration += "[ label=\"" + nf.format( i_pct ) + " %\" " +
                              edgeweight + "]";

                // The target id is built in the same way as invocation_name, so the edge meets the
                // node line written when that contributor itself is matched.
                s += "  " + invocation_name + " -> " +
                     contrib.getShortName().
                         replace('=', '_').replace(':', '_').
                         replace('<', '_').replace('>', '_') + "_" +
                     contrib.getContextId();

                // '.' and '$' are replaced across the whole line, so both edge ends match the node
                // ids.
                w.write( s.
                            replace( '.', '_' ).
                            replace( '$', '_' ) + decoration + ";\n" );
            }

            // add a work time node for the time not spent in contributors
            double other_time = i.getTotalTime() - contrib_time;
            // Work time is the parent's total minus all contributors. For example, parent 1000
            // with contributors 600 leaves 400, which against an advisor total of 2000 is labeled
            // 20 %.
            if ( other_time > 0 && 
                 (! usenodefilter || ! (other_time <= nodefilter) ) ) {

                decoration = "";
                s = "";
                i_pct = other_time / a.getTotalTime() * 100;

                String edgeweight = "";
                if ( useweightededge )
                    edgeweight = getEdgeWeight( i_pct );

                decoration += "[ label=\"" + nf.format( i_pct ) + " %\"" +
                              edgeweight + "]";

                s += "  " + invocation_name + " -> " +
                     "Work_Time_" + i.getContextId();

                w.write( s.
                            replace( '.', '_' ).
                            replace( '$', '_' ) + decoration + ";\n" );

                String wtcolor = getNodeColor( i_pct );
                if ( wtcolor.length() == 0 )
                    color = " color=white ";

                // The work-time node is a skewed four-sided polygon, colored by its own
                // percentage; wtcolor is empty below 1%.
                decoration = " [ shape=polygon,sides=4,distortion=.7 " + 
                    wtcolor +
                    " ]";
                // Work_Time_<contextId> matches the edge target written just above, and each
                // context gets its own work-time node.
                s = "  Work_Time_" + i.getContextId();

                w.write( s.
                            replace( '.', '_' ).
                            replace( '$', '_' ) + decoration + ";\n" );
            }

        } catch ( Exception e ) {
            // Any error drops the writer without closing it, so remaining invocations write
            // nothing and afterLastInvocation renders nothing.
            trace.log( TraceLevel.WARNING, this, 
                "Error writing to SmarTune renderer file", e );
            setRendererWriter( (BufferedWriter) null );
        }

        // Default case is to always return false since we merely collect data
        return false;
    }

    /**
     * Returns a dot "hue saturation value" color whose hue falls linearly from maxcolor at 0% to 0
     * at 100%. For example, 50% gives half of maxcolor, and 100% gives 0. Below 1% it returns an
     * empty string so that the caller picks the color.
     */
    String getNodeColor( double pct ) {
        double maxcolor = 0.3055555555555556;
        double hue = maxcolor;
        if ( pct < 1 )
            return "";
        hue = maxcolor - ((pct / 100.0) * maxcolor);
        return " color=\"" + nf.format( hue ) + " 1 0.75\" fontcolor=black ";
    }

    /**
     * Weight rises linearly from 1 at 0% to 10 at 100%; for example, 50% gives 9 * 0.5 + 1 = 5.5.
     * Below 1% it returns an empty string, so the edge keeps dot's default weight.
     */
    String getEdgeWeight( double pct ) {
        double maxw = 10;
        double minw = 1;

        if ( pct < 1 )
            return "";

        double weight = (maxw - minw) * ( pct / 100.0 ) + minw;
        return " weight=" + nf.format( weight ) + " ";
    }

    //
    // Renderer writer
    //
    public void setRendererWriter( String s ) {
        try {
            // The old file is deleted and then opened with append set to false, so each run starts
            // from an empty file. On failure the writer stays null and graph collection is off.
            Path p = new Path( s );
            p.delete();
            setRendererWriter( new BufferedWriter( p.createWriter( false ) ) );
        } catch ( Exception e ) {
            trace.log( TraceLevel.WARNING, this, 
                "Error opening SmarTune renderer file", e );
            _renderer_writer = null;
        }
    }

    /**
     * A null argument only clears the field. Otherwise the digraph header is written:
     * left-to-right layout, with nodes filled and white unless a node line sets a color.
     */
    public void setRendererWriter( BufferedWriter w ) {
        if ( w == null ) {
            _renderer_writer = null;
            return;
        }

        try {
            _renderer_writer = w;
            _renderer_writer.write( "\ndigraph prof {\n" );
            _renderer_writer.write( "  rankdir=LR;\n" );
            _renderer_writer.write( 
                "  node [ style=filled , color = white ];\n" );
        } catch ( Exception e ) {
            trace.log( TraceLevel.WARNING, this, 
                "Error opening SmarTune renderer file", e );
            _renderer_writer = null;
        }
    }

    public BufferedWriter getRendererWriter() {
        return _renderer_writer;
    }

    /**
     * Writes the closing brace and closes the file. The field is then null, so a second call does
     * nothing.
     */
    public void closeRendererWriter() {
        try {
            if ( _renderer_writer != null ) {
                _renderer_writer.write( "}\n\n" );
                _renderer_writer.close();
                _renderer_writer = null;
            }
        } catch ( Exception e ) {
            trace.log( TraceLevel.WARNING, this, 
                "Error closing SmarTune renderer file", e );
            _renderer_writer = null;
        }
    }

    // 
    // Dot renderer
    //
    public String getDotRendererOutputFile( String fname, String file_type )
    {
        // The type is appended to the full dot file name; for example, "g.dot.txt" with "png"
        // gives "g.dot.txt.png".
        return fname + "." + file_type;
    }

    /**
     * Returns the output path at once if the image already exists. Otherwise it runs dot and
     * returns the path, or, on an exception, the exception message instead of a path.
     */
    public synchronized String runDotRenderer( String fname, String file_type )
    {
        try {
            String result_file = getDotRendererOutputFile( fname, file_type );

            Path outfile = new Path( result_file );
            if ( outfile.exists() ) {
                return result_file;
            }

            // PATH must contain graphviz for "dot" to run
            String libpwd = BootstrapProperties.getInstance().
                getProperty( "indepth.j2ee.home" ) + File.separator + "lib";
            String binpwd = BootstrapProperties.getInstance().
                getProperty( "indepth.j2ee.home" ) + File.separator + "bin";

            // With an explicit array, the child process gets only these three variables, all
            // pointing at the lib directory under indepth.j2ee.home.
            String env[] = new String[ 3 ];
            env[ 0 ] = "PATH=" + libpwd;
            env[ 1 ] = "LD_LIBRARY_PATH=" + libpwd;
            env[ 2 ] = "SHLIB_PATH=" + libpwd;

            // This joined string is only logged; the process runs from cmdArgs.
            String cmd = binpwd + File.separator + "dot -T" + file_type + " -o" +
                result_file + " " + fname;
            // separate arguments so paths containing spaces stay intact
            String cmdArgs[] = new String[] {
                binpwd + File.separator + "dot", "-T" + file_type,
                "-o" + result_file, fname };

            trace.log( TraceLevel.INFO, this, "Executing  : " + cmd );
            trace.log( TraceLevel.INFO, this, "Env        : " + env[ 0 ] );
            trace.log( TraceLevel.INFO, this, "Env        : " + env[ 1 ] );
            trace.log( TraceLevel.INFO, this, "Env        : " + env[ 2 ] );

            // dot runs from the bin directory, and waitFor blocks until it exits, so the image is
            // complete before runSvgXlink reads it.
            Process proc = Runtime.getRuntime().
                exec( cmdArgs, env, new Path( binpwd ) );

            proc.waitFor();

            return result_file;
        } catch ( Exception e ) {
            trace.log( TraceLevel.WARNING, this, "Error rendering file " +
                fname, e );
            _renderer_writer = null;
            return e.getMessage();
        }
    }

    /**
     * Copies the SVG into a .tmp file, wrapping each node group in an anchor that calls
     * gotoRecentInvocationForContext with the node's context id. It then deletes the original and
     * renames the copy into its place.
     */
    public synchronized void runSvgXlink( String fname )
    {
        String orig_file = "unknown";
        try {
            orig_file = getDotRendererOutputFile( fname, "svg" );
            String bak_file = getDotRendererOutputFile( fname, "svg" ) + ".tmp";

            Path origfile = new Path( orig_file );
            Path bakfile = new Path( bak_file );
            if( ! origfile.exists() ) {
                throw new Exception( "runSvgXlink did not find expected " + 
                "svg file " + orig_file );
            }

            BufferedReader in_file = new BufferedReader(
                new FileReader( origfile ) );
            FileWriter out_file = new FileWriter( bakfile );

            // scan file line by line
            while ( in_file.ready() ) {

                // echo lines
                String line = in_file.readLine();

                // Search for
                // <g id="node1" class="node"><title>Method_Call_Graph_440</title>
                // Method_Call_Graph_440
                // </g>
                if ( line.startsWith( "<g id=\"node" ) ) {
                    int titleidx = line.indexOf( "</title>" );
                    if ( titleidx > 0 ) {
                        // The context id is the text after the last underscore before </title>.
                        // For example, the title "Foo__init__7" gives "7", and "Work_Time_7" also
                        // gives "7".
                        int underscidx = line.lastIndexOf( '_', titleidx );
                        if ( underscidx > 0 || titleidx <= underscidx + 1 ) {

                            String contextId = line.substring( 
                                underscidx + 1, titleidx );

                            StringBuffer outputnewnode = new StringBuffer();
                            outputnewnode.append( "<a xlink:href=\"" +
                                "javascript:gotoRecentInvocationForContext('" +
                                contextId + "')\">\n" +
                                line + "\n" );
                            boolean done = false;
                            // Lines are copied up to and including the first "</g>", and the
                            // anchor is closed after it, so the whole node group is clickable.
                            while ( ! done && in_file.ready() ) {
                                // echo lines
                                line = in_file.readLine();

                                outputnewnode.append( line ).append( "\n" );
                                if ( line.startsWith( "</g>" ) ) {
                                    done = true;
                                    outputnewnode.append( "</a>\n" );
                                }
                            }

                            out_file.write( outputnewnode.toString() );
                        } else {
                            out_file.write( line );
                        }
                    } else {
                        out_file.write( line );
                    }
                } else {

                    // Lines outside node groups are copied unchanged, with their line break
                    // restored.
                    out_file.write( line );
                    out_file.write( "\n" );
                }
            }

            out_file.close();
            in_file.close();

            // If either step fails, an exception is thrown and logged. If the delete succeeds but
            // the rename fails, only the .tmp file remains.
            boolean retVal = origfile.delete();
            if ( !retVal ) {
                throw new Exception( 
                    "Unexpected exception deleting " + orig_file );
            } 

            retVal = bakfile.renameTo( origfile );
            if ( !retVal ) {
                throw new Exception( 
                    "Unexpected exception renaming " + bak_file + 
                    " to " + orig_file );
            } 
        } catch ( Exception e ) {
            trace.log( TraceLevel.ERROR, this, 
                "Error transforming SVG file " + orig_file, e );
            e.printStackTrace();
        }
        return;
    }

    //
    // Add link to complete html page for the image
    //
    public void addLinkToHtml( String fname ) {

        try {
            // Writes <fname>.html with an img tag for <fname>.png. The title runs from the last
            // separator through to the last '.', so "/a/g.dot.txt" gives "/g.dot".
            FileWriter fwout = new FileWriter( fname + ".html" );

            String s = "<HTML><HEAD><TITLE>" + 
                fname.substring( fname.lastIndexOf( File.separator ), 
                                 fname.lastIndexOf( '.' ) ) +
                "</TITLE></HEAD>" + 
                "<img src=\"" + fname + ".png" + "\">" + 
                "</HTML>";

            fwout.write( "\n" + s + "\n" );
            fwout.close();
        } catch ( Exception e ) {
            trace.log( TraceLevel.WARNING, 
                "Error encapsulating png in html for " + fname, e );

            _renderer_writer = null;
        }
    }
}
