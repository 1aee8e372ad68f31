/*
 * Adds a SET_GENERAL_SUMMARY child to every row of alert data. Its value is the highest of the
 * row's seven summary alert levels. The updated rows are kept in _lxeRows and also put back into
 * hmParams under "_lxeRows", so any renderer built afterwards from the same map sees the extra
 * column.
 */
package com.sydalia.portal.uiObjects.renderers;

import com.sydalia.portal.exceptions.ResponseException;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

public class AlertsSummarizer
{
    /**
     * Every row must have each of these children, holding integer text. A missing child or
     * non-integer text makes the constructor throw.
     */
    private static String[] _arrAlertsKeys = new String[]{  "SET_STATUS_SUMMARY",
                                                            "SET_PERFORMANCE_SUMMARY",
                                                            "SET_LOAD_SUMMARY",
                                                            "SET_SERVICE_SUMMARY",
                                                            "SET_PERF_TRENDING_SUMMARY",
                                                            "SET_LOAD_TRENDING_SUMMARY",
                                                            "SET_CUSTOMIZED_SUMMARY"
                                                          };

    protected List _lxeRows;

    public AlertsSummarizer( HashMap<String, Object> hmParams ) throws Exception
    {
        _addSummaryColumnForEachApptier( hmParams );
    }

    private void _addSummaryColumnForEachApptier( HashMap<String, Object> hmParams ) throws ResponseException
    {
        List lxeRows = RawXmlHandler.getRowsList( hmParams );

        for ( int iRow = 0; iRow < lxeRows.size(); iRow++ )
        {
            Element xeRow = (Element) lxeRows.get( iRow );

            _addApptierSummaryField( xeRow );
        }

        _lxeRows = lxeRows;

        // This writes into the caller's map, replacing any earlier "_lxeRows" entry.
        hmParams.put( "_lxeRows", lxeRows );
    }

    private void _addApptierSummaryField( Element xeAppRow )
    {
        int intMaxAlert = _getMaxAlertForApptier( xeAppRow );

        _addApptierSummaryFieldElement( xeAppRow, intMaxAlert );

    }

    private void _addApptierSummaryFieldElement( Element xeAppRow, int intMaxAlert )
    {
        String strMaxAlert = Integer.toString( intMaxAlert );

        Element xeGeneralSummary = new Element( "SET_GENERAL_SUMMARY" );
        xeGeneralSummary.setText( strMaxAlert );

        // The new element is added after the row's existing children, so it becomes the row's last
        // field.
        xeAppRow.addContent( xeGeneralSummary );
    }

    private int _getMaxAlertForApptier( Element xeAppRow )
    {
        // The result is the largest of -5 and the seven alert values. For example, values 2, 0,
        // -1, 3, 1, 0, 2 give 3.
        int intAppMaxAlert = -5;

        for ( int iA = 0; iA < _arrAlertsKeys.length; iA++ )
        {
            Element xeAlert = xeAppRow.getChild( _arrAlertsKeys[iA] );

            String strAlert = xeAlert.getText();

            int intAlert = new Integer( strAlert ).intValue();

            intAppMaxAlert = Math.max( intAppMaxAlert, intAlert );
        }

        return intAppMaxAlert;
    }
}
