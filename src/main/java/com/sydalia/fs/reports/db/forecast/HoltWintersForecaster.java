/*
 * Runs a seasonal HoltWintersModel forecast for each instance of a counter's history loaded by the
 * Forecaster base class. doForecasting walks the inherited instance names and collapses each
 * instance's entries into one point per interval, with gaps filled. It then builds the future
 * points, picks the season length from the interval width, and fits the model on the history. Its
 * output is joined into a summary set stored under the instance name. m_periodSize is set inside
 * that loop before calculation reads it, and saveData runs once after the loop.
 */
package com.sydalia.fs.reports.db.forecast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class HoltWintersForecaster extends Forecaster
{
    private int m_periodSize;
    /**
     * Passed to the model when calculation creates it, so setHistoricalInfluence only affects
     * forecasts run after the call.
     */
    private float m_historicalInfluence = 0.01f;

    public HoltWintersForecaster( Timestamp lastDate ) throws SQLException, ForecastException
    {
        super( lastDate );
    }

    public HoltWintersForecaster(
        ResultSet data, Timestamp lastDate, Timestamp endDate, String counterType )
        throws SQLException, ForecastException
    {
        super( data, lastDate, endDate, counterType );
    }

    public HoltWintersForecaster( ResultSet data, Timestamp lastDate, String counterType )
        throws SQLException, ForecastException
    {
        super( data, lastDate, counterType );
    }

    public HoltWintersForecaster( ResultSet data, Timestamp lastDate, int day_interval, String counterType )
        throws SQLException, ForecastException
    {
        super( data, lastDate, day_interval, counterType );
    }

    public DataSet calculation( DataSet learnSet, DataSet test )
    {
        ForecastingModel holtWintersModel = new HoltWintersModel( m_periodSize, m_historicalInfluence );
        holtWintersModel.init( learnSet );
        return holtWintersModel.forecast( test );
    }

    public void doForecasting() throws ForecastException
    {
        // The last prediction time may not fall before the end date, and an empty instance list is
        // also rejected, so a run that reaches saveData has processed at least one instance.
        if ( m_lastDate.before( m_end_date ) )
            throw new ForecastException( "Wrong last prediction time" + m_lastDate );
        m_resDS = new HashMap();
        Iterator it = m_inst_names.iterator();
        if ( !it.hasNext() )
            throw new ForecastException( "Not enough history data for capacity planning" );
        while ( it.hasNext() )
        {
            String instanceName = ( String )it.next();
            DataSet instanceDataSet = prepareDataSet( ( ArrayList )m_instances.get( instanceName ) );
            DataSet futureDataSet = prepareFutureDataSet( instanceName, 0, m_end_date, m_lastDate );
            m_periodSize = getPeriodSize();
            DataSet summaryDataSet = prepareSummaryDataSet( futureDataSet );
            // The model needs more than one full season of history, which for daily intervals
            // means at least eight points.
            if ( instanceDataSet.size() < m_periodSize + 1 )
                throw new ForecastException( "Not enough history data for capacity planning" );
            DataSet res = calculation( instanceDataSet, futureDataSet );
            summaryDataSet.join( res, m_counterType );
            m_resDS.put( instanceName, summaryDataSet );
        }
        saveData();
    }

    private int getPeriodSize()
    {
        int result = 0;
        // Season length in intervals: seven one-day intervals make a week, a seven-day interval is
        // its own season, and any other width gives 0.
        if ( m_day_interval == 1 )
            return 7;
        if ( m_day_interval == 7 )
            return 1;
        return result;
    }

    public static void main( String[] args )
    {
    }

    /**
     * Merges entries of the same interval and fills the missing intervals
     * with the average of the last values.
     */
    public DataSet prepareDataSet( ArrayList<DataEntry> data )
    {
        DataSet tempResult = new DataSet();
        DataPoint dp = null;
        for ( int i = 0; i < data.size(); i++ )
        {
            DataEntry de = data.get( i );
            
            // Index of the entry's interval. Local milliseconds become whole days by long
            // division, then the day is offset from m_start_day, divided by the interval width and
            // counted from 1. With m_day_interval 1, an entry on the start day gets 1 and one on
            // the next day gets 2.
            double independentValue =
                ( ( de.m_d.getTime() - de.m_d.getTimezoneOffset() * 60 * 1000 ) / 86400000 - m_start_day ) / m_day_interval
                    + 1;
            
            // Only adjacent entries with the same index merge, so entries must arrive ordered by
            // time for each interval to yield a single point.
            if ( dp != null && dp.getIndependentValue() == independentValue )
            {
                // For counter type m the larger value wins, together with its count. For type a
                // the values are averaged weighted by count: 10 with count 2 and 20 with count 3
                // give 16 with count 5. Otherwise values and counts are summed.
                if ( m_counterType.equals( "m" ) )
                {
                    if ( de.m_value > dp.getDependentValue() )
                    {
                        dp.setDependentValue( de.m_value );
                        dp.setCountSum( de.m_countSum );
                    }
                }
                else
                {
                    if ( m_counterType.equals( "a" ) && de.m_countSum != 0 )
                    {
                        dp.setDependentValue ((dp.getDependentValue() * dp.getCountSum() + de.m_value * de.m_countSum) /
                                (dp.getCountSum() + de.m_countSum));
                        dp.setCountSum(dp.getCountSum() + de.m_countSum);
                    }
                    else 
                    {
    					dp.setCountSum(dp.getCountSum() + de.m_countSum);
    					dp.setDependentValue(dp.getDependentValue() + de.m_value);
    				}
                }
            }
            else
            {
                if ( dp != null )
                {
                    tempResult.add( dp );
                    dp = null;
                }
                dp = new DataPoint( de.m_value );
                dp.setIndependentValue( independentValue );
                dp.setCountSum(de.m_countSum);
            }
        }
        
        
        if ( dp != null )
            tempResult.add( dp );
        
        DataSet result = new DataSet();
        
        // d holds the index of the last point written, with -1 meaning none yet, so no filling
        // happens before the first point.
        double d = -1;
        
        for(int i=0; i<tempResult.size(); i++){
        	dp = tempResult.get(i);
        	if(d != -1){
        		d++;
        		// Each missing index gets a point: indices 3 then 6 insert 4 and 5. The value is
        		// the mean of the last nine merged points of the whole series (fewer if it is
        		// shorter), so every gap gets the same value.
        		while(d < dp.getIndependentValue()){
        				DataPoint newDP = new DataPoint(0);
        				newDP.setIndependentValue(d);
        				double sumOfPrev = 0;
        				int count = 0;
        				for(int j=tempResult.size()-1; j>=0 && j>tempResult.size()-10; j--){
        					sumOfPrev += tempResult.get(j).getDependentValue();
        					count++;
        				}
        				newDP.setDependentValue(sumOfPrev/count);
        				result.add(newDP);
        				d++;
        		}
        	}
        	result.add(dp);
        	d = dp.getIndependentValue();
        }
        
        return result;
    }
    
    public void setHistoricalInfluence( float influence )
    {
        this.m_historicalInfluence = influence;
    }
}
