/*
 * Builds the HTML for the instrumentation survey tree page: a header row with sort links, and body
 * rows produced by the shared GenericTreeRenderer. renderTree turns the nested ISurveyData results
 * into GenericTreeNode rows through the recursive buildTreeRowList, then adds a script that
 * creates the page's c object, which every row checkbox calls. renderTreeHeaders and the row
 * builder both consult shouldShowMeanResponseTime, so the fifth header label and the fifth cell of
 * every row are chosen by the same bootstrap property. Sorting state lives in two hidden form
 * inputs written by the header, which the header links rewrite before submitting the first form on
 * the page.
 */
package com.sydalia.javaperf.ui.ixp;

import com.sydalia.javaperf.analysis.model.InstrumentationExplorerModel;
import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.ixp.InstrumentationType;
import com.sydalia.javaperf.ixp.interfaces.ISurveyData;
import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;
import com.sydalia.javaperf.ixp.ui.PageState;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.ui.tree.GenericTreeColumn;
import com.sydalia.javaperf.ui.tree.GenericTreeNode;
import com.sydalia.javaperf.ui.tree.GenericTreeRenderer;
import com.sydalia.javaperf.util.StringUtilities;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates the HTML for rendering the hierarchical
 * instrumentation survey tree.
 */
public class TreeRenderer {
    private static Trace trace = Trace.getInstance(TreeRenderer.class);

    // NOTE: IF YOU ADD A COLUMN HERE, YOU MUST ADD AN IF/CASE FOR
    // SETTTING ITS WIDTH IN THE renderTreeHeaders METHOD ... IT'S NOT SELF-SERVICE.
    private static final String[] TREE_HEADER_COLUMN_NAMES1 = {"Name","Type","CumulativeInvocationCount","CumulativeResponseTime","CumulativeWorkTime","LastChangedBy"};
    /**
     * Same as the first set except that MeanResponseTime takes the fifth slot; both arrays must
     * keep the same length and order as the cells buildTreeRowList adds per row.
     */
    private static final String[] TREE_HEADER_COLUMN_NAMES2 = {"Name","Type","CumulativeInvocationCount","CumulativeResponseTime","MeanResponseTime","LastChangedBy"};
    /**
     * Only the presence of this bootstrap property matters; any value, even an empty one, turns
     * the mean column on.
     */
    private static final String SHOW_MEAN_RESP_TIME_PROPERTY = "indepth.j2ee.ixp.showmeanresponsetime";

    private static final int DEFAULT_TREE_HEADER_BUFFER_SIZE = 2048;
    /**
     * Maximum number of trailing characters kept in the Name cell by truncateString.
     */
    private static final int MAX_DISPLAY_LENGTH = 50;
    private static final String TRUNCATED_PREFIX = "...";

    //  Used to "commafy" numbers for better readability in the UI.
    private static NumberFormat numberFormatter = NumberFormat.getInstance();


    /**
     * Returns the body rows as HTML, or a single localized "no results" row when the result is
     * null or reports zero total results.
     */
    public String renderTree( ISurveyQueryResult queryResults, PageState pageState, HttpServletRequest request ) {
		long startTime = System.currentTimeMillis();

        new Stack();

        if ( queryResults != null &&  queryResults.getTotalResultCount() > 0 ) {
            // Since method names are UI-encoded (escaped) before being
            // persisted, we need to UI-unencode the filter value so
            // it will be compared properly with the metadata object names.

            // We strip off any Wildcard ('*') special characters because they are for UI/SQL
            // searching only and are not designed to work with the treewalking GUI method filter.
            String methodNameFilter = XMLEncoder.unencode( InstrumentationExplorerModel.removeWildcards(pageState.getMethodNameFilter()) );
            trace.log( TraceLevel.VERBOSE, "Comparing method names to filter: '" + methodNameFilter + "'" );

            // Render & return the tree structure.
            GenericTreeRenderer treeRenderer = new GenericTreeRenderer();

            // Delegate design decision about arrows to GenericTreeRenderer
            if ( pageState.isCallerView() ) {
                if ( pageState.isCallerBottomUpView() ) {
                    treeRenderer.useUpArrows();
                } else {
                    treeRenderer.useDownArrows();
                }
            } else {
                treeRenderer.useNoArrows();
            }

            // Top-level rows start with isGray false, so the first row is never striped.
            StringBuffer result = new StringBuffer( treeRenderer.renderTree(buildTreeRowList(queryResults.getResults(),
                                                                                             pageState,
                                                                                             methodNameFilter,
                                                                                             pageState.isInverseMethodFilter(),
                                                                                             request, false)) );
            // Creates the script object c that each checkbox's onClick calls setInstrumentation
            // on; the row markup depends on this script being present.
            result.append( "\n\n<script language=\"JavaScript\">\n   c = new InstrumentationChanges('instrumentationChangesList');\n</script>\n" );

            long endTime = System.currentTimeMillis();
            trace.log( TraceLevel.VERBOSE, "Generating tree (" + queryResults.getNumberOfResultsReturned() + " rows) took " + (endTime - startTime) + " ms" );
            return result.toString();
        } else {
            trace.log( TraceLevel.DEBUG, "renderTree called with a null ISurveyQueryResult, returning empty string" );
            return getNoRowsReturnedMsg(request);
        }
    }


    /**
     * Emits one header cell per entry of the active column-name array, each wrapping a javascript:
     * sort link, a sort arrow or spacer image, and, for the first cell only, the hidden sort
     * inputs and the expand/collapse links.
     */
    public static String renderTreeHeaders( PageState pageState, HttpServletRequest request ) {
        // Anticipate having about 2K of content present in the header.
        StringBuffer result = new StringBuffer( DEFAULT_TREE_HEADER_BUFFER_SIZE );
        boolean firstColumn = true;


        result.append( "<tr class=\"IXP_HEADER\">" );

        for ( int i = 0; i < getTreeHeaderColumnNames().length; i++ ) {
            // Fixed widths per column; the last column has none.
            int width = -1;

			// Index 5 (LastChangedBy) has no case, so it keeps width -1 and is written without a
			// width attribute.
			switch ( i ) {
				case 0:  width = 445; break;
				case 1:  width = 105; break;
				case 2:  width = 120; break;
				case 3:  width = 120; break;
				case 4:  width = 100; break;
			}
          
            // The first cell carries the hidden sortcolumn and ascending inputs that the sort URLs
            // edit by id, so it must be rendered before those links can work.
            if ( firstColumn ) {
                result.append( "<td class=\"column_borders_only\" width=\"" + width + "\"><input type=\"hidden\" id=\"sortcolumn\" name=\"sortcolumn\" value=\"" );
                result.append( XMLEncoder.encode( String.valueOf( pageState.getSortColumn() ) ) );
                result.append( "\" />" );
                result.append( "<input type=\"hidden\" id=\"ascending\" name=\"ascending\" value=\"" );
                result.append( pageState.isSortAscending() );
                result.append( "\" /><a target=\"ixp\" href=\"" );
                firstColumn = false;
            } else {
                // The last header cell omits the column_borders_only class; the row builder
                // likewise gives the last cell only the highlight or stripe class.
                if ( i+1 >= getTreeHeaderColumnNames().length ) {
                    if ( width > -1 ) {
                        result.append( "<td width=\"" + width + "\"><a target=\"ixp\" href=\"" );
                    } else {
                        result.append( "<td><a target=\"ixp\" href=\"" );
                    }
                } else {
                    if ( width > -1 ) {
                        result.append( "<td class=\"column_borders_only\" width=\"" + width + "\"><a target=\"ixp\" href=\"" );
                    } else {
                        result.append( "<td class=\"column_borders_only\"><a target=\"ixp\" href=\"" );
                    }
                }
            }


            // Clicking the column that is already sorted flips the direction; clicking any other
            // column switches to it with that column's default direction.
            if ( getTreeHeaderColumnNames()[i].equals( pageState.getSortColumn() ) ) {
                result.append( generateInverseSortOrderURL(pageState.isSortAscending()));
            } else {
                result.append( generateNewSortColumnURL( getTreeHeaderColumnNames()[i] ) );
            }

            result.append( "\">" );
            result.append( getDisplayName(getTreeHeaderColumnNames()[i], request) );
            result.append( "</a>" );

            // Only the active sort column gets a clickable arrow image; the others get a 1x13
            // transparent spacer, presumably to keep header heights equal.
            if ( getTreeHeaderColumnNames()[i].equals( pageState.getSortColumn() ) ) {
                result.append( " <a target=\"ixp\" href=\"" );
                result.append( generateInverseSortOrderURL( pageState.isSortAscending() ) );
                result.append( "\"><img src=\"" );
                result.append( getSortButtonImage( pageState.isSortAscending() ) );
                result.append( "\" border=\"0\"></a>" );
            } else {
                result.append( "<img src=\"" );
                result.append( getTransparentImage() );
                result.append( "\" height=\"13\" width=\"1\" border=\"0\">" );
            }


            // Expand & collapse all is only valid for 1st column (tree nodes).
            if ( i == 0  ) {
                // These links call openAll() and closeAll() on the page's d script object, which
                // affect the tree nodes in the first column.
                result.append( "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<span class=\"TREE_LINKS\">(<a target=\"ixp\" href=\"javascript:d.openAll();\">" );
                result.append( UITools.getLocalizedResource("expand_all", "ixp", request) );
                result.append( "</a> | <a target=\"ixp\" href=\"javascript:d.closeAll();\">" );
                result.append( UITools.getLocalizedResource("collapse_all", "ixp", request) );
                result.append( "</a>)</span>" );
            }
        }

        result.append( "</tr>" );

        return result.toString();
    }

    private static String getDisplayName( String columnName, HttpServletRequest request ) {
        return UITools.getLocalizedResource(columnName, "ixp", request);
    }


    /**
     * An ascending sort shows the down arrow and a descending sort shows the up arrow.
     */
    private static String getSortButtonImage( boolean isAscending ) {
        if ( isAscending ) {
            return "/i3/J2EE/instrumentationFiles/images/ixp/down.gif";
        } else {
            return "/i3/J2EE/instrumentationFiles/images/ixp/up.gif";
        }
    }

    private static String getTransparentImage() {
        return "/i3/J2EE/instrumentationFiles/images/ixp/empty.gif";
    }


    // Mean response time replaces work time in the header when the
    // SHOW_MEAN_RESP_TIME_PROPERTY is set.
    private static String[] getTreeHeaderColumnNames() {
        if ( shouldShowMeanResponseTime() ) {
            return TREE_HEADER_COLUMN_NAMES2;
        } else {
            return TREE_HEADER_COLUMN_NAMES1;
        }
    }


    /**
     * One centered cell with a localized message, used in place of the tree when there are no
     * rows.
     */
    private String getNoRowsReturnedMsg(HttpServletRequest request) {
        StringBuffer result = new StringBuffer();
        result.append( "<tr class=\"invocation-type\"><td width=\"100%\" colspan=\"5\" align=\"center\">" );
        result.append( UITools.getLocalizedResource("no_results_msg", "ixp", request) );
        result.append( "</td></tr>" );
        return result.toString();
    }


    /**
     * Formats with the shared NumberFormat and appends the localized "milliseconds" word; e.g.
     * 1234567 becomes "1,234,567" plus that word in a locale that groups by commas. NumberFormat
     * is not thread-safe, so every use of the shared instance is synchronized on it.
     */
    private static String formatMillisecondTime( long time, HttpServletRequest request ) {
        String formattedTime;
        synchronized ( numberFormatter ) {
            formattedTime = numberFormatter.format( time );
        }
        return formattedTime + " " + UITools.getLocalizedResource("milliseconds", "ixp", request);
    }


    // The <input type="checkbox"> is rendered at the start of a row of the IXP Survey Tree.
    // It represents whether the row's metadata item is instrumented and lets the
    // operator turn that instrumentation on or off.
    private static void generateInstrumentationCheckbox( StringBuffer buffer, ISurveyData surveyData, PageState pageState, boolean isMutable ) {
        String type = surveyData.getDataType();
        String name = null;

        // Caller rows are identified as "parent|self". In the bottom-up caller view, other rows
        // are written as "self|parent" and reported with type "caller", so the change is recorded
        // as a caller relationship either way.
        if ( InstrumentationType.CALLER.id.equalsIgnoreCase(type) ) {
            // For Caller types, we use name ParentObjectName|CallerObjectName
            name = surveyData.getParentUniqueId() + "|" + surveyData.getUniqueId();
        } else {
            if ( pageState.isCallerBottomUpView() ) {
                name = surveyData.getUniqueId() + "|" + surveyData.getParentUniqueId();
                type = "caller";
            } else {
                name = surveyData.getUniqueId();
            }
        }

        buffer.append( "<input type=\"checkbox\" name=\"cb\" " );

        if ( surveyData.isInstrumentationEnabled() ) {
            buffer.append( "checked " );
        }

        // Immutable items still show their current state but cannot be toggled.
        if (! isMutable) {
            buffer.append( "disabled " );
        }

        buffer.append( " onClick=\"c.setInstrumentation('" );
        buffer.append( name );
        buffer.append( "', '" );
        buffer.append( type );
        // After recording the change in c, the handler calls changesNotAppliedMsg() so the page
        // can warn that changes are pending.
        buffer.append( "', this.checked);changesNotAppliedMsg();\">&nbsp;&nbsp;" );
    }


    // Header link that flips the sort order of the current sort column.
    private static String generateInverseSortOrderURL( boolean isAscending ) {
        // Writes the negated direction into the hidden ascending input and resubmits the form,
        // keeping the current sort column.
        return "javascript:document.getElementById('ascending').value = '"+(! isAscending) +"'; document.forms[0].submit();";
    }


    // Header link that sorts by a new column; Name sorts ascending, others descending.
    private static String generateNewSortColumnURL(String columnName) {
        // Name defaults to ascending; all numeric and other columns default to descending so the
        // largest values come first.
        if ( "Name".equals( columnName ) ) {
            return "javascript:document.getElementById('sortcolumn').value = '"+ columnName +"'; document.getElementById('ascending').value = 'true'; document.forms[0].submit();";
        } else {
            return "javascript:document.getElementById('sortcolumn').value = '"+ columnName +"'; document.getElementById('ascending').value = 'false'; document.forms[0].submit();";
        }
    }


    /**
     * Given a list of ISurveyData from calling queryResults.getResults(), recursively
     * generate a new List of GenericTreeNode objects which GenericTreeRenderer can handle.
     */
    private List buildTreeRowList( List surveyDataList, PageState pageState, String methodNameFilter, boolean isInverseFilter, HttpServletRequest request, boolean isGray ) {
        // Each ISurveyData becomes one GenericTreeNode holding six cells in header order, with its
        // children built by recursion. isGray is this level's stripe flag, toggled once per row.
        ArrayList result = new ArrayList();
        Iterator surveyDataIter = surveyDataList.iterator();

        while ( surveyDataIter.hasNext() ) {
            GenericTreeNode row = new GenericTreeNode();
            ISurveyData surveyData = (ISurveyData) surveyDataIter.next();

        	String columnStylesheetClass = "column_borders_only";
        	String lastColumnStylesheetClass = null;

            // Recursively add this row's children, if any.
            List children = surveyData.getChildren();
            // A null or empty child list both count as a leaf, so no recursive call is made.
            boolean hasChildren = (children != null && ! children.isEmpty());

            row.setStylesheetClass( surveyData.getDataType() );

	            GenericTreeColumn methodColumn = null;

               //
                // COLUMN 1:  HAS CHILDREN, METHOD NAME
                methodColumn = new GenericTreeColumn();
                methodColumn.setWidth("445");
                methodColumn.setNoWrap(true);

            	// Color code depending on whether this row matches the method filter (if given).
            	boolean isHighlighted = false;
                // Invocation-type rows are never highlighted, and a null filter turns highlighting
                // off entirely.
                if ( methodNameFilter != null && !"invocation-type".equals(surveyData.getDataType())) {
					if ( isInverseFilter ) {
						// NOT contains methodNameFilter
						if ( StringUtilities.upper( surveyData.getDisplayName() ).indexOf( StringUtilities.upper(methodNameFilter) ) < 0 ) {
							isHighlighted = true;
            				columnStylesheetClass += " highlighted";
            				lastColumnStylesheetClass = "highlighted";
						}
					} else {
						// DOES contain methodNameFilter
						if ( StringUtilities.upper( surveyData.getDisplayName() ).indexOf( StringUtilities.upper(methodNameFilter) ) > -1 ) {
							isHighlighted = true;
            				columnStylesheetClass += " highlighted";
            				lastColumnStylesheetClass = "highlighted";
						}
					}
				}

                // A highlight replaces the stripe, but the stripe flag still toggles, so the rows
                // after it keep their alternation.
                if ( isGray && !isHighlighted ) {
            		columnStylesheetClass += " alternate-color";
            		lastColumnStylesheetClass = "alternate-color";
				}
				isGray = ! isGray;

				methodColumn.setStylesheetClass(columnStylesheetClass);

                StringBuffer methodColumnHtml = new StringBuffer();

                    // In the bottom-up caller view only callee rows get a checkbox; in other views
                    // only rows whose type matches the page's current data type do.
                    if ( pageState.isCallerBottomUpView() ) {
                        if ( InstrumentationType.CALLEE.id.equalsIgnoreCase(surveyData.getDataType()) ) {
                            generateInstrumentationCheckbox(methodColumnHtml, surveyData, pageState, surveyData.isMutable());
                        }
                    } else {
                        if ( pageState.getCurrentDataType().id.equalsIgnoreCase(surveyData.getDataType()) ) {
                            generateInstrumentationCheckbox(methodColumnHtml, surveyData, pageState, surveyData.isMutable());
                        }
                    }
                    methodColumnHtml.append( "<a title=\"" ); // Adds tooltip
                    methodColumnHtml.append( surveyData.getDisplayName() );
                    methodColumnHtml.append( "\" onmouseover=\"window.status = '" );
                    methodColumnHtml.append( surveyData.getDisplayName() );
                    methodColumnHtml.append( "'" );
                    // In the caller view, clicking a non-invocation-type name calls
                    // filterAndHighlightMethod with that name; elsewhere the anchor has no href.
                    if ( pageState.isCallerView()
                         && !"invocation-type".equalsIgnoreCase(surveyData.getDataType()) ) {
                        methodColumnHtml.append( "\" href=\"javascript:filterAndHighlightMethod('" );
                        methodColumnHtml.append( surveyData.getDisplayName() );
                        methodColumnHtml.append( "');\">" );
                    } else {
                        methodColumnHtml.append( "\">" );
                    }
                    // The name is shortened, encoded, then cut to its last 50 characters; e.g. a
                    // 60-character result becomes "..." followed by its final 50 characters.
                    methodColumnHtml.append( truncateString(XMLEncoder.encode(generateShortDisplayName(surveyData.getDisplayName())), MAX_DISPLAY_LENGTH) );
                    methodColumnHtml.append( "</a>" );
                    methodColumn.setInnerHtml( methodColumnHtml.toString() );
                    row.addColumn( methodColumn );

            	// COLUMN 2:  INSTRUMENTATION TYPE
            	if ( pageState.isCallerBottomUpView() && InstrumentationType.CALLER.id.equalsIgnoreCase(surveyData.getDataType())) {
            		row.addColumn(new GenericTreeColumn("&nbsp;", "105", columnStylesheetClass));    // Instrumentation Type
            	} else {
            		row.addColumn(new GenericTreeColumn(padEmptyTableCells(surveyData.getInstrumentationType()), "105", columnStylesheetClass));    // Instrumentation Type
            	}

                // COLUMN 3-5:  CUMULATIVE STATISTICS
				if ( surveyData.isSurveyEnabled() ) {
                    String formattedCount;
                    // Synchronized because the static NumberFormat is shared across requests.
                    synchronized ( numberFormatter ) {
                        formattedCount = numberFormatter.format(surveyData.getCumulativeInvocationCount());
                    }
                    row.addColumn( new GenericTreeColumn(formattedCount, "120", columnStylesheetClass, "right" ) );    // Cumulative Invocation Count
                    row.addColumn( new GenericTreeColumn(formatMillisecondTime(surveyData.getCumulativeResponseTime(), request), "120", columnStylesheetClass, "right") );  // Cumulative Response Time

                    // Read separately from the header but from the same property, so this cell
                    // matches the fifth header label.
                    if ( shouldShowMeanResponseTime() ) {
                        row.addColumn( new GenericTreeColumn(formatMillisecondTime(surveyData.getMeanResponseTime(), request), "100", columnStylesheetClass, "right") );
                    } else {
                        // Column 5:  In some caller tab situations, Work Time is useless/invalid.
                        if ( InstrumentationType.CALLER.id.equalsIgnoreCase(surveyData.getDataType()) ) {
                            row.addColumn(new GenericTreeColumn("&nbsp;", "100", columnStylesheetClass ));
                        } else {
                            row.addColumn( new GenericTreeColumn(formatMillisecondTime(surveyData.getCumulativeWorkTime(), request), "100", columnStylesheetClass, "right") );
                        }
                    }
                } else {
                    row.addColumn( new GenericTreeColumn(UITools.getLocalizedResource("N/A", "ixp", request ), "120", columnStylesheetClass, "right" ) );
                    row.addColumn( new GenericTreeColumn(UITools.getLocalizedResource("N/A", "ixp", request ), "120", columnStylesheetClass, "right" ) );
                    row.addColumn( new GenericTreeColumn(UITools.getLocalizedResource("N/A", "ixp", request ), "100", columnStylesheetClass, "right" ) );
                }

            	// COLUMN 6:  LAST CHANGED BY
            	if ( pageState.isCallerBottomUpView() && InstrumentationType.CALLER.id.equalsIgnoreCase(surveyData.getDataType())) {
            		row.addColumn(new GenericTreeColumn("&nbsp;",	null, lastColumnStylesheetClass));
            	} else {
            		String lastChangedByDisplayName = UITools.getLocalizedResource(surveyData.getLastChangedBy(), "ixp", request);
                    String lastChangedByDisplayIcon = UITools.getLocalizedResource(surveyData.getLastChangedBy() + "_icon", "ixp", request);

                    // A lookup that returns the key itself (for example "user_icon") is treated as
                    // having no icon, and the row falls back to the text initial.
                    if (lastChangedByDisplayIcon != null && !lastChangedByDisplayIcon.equals(surveyData.getLastChangedBy() + "_icon")) {
                        // We have an icon resource defined in the bundle, so use it.
                        StringBuffer lastChangedByIconizedHtml = new StringBuffer();
                        lastChangedByIconizedHtml.append( "<img border=\"0\" src=\"" );
                        lastChangedByIconizedHtml.append( lastChangedByDisplayIcon );
                        lastChangedByIconizedHtml.append("\" alt=\"");
                        lastChangedByIconizedHtml.append(lastChangedByDisplayName);
                        lastChangedByIconizedHtml.append("\"/>");

                        row.addColumn(new GenericTreeColumn(lastChangedByIconizedHtml.toString(), null, lastColumnStylesheetClass));
                    } else {
                        row.addColumn(new GenericTreeColumn(renderLastChangedBy(lastChangedByDisplayName), null, lastColumnStylesheetClass));
                    }
            	}

            // The child call toggles its own copy of isGray once per direct child. When that count
            // is odd, the parent's flag is flipped once more to match; e.g. three children
            // starting gray end one step off, so the flip is needed.
            if ( hasChildren ) {
                row.setChildren( buildTreeRowList(children, pageState, methodNameFilter, isInverseFilter, request, isGray) );
                if ( children.size() % 2 == 1 ) {
                    isGray = ! isGray;
                }
            }

            result.add( row );
        }

        return result;
    }


    // Looks for an opening parenthesis "(", which is likely to indicate
    // a method name.  Snip it at that point for easier reading.
    private static String generateShortDisplayName( String longName ) {
        // Cuts at the first "(" and appends "()"; e.g. "pkg.Cls.run(int, String)" becomes
        // "pkg.Cls.run()". A name starting with "(" is unchanged, and null becomes "".
        if (longName != null) {
            int index = longName.indexOf("(");
            if (index > 0) {
                return longName.substring(0,index)+"()";
            } else {
                return longName;
            }
        } else {
            return "";
        }
    }


    // If the passed in string is blank, pad it with &nbsp;.
    private static String padEmptyTableCells( String s ) {
        // Whitespace-only values count as empty, so the table cell still gets content.
        if ( s == null || "".equals(s.trim()) ) {
            return  "&nbsp;";
        } else {
            return s;
        }
    }

    // Keeps the last maxLength characters of str and prepends "..."
    // if str length > max length, otherwise does nothing.
    private static String truncateString( String str, int maxLength ) {
		// Keeps the tail, not the head, so the method end of a long qualified name stays visible.
		if (str != null && str.length() > maxLength) {
			return TRUNCATED_PREFIX + str.substring(str.length() - maxLength);
		} else {
			return str;
		}
	}

    /**
     * Shows only the first character, linked with the full name as a tooltip; e.g. "Operator"
     * shows as "O". Null or empty gives a non-breaking space.
     */
    private static String renderLastChangedBy( String s ) {
        if ( s == null || "".equals(s) ) {
            return "&nbsp;";
        } else {
            return "<a title=\"" + s + "\">" + s.charAt(0) + "</a>";
        }
    }


    /**
     * Setting the SHOW_MEAN_RESP_TIME_PROPERTY will cause the mean
     * response time to be displayed.
     * @return boolean
     */
    private static boolean shouldShowMeanResponseTime() {
        // Looked up on every header cell and every row, so a change to the property takes effect
        // on the next render; each lookup also logs at DEBUG.
        if ( BootstrapProperties.getInstance().getProperty(SHOW_MEAN_RESP_TIME_PROPERTY) != null ) {
            trace.log(TraceLevel.DEBUG, "shouldShowMeanResponseTime=true");
            return true;
        } else {
            trace.log(TraceLevel.DEBUG, "shouldShowMeanResponseTime=false");
            return false;
        }
    }
}
