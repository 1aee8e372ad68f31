package com.sydalia.javaperf.ui.tree;

import com.sydalia.javaperf.analysis.model.InstrumentationExplorerModel;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UITools;
import com.sydalia.javaperf.util.xml.XMLEncoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible for rendering 
 * <tree>
 *     <tree-node/>
 *     <tree-node/>
 * </tree>
 */
public class AddMetricsTreeRenderer {

    private static final int MED_DISPLAY_LENGTH   = 28;
    private static final int MIN_DISPLAY_LENGTH   = 15;
    private static final int DEFAULT_TREE_HEADER_BUFFER_SIZE = 2048;
    private static final String TRUNCATED_PREFIX  = "...";
    
    private static Trace trace = Trace.getInstance(AddMetricsTreeRenderer.class);


    /**
     * Method used to render the tree using data found in the page state.
     */
    public String renderTree( TreePageState pageState, HttpServletRequest request) {
        long start = System.currentTimeMillis();

        // The stack is never pushed or read; rendering uses recursion in buildTreeRowList instead.
        Stack stack = new Stack();

        // Sorting copies the page data and writes the sorted copies back into the page state, so
        // every call reorders the stored tree data.
        AppServerMetricsMetaData[] rowlist = sortData(pageState);
        //check if we have data
        if ( rowlist != null ) {

            // Wildcards are stripped and the filter unencoded before it is passed down;
            // buildTreeRowList receives it but never applies it to any row.
            String methodNameFilter = XMLEncoder.unencode(InstrumentationExplorerModel.removeWildcards(pageState
                            .getMethodNameFilter()));
            trace.log(TraceLevel.VERBOSE,  "Comparing method names to filter: '" + methodNameFilter + "'" );

            //get generic tree renderer to use the tree displaytag.
            GenericTreeRenderer treeRenderer = new GenericTreeRenderer();
            treeRenderer.useNoArrows();

            StringBuffer result = new StringBuffer();

            //For instrumentation change write out javascript object to handle data change requests.
            result.append("\n\n<script language=\"JavaScript\">\n"
                    + "c = new InstrumentationChanges('instrumentationChangesList');\n");

                // The script block is closed straight after creating the object named c, which the
                // checkbox and select handlers call as c.setInstrumentation.
                result.append("</script>\n");

                //Call next generate tree data on the tree renderer, passing it the buildTreeRowList() as the row data
                //to generate the tree.
               result.append(treeRenderer.renderTree( buildTreeRowList(rowlist, pageState, methodNameFilter,
                                pageState.isInverseMethodFilter(),request, false)));

            long end = System.currentTimeMillis();
            trace.log(TraceLevel.VERBOSE, "Generating tree (" + rowlist.length
                            + " rows) took " + (end - start) + " ms");

            return result.toString();
        }
        else {
            //if there is no data then return no rows found message at request locale.
            trace.log(TraceLevel.DEBUG, "renderTree called with a null data, returning empty string");
            // A null tree yields a table row carrying a localized message, not an empty string, so
            // callers always get markup back.
            return getNoRowsReturnedMsg( request);
        }
    }

    /**
     * This method renders the headers using the StringBuffer passed.
     * The header contain:
     * *width, if header is or not sortable and the image to use for sorting.
     * 
     * @param pageState
     * @param request
     * @return
     */
    public static String renderTreeHeaders( TreePageState pageState, HttpServletRequest request) {
        // The buffer is presized only to avoid regrowth; longer headers still fit because
        // StringBuffer expands.
        StringBuffer result = new StringBuffer(DEFAULT_TREE_HEADER_BUFFER_SIZE);
        result.append("<tr cellspacing=\"0\" cellpadding=\"0\" class=\"TREE_HEADER\" >");

        String column;
        trace.log(TraceLevel.DIAGNOSTIC, "rendering TreeHeader sort column : " + pageState.getSortColumn());

        for ( int i = 0; i < pageState.getNumColumns(); i++ ) {

            column = getDisplayName( pageState.getColumnName( i), request);

            trace.log( TraceLevel.DIAGNOSTIC, "rendering TreeHeader column : " + column);

            // Only the first cell carries the hidden sortcolumn and ascending inputs that the sort
            // links rewrite before submitting the form.
            if (i==0) {
                trace.log( TraceLevel.INFO, "rendering first column : " + column);
                result.append("<td nowrap class=\"column_borders_only\" width=\"" +  pageState.getOffsetHeaderWidth(i) + "\">"
                    + "<input type=\"hidden\" id=\"sortcolumn\" name=\"sortcolumn\" value=\""
                    + XMLEncoder.encode(pageState.getSortColumn()) + "\" "
                    + "/><input type=\"hidden\" id=\"ascending\" name=\"ascending\" value=\""
                    + pageState.isSortAscending() + "\" "
                    + "/>");
            }
            else
            {
                trace.log( TraceLevel.DIAGNOSTIC, "rendering subsequent column " + i + ": " + column);
                // The last column gets no border class, and with a width of -1 or less it gets no
                // width, so it can take up the remaining space.
                if (i+1 >= pageState.getNumColumns()) {
                    if (pageState.getColumnWidth(i)>-1) {
                        result.append("<td nowrap width=\"" + pageState.getOffsetHeaderWidth(i) + "\">");
                    }
                    else {
                        result.append("<td>");
                    }
                }
                else {
                    if (pageState.getColumnWidth(i)>-1) {
                        result.append("<td class=\"column_borders_only\" width=\"" + pageState.getOffsetHeaderWidth(i) + "\">");
                    }
                    else {
                        result.append("<td class=\"column_borders_only\">");
                    }
                }
            }

            // indicate which column text has the sort column link and which already has the image
            if ( pageState.getShowHeaderSortLink(i)) {

                result.append("<a target=\"ixp\" href=\"");
                // Diagnostic Trace
                 trace.log(TraceLevel.DIAGNOSTIC,"insert sort column linkages for : " + column);

                // The sort column is compared against the raw column name, the same value the
                // new-sort link passes; clicking the current column only flips
                // direction when the two strings are equal.
                if (pageState.getColumnName(i).equals(pageState.getSortColumn())) {
                    result.append(generateInverseSortOrderURL(pageState.isSortAscending()));

                }
                else {
                    result.append(generateNewSortColumnURL(getTreeHeaderColumnNames(pageState)[i]));
                }
                result.append("\">");
            }

            result.append( column );

            if ( pageState.getShowHeaderSortLink(i)) {

                result.append("</a>");

                if (pageState.getColumnName(i).equals(pageState.getSortColumn())) {
                    result.append(" <a target=\"ixp\" href=\"");
                    result.append(generateInverseSortOrderURL(pageState.isSortAscending()));
                    result.append("\"><img src=\"");
                    result.append(getSortButtonImage(pageState.isSortAscending()));
                    result.append("\" border=\"0\"></a>");
                }
                else {
                    // A one-pixel transparent image keeps unsorted headers the same height as the
                    // one showing the sort arrow.
                    result.append("<img src=\"");
                    result.append(getTransparentImage());
                    result.append("\" height=\"13\" width=\"1\" border=\"0\">");
                }

                // expand/collapse for first column
                if (i==0) {
                    // These links call d.openAll and d.closeAll in the page script, so the tree
                    // must be bound to a variable named d.
                    result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<span class=\"TREE_LINKS\">(<a target=\"ixp\" href=\"javascript:d.openAll();\">");
                    result.append(UITools.getLocalizedResource("expand_all","ixp",request));
                    result.append("</a> | <a target=\"ixp\" href=\"javascript:d.closeAll();\">");
                    result.append(UITools.getLocalizedResource("collapse_all","ixp",request));
                    result.append("</a>)</span>");
                }
            }
            result.append("</td>");
        }

        result.append("</tr>");

        return result.toString();
    }

    //Method to return the friendly name for the column header. Takes the column name and returns
    //locale specific friendly display name.
    private static String getDisplayName( String columnName, HttpServletRequest request) {
        return UITools.getLocalizedResource( columnName, "jvm_metrics_admin", request);
    }

    //Image file to use for the sort button. Takes the value of the boolean isAscending to determine if sortbutton is
    // ascending or descending. Returns the filename of image.
    private static String getSortButtonImage(boolean isAscending) {
        // Ascending shows the down arrow and descending shows the up arrow.
        if (isAscending)
            return "/i3/J2EE/instrumentationFiles/images/ixp/down.gif";
        else
            return "/i3/J2EE/instrumentationFiles/images/ixp/up.gif";
    }

    private static String getTransparentImage() {
        return "/i3/J2EE/instrumentationFiles/images/ixp/empty.gif";
    }

    private static String[] getTreeHeaderColumnNames(TreePageState pageState) {
        return pageState.getColumnNames();
    }

    private String getNoRowsReturnedMsg(HttpServletRequest request) {
        // colspan is fixed at 5 no matter how many columns the page state defines.
        StringBuffer result = new StringBuffer("<tr class=\"invocation-type\"><td width=\"100%\" colspan=\"5\" align=\"center\">");
        result.append(UITools.getLocalizedResource("no_results_msg","ixp",request));
        result.append("</td></tr>");
        return result.toString();
    }

    private static void generateInstrumentationCheckbox(
            StringBuffer buffer,
            AppServerMetricsMetaData data,
            TreePageState pageState,
            boolean isMutable)
    {

        String type = null;
        String name = null;

            // The checkbox is keyed by the source index, so changes refer back to the row's
            // position in the list the copy came from.
            name = ""+data._src_index;
            type = "caller";
        buffer.append("<input type=\"checkbox\" name=\"cb\" ");

        // Metrics that are already configured render checked and disabled, so they cannot be
        // unchecked here.
        if (data._configured) {
            buffer.append("checked ");
            buffer.append("disabled ");
            
        }

        buffer.append(
                         " onClick=\"c.setInstrumentation('" + name + "', '" + type + "', this.checked);\">" + "&nbsp;&nbsp;");

    }

    private static String generateInverseSortOrderURL(boolean isAscending) {
               return "javascript:document.getElementById('ascending').value = '"
                + (!isAscending)
                + "'; document.forms[0].submit();";
    }

    private static String generateNewSortColumnURL(String columnName) {
        // A new sort on Name starts ascending; every other column starts descending.
        if ("Name".equals(columnName)) {
            return "javascript:document.getElementById('sortcolumn').value = '"
            + columnName
            + "'; document.getElementById('ascending').value = 'true'; document.forms[0].submit();";
        }
        else {
            return "javascript:document.getElementById('sortcolumn').value = '"
            + columnName
            + "'; document.getElementById('ascending').value = 'false'; document.forms[0].submit();";
        }

    }

    //function to get the children, and set the parent-child chain.
    AppServerMetricsMetaData[] getChildren(AppServerMetricsMetaData[] src, int curridx) {

        // Groups consecutive entries that share an mbean name. The list must already be sorted so
        // that equal names sit next to each other, or a name will form several groups.
        ArrayList children = new ArrayList();

        // An index outside the array returns null, the same result as an entry that continues a
        // group.
        if ( (curridx >= src.length) ||
                (curridx < 0) ) {
            return null;
        }

        //check if first entry
        if (curridx==0) {

            for (int childidx = curridx; childidx < src.length; childidx++) {
                 // The entry at curridx itself matches, so every group includes a copy of its own
                 // head.
                 if (src[curridx]._mBeanName.equals(src[childidx]._mBeanName)) {
                    AppServerMetricsMetaData child = src[childidx].copy();
                    child._ischild = true;
                    children.add(child);
                 }
                 else {
                     break;
                 }
            }

            //set this list as the child list.
            src[curridx]._children = (AppServerMetricsMetaData[]) children.toArray( new AppServerMetricsMetaData[children.size()] );
        }
        else {
            //check if the previous entry already started this mbean's group
            if (src[curridx]._mBeanName.equals(src[curridx-1]._mBeanName)) {
                return null;
            }

            //upto here we know that the current entry does not match a parent's name.
            //so collect the set of kids from here.
            for (int childidx = curridx; childidx < src.length; childidx++) {
                 if (src[curridx]._mBeanName.equals(src[childidx]._mBeanName)) {
                    AppServerMetricsMetaData child = src[childidx].copy();
                    child._ischild = true;
                    children.add(child);
                 }
                 else {
                     break;
                 }
            }

            //set this list as the child list.
            src[curridx]._children = (AppServerMetricsMetaData[]) children.toArray( new AppServerMetricsMetaData[children.size()] );
        }

        // Returns a separate array from the one stored in _children, but both hold the same child
        // objects.
        return (AppServerMetricsMetaData[]) children.toArray( new AppServerMetricsMetaData[children.size()] );

    }

    //This method is recursive in nature. It first finds the parents and keeps inserting children one level at
    //a time.
    private List buildTreeRowList(
            AppServerMetricsMetaData[] list,
            TreePageState pageState,
            String methodNameFilter,
            boolean isInverseFilter,
            HttpServletRequest request, 
            boolean isGray) {

        ArrayList result = new ArrayList();

        GenericTreeNode row = null;

        if (list == null)
            return result;

        trace.log(TraceLevel.VERBOSE,"Evaluating mbean data in buildTreeRowList()");

        for (int i = 0; i < list.length; i++) {
            AppServerMetricsMetaData data = list[i];
            // Writes every entry to the verbose trace before any rows are built.
            data.trace();
        }

        trace.log(TraceLevel.VERBOSE,"Now Generating TreeRows");

        for ( int i = 0; i < list.length; i++ ) {

            row = new GenericTreeNode();

            AppServerMetricsMetaData data = list[i];
            String columnStylesheetClass = "column_borders_only";
            String lastColumnStylesheetClass = null;
            AppServerMetricsMetaData[] children = null;

            if (!data._ischild) {
                children = getChildren(list, i);
            }

            // a parent entry that continues the previous entry's mbean is skipped
           if (!data._ischild && (children == null)) {
                  continue;
           }

           if (data._ischild) {
                   row.setStylesheetClass ("caller");
           }
           else {
               row.setStylesheetClass ("callee");
           }

           GenericTreeColumn methodColumn = new GenericTreeColumn();
           methodColumn.setWidth(pageState.getColumnWidth(0) + "");
           methodColumn.setNoWrap(true);

            boolean isHighlighted = false;

            // isGray alternates stripes between rows. isHighlighted is always false, so only
            // isGray matters here.
            if (isGray && !isHighlighted) {
                columnStylesheetClass += " alternate-color";
                lastColumnStylesheetClass = "alternate-color";
            }
            isGray = !(isGray);

            methodColumn.setStylesheetClass(columnStylesheetClass);

            StringBuffer methodColumnHtml = new StringBuffer();

            if (!data._ischild) {
               methodColumnHtml.append("<a title=\"");
               methodColumnHtml.append(XMLEncoder.encode(data._mBeanName));
               methodColumnHtml.append("\" onmouseover=\"window.status = '");
               methodColumnHtml.append(XMLEncoder.encode(data._mBeanName));
               methodColumnHtml.append("'");
               methodColumnHtml.append("\">");
               // Mbean names keep their last 28 characters after a leading ellipsis, because the
               // end of the name tells entries apart.
               methodColumnHtml.append(truncateString(XMLEncoder.encode(data._mBeanName),MED_DISPLAY_LENGTH));
               methodColumnHtml.append("</a>");
               methodColumn.setInnerHtml(methodColumnHtml.toString());
               row.addColumn(methodColumn);

               //group name
               row.addColumn( new GenericTreeColumn(
                       new String("<a title=\"" + XMLEncoder.encode(data._groupName) +
                               "\" onmouseover=\"window.status = \'" + XMLEncoder.encode(data._groupName) +
                               "\'" +
                               "\">" +
                               truncateStringEnd(XMLEncoder.encode(data._groupName), MED_DISPLAY_LENGTH) +
                               "</a>"), pageState.getColumnWidth(1)+"", columnStylesheetClass, "left"));

               //column2 will be type of data
               row.addColumn( new GenericTreeColumn(XMLEncoder.encode("---"),
                       pageState.getColumnWidth(2)+"",
                       columnStylesheetClass,
                       "left") );

               //column3 will be desc
               row.addColumn( new GenericTreeColumn(XMLEncoder.encode("---"),
                       pageState.getColumnWidth(3)+"",
                       columnStylesheetClass,
                       "left") );


            }
            else {
               // Children get a checkbox ahead of the attribute name. Group heads have no checkbox
               // and show "---" in the type and description columns.
               generateInstrumentationCheckbox(
                       methodColumnHtml, data, pageState, true);

               methodColumnHtml.append("<a title=\"");
               methodColumnHtml.append(XMLEncoder.encode(data._attributeName));
               methodColumnHtml.append("\" onmouseover=\"window.status = '");
               methodColumnHtml.append(XMLEncoder.encode(data._attributeName));
               methodColumnHtml.append("'");
               methodColumnHtml.append("\">");
               methodColumnHtml.append(truncateString(XMLEncoder.encode(data._attributeName),MED_DISPLAY_LENGTH));
               methodColumnHtml.append("</a>");
               methodColumn.setInnerHtml(methodColumnHtml.toString());
               row.addColumn(methodColumn);

               // column1 will be group name
               row.addColumn( new GenericTreeColumn(
                       new String("<a title=\"" + XMLEncoder.encode(data._groupName) +
                               "\" onmouseover=\"window.status = \'" + XMLEncoder.encode(data._groupName) +
                               "\'" +
                               "\">" +
                               truncateStringEnd(XMLEncoder.encode(data._groupName), MED_DISPLAY_LENGTH) +
                               "</a>"), pageState.getColumnWidth(1)+"", columnStylesheetClass, "left"));

               // column2 will be type of data
               String selectidx = "selectidx_" + data._src_index;
               // The select's onChange also reports the source index, so type changes and checkbox
               // changes share one key.
               String selectstr = "<select style=\"width: " + pageState.getColumnWidth(2) + "px;\" size=\"1\"" +
                       " onChange=\"c.setInstrumentation(\'" + data._src_index + "\', 'select', this.value);\""
                       + ((data._configured == true) ? " DISABLED " : " ") + ">";

               for (int ii=0; ii < data._type.length; ii++) {
                   selectstr += ("<option value=\"" + XMLEncoder.encode(data._type[ii]) + "\"");
                   // No option is preselected when _selectedType matches none of the types. A null
                   // _type array throws here.
                   if (data._selectedType.equals(data._type[ii])) {
                       selectstr += " SELECTED >";
                   }
                   else {
                       selectstr += ">";
                   }
                   selectstr += XMLEncoder.encode(data._type[ii]);
               }
               selectstr += "</select>";

               row.addColumn( new GenericTreeColumn(
                       selectstr, pageState.getColumnWidth(2)+"", columnStylesheetClass, "center"));

               // column3 will be desc
               String encodeddescr = XMLEncoder.encode(data._description);
               StringBuffer sb = new StringBuffer();

               try {
                   // Strips encoded tags with names of one to five characters, so
                   // "&lt;b&gt;x&lt;/b&gt;" becomes "x" in the tooltip and the cell.
                   Pattern p = Pattern.compile("&lt;/?(.{1,5})&gt;");
                   Matcher m = p.matcher(encodeddescr);
                   while( m.find()) {
                       m.appendReplacement(sb, "");
                   }
                   m.appendTail(sb);
                   encodeddescr = sb.toString();
               }
               catch(Exception e) {
                   e.printStackTrace();
               }

               row.addColumn( new GenericTreeColumn(
                       new String("<a title=\"" + encodeddescr +
                               "\" onmouseover=\"window.status = \'" + encodeddescr +
                               "\'" +
                               "\">" +
                               truncateStringEnd(encodeddescr, MIN_DISPLAY_LENGTH) +
                               "</a>"), pageState.getColumnWidth(3)+"", columnStylesheetClass, "left"));

            }

           if (children != null) {

               row.setChildren(buildTreeRowList(children, pageState, methodNameFilter, isInverseFilter, request, isGray));

               //keep the alternating background color for siblings after an odd number of children
               if ((children.length % 2) == 1) {
                 isGray = !isGray;
               }
           }

          result.add(row);

        }

        return result;

    }

    //This method is used to sort the list by the sort criteria set in the page state.
    private AppServerMetricsMetaData[] sortData(TreePageState pageState) {
        // Holds copies, so the returned array never shares objects with the list it was read from.
        // _src_index is carried over by copy().
        AppServerMetricsMetaData[] list = pageState.getTreeData();

        if (list == null)
            return null;
        
        ArrayList result = new ArrayList();

        String sortColumn = pageState.getSortColumn();
        boolean sortAscending = pageState.isSortAscending();

        trace.log(TraceLevel.INFO, "sortColumn=" + sortColumn + " sortAscending=" + sortAscending);

        for (int i = 0; i < list.length; i++) {
            result.add(list[i].copy());
        }

        // Collections.sort is stable, so entries that compare equal keep their order from the page
        // data.
        Collections.sort(result, new DataSorter(sortColumn,sortAscending));

        AppServerMetricsMetaData[] sortedlist = (AppServerMetricsMetaData[]) result.toArray( new AppServerMetricsMetaData[result.size()] );

        pageState.setTreeData(sortedlist);
        
        return sortedlist;

    }

    /**
     * Orders AppServerMetricsMetaData objects by the given sort column and direction.
     */
    public class DataSorter implements Comparator {
        /**
         * @param sortColumn The column to sort
         * @param sortAscending Ascending or descending sort
         */
        public DataSorter(String sortColumn, boolean sortAscending) {
            _sortColumn = sortColumn;
            _sortAscending = sortAscending;
        }

        String _sortColumn;

        boolean _sortAscending;

        /**
         * Compares two AppServerMetricsMetaData objects by using the sort column
         * and sort ascending values
         * set in DataSorter.
         * @param o1 An object
         * @param o2 An object
         * @return You should return a negative integer, zero, or a positive integer as the first argument is less than,
         * equal to, or greater than the second.
         */
        public int compare(Object o1, Object o2) {
            AppServerMetricsMetaData d1 = (AppServerMetricsMetaData) o1;
            AppServerMetricsMetaData d2 = (AppServerMetricsMetaData) o2;

            // Name and Group build composite keys joined with ':', so rows sharing a group or
            // mbean are ordered by the fields after it. Any other column sorts only by ascending
            // mbean name and ignores the sort direction.
            if (("Name".equals(_sortColumn)) && _sortAscending) {
                String s1 = "" + d1._mBeanName + ":" + d1._attributeName;
                String s2 = "" + d2._mBeanName + ":" + d2._attributeName;
                return s1.compareTo(s2);                
            }
            else if (("Name".equals(_sortColumn)) && !_sortAscending) {
                String s1 = "" + d1._mBeanName + ":" + d1._attributeName;
                String s2 = "" + d2._mBeanName + ":" + d2._attributeName;
                return s2.compareTo(s1);                
            }
            else if (("Group".equals(_sortColumn)) && _sortAscending) {
                String s1 = "" + d1._groupName + ":" + d1._mBeanName + ":" + d1._attributeName;
                String s2 = "" + d2._groupName + ":" + d2._mBeanName + ":" + d2._attributeName;
                return s1.compareTo(s2);                
            }
            else if (("Group".equals(_sortColumn)) && !_sortAscending) {
                String s1 = "" + d1._groupName + ":" + d1._mBeanName + ":" + d1._attributeName;
                String s2 = "" + d2._groupName + ":" + d2._mBeanName + ":" + d2._attributeName;
                return s2.compareTo(s1);                
            }
            else {
                return (d1._mBeanName).compareTo(d2._mBeanName);                
            }

        }

        /**
         * Delegates the equality check to the given object.
         * @param obj the object to compare with.
         * @return the result of obj.equals(this).
         */
        public boolean equals(Object obj) {
            // Passes equality to obj, so a null argument throws NullPointerException.
            return obj.equals(this);
        }
    }

    /**
     * @param s String input string.
     * @param maxLength int number of characters to truncate to.
     * @return A truncated string.
     */
    private static String truncateString( String s, int maxLength ) {
        if (( s != null ) && ( s.length() > maxLength )) {
            // Keeps the tail: for example, a 40-character name with a limit of 28 becomes "..."
            // followed by its last 28 characters.
            return TRUNCATED_PREFIX + s.substring( s.length()-maxLength);
        }

        return s;
    }

    /**
     * @param s String input string.
     * @param maxLength int number of characters to truncate to.
     * @return String A maximum of maxLength number of characters from these strings.
     */
    private static String truncateStringEnd( String s, int maxLength ) {
        if (( s != null ) && ( s.length() > maxLength )) {
            // Keeps the head: for example, a 20-character description with a limit of 15 becomes
            // its first 15 characters followed by "...".
            return s.substring( 0, maxLength) + TRUNCATED_PREFIX;
        }

        return s;
    }

}
