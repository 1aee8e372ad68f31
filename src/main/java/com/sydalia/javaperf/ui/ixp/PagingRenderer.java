package com.sydalia.javaperf.ui.ixp;

import com.sydalia.javaperf.ixp.interfaces.ISurveyQueryResult;
import com.sydalia.javaperf.ixp.ui.PageState;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UITools;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * PagingRenderer provides a mechanism to add a paging navigation
 * control for ISurveyQueryResult objects. The generated links set the
 * hidden 'pageStartIndex' field and submit the first form of the page.
 *
 */
public class PagingRenderer {

    private final static String DEFAULT_FIRST_PAGE_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/first.gif";
    private final static String DEFAULT_FIRST_PAGE_DISABLED_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/first_disabled.gif";

    private final static String DEFAULT_PREVIOUS_PAGE_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/prev.gif";
    private final static String DEFAULT_PREVIOUS_PAGE_DISABLED_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/prev_disabled.gif";

    private final static String DEFAULT_NEXT_PAGE_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/next.gif";
    private final static String DEFAULT_NEXT_PAGE_DISABLED_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/next_disabled.gif";

    private final static String DEFAULT_LAST_PAGE_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/last.gif";
    private final static String DEFAULT_LAST_PAGE_DISABLED_ICON = "/i3/J2EE/instrumentationFiles/images/ixp/last_disabled.gif";
    /**
     * The icon paths are static, so an override through a setter applies to every page rendered
     * afterwards.
     */
    private static String firstPageIcon = DEFAULT_FIRST_PAGE_ICON;
    private static String previousPageIcon = DEFAULT_PREVIOUS_PAGE_ICON;
    private static String nextPageIcon = DEFAULT_NEXT_PAGE_ICON;
    private static String lastPageIcon = DEFAULT_LAST_PAGE_ICON;
    private static String firstPageDisabledIcon = DEFAULT_FIRST_PAGE_DISABLED_ICON;
    private static String previousPageDisabledIcon = DEFAULT_PREVIOUS_PAGE_DISABLED_ICON;
    private static String nextPageDisabledIcon = DEFAULT_NEXT_PAGE_DISABLED_ICON;
    private static String lastPageDisabledIcon = DEFAULT_LAST_PAGE_DISABLED_ICON;
    /**
     * Initial buffer capacity only; the StringBuffer grows past it if needed.
     */
    private static final int DEFAULT_BUFFER_SIZE = 16 * 1024; // 16KB
    private static Trace trace = Trace.getInstance(PagingRenderer.class);

    /**
     * Allows the override of the icon used to navigate to
     * the first page
     *
     * @param firstPageDisabledIcon URL to the first page disabled icon
     */
    public static void setFirstPageDisabledIcon(String firstPageDisabledIcon) {
        PagingRenderer.firstPageDisabledIcon = firstPageDisabledIcon;
    }

    public static String getFirstPageDisabledIcon() {
        return PagingRenderer.firstPageDisabledIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the first page
     *
     * @param firstPageIcon URL to the first page icon
     */
    public static void setFirstPageIcon(String firstPageIcon) {
        PagingRenderer.firstPageIcon = firstPageIcon;
    }

    public static String getFirstPageIcon() {
        return PagingRenderer.firstPageIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the last page
     *
     * @param lastPageDisabledIcon URL to the last page disabled icon
     */
    public static void setLastPageDisabledIcon(String lastPageDisabledIcon) {
        PagingRenderer.lastPageDisabledIcon = lastPageDisabledIcon;
    }

    public static String getLastPageDisabledIcon() {
        return PagingRenderer.lastPageDisabledIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the last page
     *
     * @param lastPageIcon URL to the last page icon
     */
    public static void setLastPageIcon(String lastPageIcon) {
        PagingRenderer.lastPageIcon = lastPageIcon;
    }

    public static String getLastPageIcon() {
        return PagingRenderer.lastPageIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the next page
     *
     * @param nextPageDisabledIcon URL to the next page disabled icon
     */
    public static void setNextPageDisabledIcon(String nextPageDisabledIcon) {
        PagingRenderer.nextPageDisabledIcon = nextPageDisabledIcon;
    }

    public static String getNextPageDisabledIcon() {
        return PagingRenderer.nextPageDisabledIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the next page
     *
     * @param nextPageIcon URL to the next page icon
     */
    public static void setNextPageIcon(String nextPageIcon) {
        PagingRenderer.nextPageIcon = nextPageIcon;
    }

    public static String getNextPageIcon() {
        return PagingRenderer.nextPageIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the previous page
     *
     * @param previousPageDisabledIcon URL to the previous page disabled icon
     */
    public static void setPreviousPageDisabledIcon(String previousPageDisabledIcon) {
        PagingRenderer.previousPageDisabledIcon = previousPageDisabledIcon;
    }

    public static String getPreviousPageDisabledIcon() {
        return PagingRenderer.previousPageDisabledIcon;
    }

    /**
     * Allows the override of the icon used to navigate to
     * the previous page
     *
     * @param previousPageIcon URL to the previous page icon
     */
    public static void setPreviousPageIcon(String previousPageIcon) {
        PagingRenderer.previousPageIcon = previousPageIcon;
    }

    public static String getPreviousPageIcon() {
        return PagingRenderer.previousPageIcon;
    }

    /**
     * Renders pager HTML snippet
     *
     * @return Pager HTML snippet
     */
    public static String renderPaging(ISurveyQueryResult queryResults,
                                      HttpServletRequest request) {
        StringBuffer result = new StringBuffer(DEFAULT_BUFFER_SIZE);

        // A null result or a total of zero renders only the hidden field set to 1, with no
        // navigation icons.
        if ((queryResults != null) && (queryResults.getTotalResultCount() > 0)) {
            trace.log(TraceLevel.DEBUG, "Rendering paging for results (" + queryResults.getStartResultIndex() + " - " +
                    queryResults.getNumberOfResultsReturned() + " of " +
                    queryResults.getTotalResultCount() + ")");

            // Produces a hidden text field that provides the ability to set the start
            // index for the query results
            result.append("<input type=\"hidden\" id=\"pageStartIndex\" name=\"pageStartIndex\" value=\"");
            result.append(queryResults.getStartResultIndex());
            result.append("\" />");

            // A start index of 1 is the first page, so the first and previous links are shown
            // disabled.
            if (queryResults.getStartResultIndex() > 1) {
                // Cook up a link to the first page, and navigate to it
                result.append("<a target=\"ixp\" href=\"");
                result.append(PagingRenderer.generateFirstPageURL());
                result.append("\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getFirstPageIcon());
                result.append("\" border=\"0\"></a> ");

                // Cook up a link to show the previous set of results, and navigate to it
                result.append("<a target=\"ixp\" href=\"");
                result.append(PagingRenderer.generatePreviousPageURL(queryResults));
                result.append("\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getPreviousPageIcon());
                result.append("\" border=\"0\"></a> ");
            } else {
                // No links for previous pages.

                // Link to the disabled first page icon
                // The "#" in the link is just a place holder, nothing is supposed to happen when it is selected
                result.append("<a target=\"ixp\" href=\"#\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getFirstPageDisabledIcon());
                result.append("\" border=\"0\"></a> ");

                // Link to the disabled previous page icon
                // The "#" in the link is just a place holder, nothing is supposed to happen when it is selected
                result.append("<a target=\"ixp\" href=\"#\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getPreviousPageDisabledIcon());
                result.append("\" border=\"0\"></a> ");
            }

            // Show the page numbers of the results from
            result.append("<span valign=\"top\" class=\"SUBDESCRIPTION\">");
            result.append(queryResults.getStartResultIndex());

            result.append(" ");
            result.append(UITools.getLocalizedResource("Dash", "ixp", request));
            result.append(" ");

            // Last shown index is inclusive, e.g. start 501 with 500 returned shows "501 - 1000".
            result.append(queryResults.getStartResultIndex() +
                    queryResults.getNumberOfResultsReturned() - 1);

            result.append(" ");
            result.append(UITools.getLocalizedResource("of", "ixp", request));
            result.append(" ");

            result.append(queryResults.getTotalResultCount());
            result.append("</span>");

            // More results remain while the last shown index is below the total, e.g. 1000 < 1200
            // enables next and last.
            if (queryResults.getStartResultIndex() +
                    queryResults.getNumberOfResultsReturned() - 1 <
                    queryResults.getTotalResultCount()) {
                // Cook up a link to show the next set of results, and navigate to it
                result.append(" <a target=\"ixp\" href=\"");
                result.append(PagingRenderer.generateNextPageURL(queryResults));
                result.append("\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getNextPageIcon());
                result.append("\" border=\"0\"></a> ");
                // Cook up a link to the last page, and navigate to it
                result.append("<a target=\"ixp\" href=\"");
                result.append(PagingRenderer.generateLastPageURL(queryResults));
                result.append("\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getLastPageIcon());
                result.append("\" border=\"0\"></a>");
            } else {
                // No links for next or last pages.

                // Link to the disabled next page icon
                // The "#" in the link is just a place holder, nothing is supposed to happen when it is selected
                result.append(" <a target=\"ixp\" href=\"#\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getNextPageDisabledIcon());
                result.append("\" border=\"0\"></a> ");

                // Link to the disabled last page icon
                // The "#" in the link is just a place holder, nothing is supposed to happen when it is selected
                result.append("<a target=\"ixp\" href=\"#\"><img valign=\"bottom\" src=\"");
                result.append(PagingRenderer.getLastPageDisabledIcon());
                result.append("\" border=\"0\"></a>");
            }
        } else {
            trace.log(TraceLevel.DEBUG, "renderPaging called with a null ISurveyQueryResult");

            // Produces a hidden text field that provides the ability to set the start
            // index for the query results
            // Set to default start index
            result.append("<input type=\"hidden\" name=\"pageStartIndex\" value=\"1\" />");
        }
        return result.toString();
    }

    private static String generateFirstPageURL() {
        // Each link writes the new start index into the hidden field and then submits the first
        // form on the page, so the pager must sit inside document.forms[0].
        return ("javascript:document.getElementById('pageStartIndex').value = '1'; " +
        "document.forms[0].submit();");
    }

    private static String generateLastPageURL(ISurveyQueryResult queryResults) {
        // Start of the last 500-row page as a 1-based index, e.g. 1200 gives 1001 and 1000 gives 501.
        int lastPageStartIndex = (((queryResults.getTotalResultCount() - 1) / PageState.DEFAULT_ITEMS_PER_PAGE) * PageState.DEFAULT_ITEMS_PER_PAGE) + 1;

        return ("javascript:document.getElementById('pageStartIndex').value = '" +
        lastPageStartIndex + "'; " +
        "document.forms[0].submit();");
    }

    private static String generateNextPageURL(ISurveyQueryResult queryResults) {
        // Next start is one past the last shown index, e.g. 501 + 500 = 1001.
        int nextPageStartIndex = (queryResults.getStartResultIndex() +
        queryResults.getNumberOfResultsReturned());

        return ("javascript:document.getElementById('pageStartIndex').value = '" +
        nextPageStartIndex + "'; " +
        "document.forms[0].submit();");
    }

    private static String generatePreviousPageURL(ISurveyQueryResult queryResults) {
        // Steps back by a fixed 500 whatever the current page size, e.g. 1001 gives 501.
        return ("javascript:document.getElementById('pageStartIndex').value = '" +
        +(queryResults.getStartResultIndex()
            - PageState.DEFAULT_ITEMS_PER_PAGE) + "'; " +
        "document.forms[0].submit();");
    }
}
