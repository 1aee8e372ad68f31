/*
 * Turns per-instance time series read from a ResultSet (timestamp, hour group, instance, value,
 * and a count sum for AVG) into daily or weekly forecasts up to a last date. A constructor sets
 * the date range, loads hour groups and calls prepareData, which groups rows by instance.
 * doForecasting then numbers each instance's history by day or week. It splits the history by hour
 * group, and by weekday when the interval is 1, passes each slice to the subclass's calculation,
 * and joins the results into one summary set per instance. saveData maps the numbered points back
 * to start-of-day timestamps for getForecastData.
 */
package com.sydalia.fs.reports.db.forecast;

import com.sydalia.fs.shared.HourGroups;
import com.sydalia.shared.util.time.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class Forecaster
{


	/**
	 * Column labels that prepareData reads from the ResultSet; COUNTSUM is read only when the
	 * counter type is AVG.
	 */
	public static final String TIME_STAMP  = "data_timestamp";
	public static final String HOUR_GROUP  = "hour_group";
	public static final String INSTANCE    = "instance_name";
	public static final String VALUE       = "counter_value";
	public static final String COUNTSUM    = "count_sum";
	
	/**
	 * Counter type codes; the chosen code decides whether count_sum is read, and it is passed on
	 * to DataSet.join.
	 */
	public static final String AVG = "a";
	public static final String MAX = "m";
	public static final String SUM = "s";

 	/**
 	 * Earliest timestamp seen; it starts at construction time and only moves earlier as rows
 	 * arrive.
 	 */
 	protected Timestamp m_start_date = null;
	protected Timestamp m_lastDate = null;
	/**
	 * Default hour-group ids; every constructor replaces them through loadHourGroups before any
	 * data is read.
	 */
	private int[] m_hourGroups = new int[]{0,1,2,3,4,5,6,7,8,9,10,11};
	
	/**
	 * Rows in arrival order; set to null after prepareData when more than one instance exists,
	 * because the rows then live in the per-instance lists.
	 */
	protected ArrayList<DataEntry>         m_data = null; 
	/**
	 * Local day number of m_start_date; the index of every point is counted from this day.
	 */
	protected long                         m_start_day = 0;
	protected Timestamp                    m_end_date = null;
	/**
	 * After prepareData this maps each instance name to its list of DataEntry rows; while rows are
	 * being read, each value is the name itself and the map acts as a set.
	 */
	protected HashMap<String,Object>       m_instances = null;
	/**
	 * Live key-set view of m_instances, iterated by doForecasting and saveData.
	 */
	protected Set<String>                  m_inst_names = null;
	protected HashMap<String,DataSet>      m_resDS = null;
	/**
	 * 1 gives daily steps; any other value gives 7-day future steps and divides day offsets by
	 * this value.
	 */
	protected int m_day_interval = 1;
	/**
	 * Filled by saveData: instance name to a list of [Timestamp, Double] pairs.
	 */
	protected HashMap<String, ArrayList<ArrayList<Comparable<?>>>> m_forecastData = null;
	/**
	 * Set by prepareFutureDataSet: the number of weekly future steps, or future days divided by 7
	 * when daily (20 days give 2).
	 */
	protected int m_futureWeek = 0;
	
	//counter type:avg,max or sum
	protected String m_counterType = Forecaster.SUM;
	
	
	/**
	 * 
	 * @param data ResultSet
	 * @param lastDate Timestamp
	 * @param day_interval int  -- 返回的时间间隔   可以是1或7
	 * @throws SQLException
	 * @throws ForecastException
	 */
	public Forecaster(ResultSet data, Timestamp lastDate,  int day_interval, String counterType) throws SQLException,ForecastException {
		// Both ends of the range start at the current time, so the range always covers the
		// construction moment.
		Calendar cal = Calendar.getInstance();
		m_start_date = new Timestamp(cal.getTime().getTime());
		m_end_date = new Timestamp(cal.getTime().getTime());
 		m_lastDate = lastDate;
		m_day_interval = day_interval;
		m_counterType = counterType;
		
		// Hour groups are loaded before prepareData so that later steps find them in m_hourGroups.
		loadHourGroups();
		prepareData(data);
 		
	}
	
	public Forecaster(ResultSet data, Timestamp lastDate,  String counterType) throws SQLException,ForecastException
	{
		this(data,lastDate,1,counterType);
	}
	
	/**
	 * Uses the y series instead of a ResultSet; the counter type stays SUM and the interval stays
	 * 1.
	 */
	public Forecaster(Timestamp lastDate) throws SQLException,ForecastException {
		Calendar cal = Calendar.getInstance();
		m_start_date = new Timestamp(cal.getTime().getTime());
		m_end_date = new Timestamp(cal.getTime().getTime());
 		m_lastDate = lastDate;
 		loadHourGroups();
		prepareData();
 
	}
	
	/**
	 * The given end date replaces the current time as the range end; later rows still push it
	 * forward. The interval stays 1.
	 */
	public Forecaster(ResultSet data, Timestamp lastDate,Timestamp endDate,  String counterType) throws SQLException,ForecastException {
		Calendar cal = Calendar.getInstance();
		m_start_date = new Timestamp(cal.getTime().getTime());
 		m_lastDate = lastDate;
		m_end_date = endDate;
		m_counterType = counterType;
		
		loadHourGroups();
		prepareData(data);
 		
	}

	public void setEndDate(Timestamp endDate)
	{
		m_end_date = endDate;
	}

 
	public void setCounterType(String counterType) {
		m_counterType = counterType;
	}

	public void prepareData(ResultSet rs) throws SQLException {
		m_data = new ArrayList<DataEntry>();
		m_instances = new HashMap<String,Object>();
		while (rs.next()) {
			Timestamp d = rs.getTimestamp(TIME_STAMP);
			int hour_group = rs.getInt(HOUR_GROUP);
			String instance = rs.getString(INSTANCE);
			double value = rs.getDouble(VALUE);
			
	
			// Widen the range so it covers every row.
			if(d.before(m_start_date)) m_start_date = d;
			if(d.after(m_end_date)) m_end_date = d;
			
			// Only the AVG type reads a count sum per row; for other types it is stored as 0.
			if (m_counterType.equals(Forecaster.AVG)) {
				double countSum = rs.getDouble(COUNTSUM);
				DataEntry de = new DataEntry(d, hour_group, instance, value,countSum);
				m_data.add(de);

			} else {
				m_data.add(new DataEntry(d, hour_group, instance, value));
			}
			m_instances.put(instance, instance);
		}
		// Local day number: getTimezoneOffset gives minutes west of UTC, so subtracting it shifts
		// the instant into local time before dividing by a day's milliseconds. For example,
		// 100,000,000 ms at UTC+8 (offset -480) gives 128,800,000 / 86,400,000 = day 1.
		m_start_day = (m_start_date.getTime() - m_start_date.getTimezoneOffset() * 60 * 1000) / 86400000L;
		m_inst_names = m_instances.keySet();
		Iterator<String> it = m_inst_names.iterator();
		// With several instances the rows are regrouped into one list per name; put on an existing
		// key only replaces its value, so iterating the key set at the same time is allowed. With
		// one instance m_data itself becomes its list; with no rows nothing is stored.
		if (m_instances.size() > 1) {
			while (it.hasNext())
				m_instances.put(it.next(), new ArrayList());
			for (DataEntry de : m_data) {
				ArrayList<DataEntry> inst_data = (ArrayList<DataEntry>) m_instances.get(de.m_instance);
				inst_data.add(de);
			}
			m_data = null;
		} else if (m_instances.size() == 1) {
			m_instances.put(it.next(), m_data);
		}
	}

	@SuppressWarnings("unchecked")
	public void doForecasting() throws ForecastException
	{

		// The last forecast date must not be earlier than m_end_date, which is at least the
		// construction time and the latest row timestamp.
		if (m_lastDate.before(m_end_date)) {
			throw new ForecastException("Wrong last prediction time" + m_lastDate);
		}
		m_resDS = new HashMap<String,DataSet>();
		Iterator<String> it = m_inst_names.iterator();
		while (it.hasNext()) {
		
			String instanceName = it.next();
			
			DataSet instanceDataSet = prepareDataSet((ArrayList)m_instances.get(instanceName));

			
			// Future points run from the midnight of m_end_date to m_lastDate and are numbered on
			// the same scale as the history. This call also sets m_futureWeek, which the weekday
			// branch reads, so it must come first.
			DataSet futureDataSet = prepareFutureDataSet(instanceName,0,m_end_date,m_lastDate);

			// lastPoint is the index of the first point the future set's iterator yields;
			// selectHourGroup pads each hour group with zeros up to just before it.
			int lastPoint = 0;
			if(!futureDataSet.isEmpty()){
				lastPoint = (int)(((futureDataSet.iterator().next())).getIndependentValue());
			}
						
			// The summary holds one zero point per future index, and the result for each hour
			// group is joined into it.
			DataSet summaryDataSet = prepareSummaryDataSet(futureDataSet);
			
			for (int i = 0; i < m_hourGroups.length; i++) {
				DataSet instanceDataSet_h = selectHourGroup(m_hourGroups[i], instanceDataSet,lastPoint);
				// Hour groups with no history and no padding are skipped.
				if (instanceDataSet_h.size() == 0) continue;
				DataSet futureDataSet_h = (DataSet)futureDataSet.clone();
			

				// Daily data is forecast separately per weekday: each weekday slice is renumbered
				// 0, 1, 2, ..., forecast, and mapped back by joinWeek. Weekly data goes to
				// calculation directly.
				if (m_day_interval== 1) {
					for (int wd = 0; wd < 7; wd++) {
						DataSet wdSet = weekdayDataSet(wd, instanceDataSet_h);
						// Built from the slice size and m_futureWeek + 2.
						DataSet wdFutureSet = new DataSet(wdSet.size(),wdSet.size()+m_futureWeek+2);
						DataSet res_w = calculation(wdSet, wdFutureSet);
						joinWeek(summaryDataSet, res_w, wd,m_counterType);
					}
				}else
				{
					DataSet res = calculation(instanceDataSet_h, futureDataSet_h);
					summaryDataSet.join(res, m_counterType);
				}
			}
			m_resDS.put(instanceName, summaryDataSet);
 		}//end while
		
		saveData();

	}

	public void saveData() throws ForecastException
	{

		try {
			m_forecastData = new HashMap();
			Iterator<String> it_inst = m_inst_names.iterator();
			while (it_inst.hasNext()) {
				ArrayList<ArrayList<Comparable<?>>> instArray = new ArrayList();
				String instance_name = it_inst.next();
				Iterator<DataPoint> it = m_resDS.get(instance_name).iterator();
				while (it.hasNext()) {
					DataPoint dp = it.next();
					// Reverses the numbering of prepareDataSet: day D = (index - 1) *
					// m_day_interval + m_start_day + 1, taken as UTC midnight of D. For example,
					// index 3, interval 7 and start day 100 give D = 115.
					Timestamp dt = new Timestamp((long)((dp.getIndependentValue()-1) * m_day_interval +m_start_day+1)*86400000L);
					int offset = dt.getTimezoneOffset()*60*1000;
					// East of UTC (offset <= 0) that instant already falls in local day D; west of
					// UTC it falls on the previous local evening, so one day is added before
					// taking the start of the day.
					if (offset<=0)
					{
						dt = DateUtil.getStartOfDay(dt);
					}
					else
					{
						dt = DateUtil.getStartOfDay(new Timestamp(dt.getTime()+86400000L));
					}
					ArrayList<Comparable<?>> array = new ArrayList();
					array.add(dt);
					double value = dp.getDependentValue();
					// Negative and NaN forecasts are stored as 0.
					if (value < 0 || Double.isNaN(value)) value = 0;
					array.add(new Double(value));

					instArray.add(array);
				}
				m_forecastData.put(instance_name, instArray);
			}
		} catch (Exception e) {
			// Any failure, including an instance with no result in m_resDS, is rethrown as
			// ForecastException carrying only the message.
			throw new ForecastException(e.getMessage());
		}
	}

	/**
	 * Null until saveData has run.
	 */
	public HashMap<String,ArrayList<ArrayList<Comparable<?>>>> getForecastData() {
		return m_forecastData;
	}

	/**
	 * Subclasses return forecasts for the points of test, learned from learnSet.
	 */
	public abstract DataSet calculation(DataSet learnSet, DataSet test);

	/**
	 * One ResultSet row; m_countSum is 0 unless the counter type was AVG.
	 */
	public class DataEntry {
		public Timestamp m_d;
		public int m_hour_group;
		public String m_instance;
		public double m_value;
		public double m_countSum;
		
		public DataEntry(Timestamp d, int hour_group, String instance, double value) {
			m_d = d;
			m_hour_group = hour_group;
			m_instance = instance;
			m_value = value;
			m_countSum = 0;
		}
		
		public DataEntry(Timestamp d, int hour_group, String instance, double value,double countSum) {
			m_d = d;
			m_hour_group = hour_group;
			m_instance = instance;
			m_value = value;
			m_countSum = countSum;
		}
	}

	public DataSet prepareDataSet(ArrayList<DataEntry> data) {
		DataSet result = new DataSet();
		for (int i = 0; i < data.size(); i++) {
			DataEntry de = data.get(i);
			DataPoint dp = new DataPoint(de.m_value);
			// Index = (local day - m_start_day) / m_day_interval + 1, so the first day is 1. For
			// example, 15 days after the start with interval 7 gives 15 / 7 + 1 = 3.
			dp.setIndependentValue((((de.m_d.getTime() - de.m_d.getTimezoneOffset() * 60 * 1000) / 86400000L)-m_start_day)/ m_day_interval + 1);
			dp.setHourGroup(de.m_hour_group);
			dp.setCountSum(de.m_countSum);
			result.add(dp);
		}
		return result;
	}

	public DataSet prepareFutureDataSet(String instanceName,int hour_group,  Timestamp end_date,Timestamp lastDate) {
		ArrayList<DataEntry> temp = new ArrayList();

		Calendar cal = Calendar.getInstance();
		cal.setTime(end_date);
		// Truncate to midnight by clearing HOUR, HOUR_OF_DAY, minutes, seconds and milliseconds.
		cal.set(Calendar.HOUR,0);
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MINUTE,0);
		cal.set(Calendar.MILLISECOND,0);
		int counter = 0;
		// One entry per step up to and including lastDate, stepping 1 day when daily and 7 days
		// otherwise.
		while (cal.getTime().compareTo(lastDate) <= 0) {
			DataEntry de = new DataEntry(new Timestamp(cal.getTime().getTime()), 0, instanceName, 0);
			temp.add(de);
			if (m_day_interval != 1)
				cal.add(Calendar.DATE, 7);
			else
				cal.add(Calendar.DATE, 1);

			counter ++;
		}
		if (m_day_interval != 1)
			m_futureWeek = counter;
		else
			m_futureWeek = counter  / 7;
		return prepareDataSet(temp);


	}
	
	/**
	 * Collects the distinct future indices in a HashSet, so the result points are not in index
	 * order; each point gets value 0 and hour group -1.
	 */
	public DataSet prepareSummaryDataSet(DataSet futureDataSet)
	{
		DataSet result = new DataSet();
		Iterator<DataPoint> it = futureDataSet.iterator();
		Set<Double> keys = new HashSet<Double>();
		while (it.hasNext())
		{
			DataPoint dp = it.next();
			Double d = new Double(dp.getIndependentValue());
			if (!keys.contains(d))
				keys.add(d);
		}
		Iterator<Double> itk = keys.iterator();
		while (itk.hasNext())
		{
			Double d = itk.next();
			DataPoint dp = new DataPoint(0);
			dp.setIndependentValue(d);
			dp.setHourGroup(-1);
			dp.setCountSum(0);
			result.add(dp);
		}
		return result;
	}
	
	/**
	 * Keeps the points of one hour group and inserts zero-valued points for missing indices: from
	 * 1 up to the first match, between matches, and after the last match up to lastPoint - 1. For
	 * example, matches at 2 and 5 with lastPoint 8 insert 1, 3, 4, 6 and 7. Gaps are measured
	 * between consecutive matches in iteration order, so the indices are expected in ascending
	 * order.
	 */
	public DataSet selectHourGroup(int h_group, DataSet ds,int lastPoint) {
		DataSet result = new DataSet();
		Iterator<DataPoint> it = ds.iterator();
		int p1, p2, delta;
		DataPoint prev = null;
		
		
		while (it.hasNext()) {
			DataPoint dp = it.next();
			if (dp.getHourGroup() == h_group) {
				if (prev != null)
					p1 = (int)prev.getIndependentValue();
				else
					p1 = 0;
				p2 = (int)dp.getIndependentValue();
				delta = p2 - p1;
				if (delta > 1) { //No data for these points! fill with 0 value
					for (int i = p1 + 1; i < p2; i++) {
						DataPoint insertDp = new DataPoint(0);
						insertDp.setIndependentValue(i);
						insertDp.setHourGroup(h_group);
						// Fillers between matches copy the count sum of the next real point;
						// fillers after the last match set none.
						insertDp.setCountSum(dp.getCountSum());
						result.add(insertDp);
					}
				}
				result.add(dp);
				prev = dp;
			}
		}
		if (prev != null) //check the last point
		{
			p1 = (int)prev.getIndependentValue();
			delta = lastPoint - p1;
			if (delta > 1) { //No data for these points! fill with 0 value
				for (int i = p1 + 1; i < lastPoint; i++) {
					DataPoint insertDp = new DataPoint(0);
					insertDp.setHourGroup(h_group);
					insertDp.setIndependentValue(i);
					result.add(insertDp);
				}
			}
		}


		return result;
	}

	/**
	 * Picks the points whose index mod 7 equals wd and renumbers them 0, 1, 2, ... For example, wd
	 * 3 maps indices 3, 10, 17 to 0, 1, 2, and wd 0 takes 7, 14, ...
	 */
	public DataSet weekdayDataSet(int wd, DataSet dataSet) {
		DataSet result = new DataSet();
		Iterator<DataPoint> it = dataSet.iterator();
		int index;
		int counter = 0;
		while (it.hasNext()) {
			DataPoint dp = it.next();
			index = (int)dp.getIndependentValue();
			if (index % 7 == wd) {
				DataPoint point = new DataPoint(dp.getDependentValue());
				point.setIndependentValue(counter++);
				point.setHourGroup(dp.getHourGroup());
				point.setCountSum(dp.getCountSum());
				result.add(point);
			}
		}
		return result;
	}

	/**
	 * Inverse of weekdayDataSet: position n becomes n*7 + weekday, or (n+1)*7 for weekday 0. The incoming points are
	 * modified in place before joining.
	 */
	public void joinWeek(DataSet summaryDataSet, DataSet dataSet, int weekday,String counterType) {
		Iterator<DataPoint> it = dataSet.iterator();
		int index;
		while (it.hasNext()) {
			DataPoint dp = it.next();
			index = (int)dp.getIndependentValue();
			// For weekday 3, positions 0 and 1 go back to 3 and 10; for weekday 0 they go to 7 and
			// 14, because history indices start at 1.
			dp.setIndependentValue(weekday == 0 ? (index + 1) * 7 : index * 7 + weekday);
		}
		summaryDataSet.join(dataSet,counterType);
	}
	
	/**
	 * Called by every constructor before any data is read.
	 */
	public void loadHourGroups() {
		m_hourGroups = HourGroups.getInstance().getIds();
	}
	
	public static void main(String[] args)
	{
		long startT = System.currentTimeMillis();

		try
		{
									
			Date now = new Date();
			java.util.Calendar cal = java.util.Calendar.getInstance();
			cal.setTime(now);
			cal.add(Calendar.YEAR, 1);
			
 
		}
		catch (Exception e)
		{
			System.out.println("Exception:" + e.toString());
			e.printStackTrace();
		}
		System.out.println("Time took:" + (System.currentTimeMillis() - startT));
 
	}
	
	
	/**
	 * Fills the forecaster from the y array instead of a ResultSet: every entry gets the same
	 * current timestamp and the single instance name below, and hour group i % 3 (0, 1, 2, 0,
	 * ...).
	 */
	public void prepareData() throws SQLException {
		m_data = new ArrayList<DataEntry>();
		m_instances = new HashMap<String,Object>();
		Calendar cal = Calendar.getInstance();
		Timestamp now = new Timestamp(cal.getTimeInMillis());
		cal.setTime(now);
		for (int i=0;i<y.length;i++) {
			cal.add(Calendar.DATE, 1);
			Timestamp d = now;
			String instance = "Yoo";
			double value = y[i];
			
	
			if(d.before(m_start_date)) m_start_date = d;
			if(d.after(m_end_date)) m_end_date = d;
			DataEntry de = new DataEntry(d, i%3, instance, value);
			m_data.add(de);
			m_instances.put(instance, instance);
		}
		// Here the start day is the raw milliseconds divided by 86400000 * m_day_interval, with no
		// local-time shift.
		m_start_day = m_start_date.getTime()/ (86400000 * m_day_interval);
		m_inst_names = m_instances.keySet();
		Iterator<?> it = m_inst_names.iterator();
		if (m_instances.size() > 1) {
			while (it.hasNext()) m_instances.put((String)it.next(), new ArrayList());
			for (DataEntry de : m_data) {
				ArrayList<DataEntry> inst_data = (ArrayList<DataEntry>)m_instances.get(de.m_instance);
				inst_data.add(de);
			}
			m_data = null;
		} else if (m_instances.size() == 1) {
			m_instances.put((String)it.next(), m_data);
		}
	}
	

	
	/**
	 * Divides each learn value by regModel's fitted value, fits a FourieModel built with 30 to
	 * those ratios, and returns, for each test point, regModel's forecast multiplied by the
	 * FourieModel forecast.
	 */
	public DataSet clalc_lin_four(DataSet learnSet, DataSet test) {
		ForecastingModel regModel = new RegressionModel();
		regModel.init(learnSet);
		DataSet ds1 = (DataSet)learnSet.clone();
		ds1 = regModel.forecast(ds1);
		DataSet divied = new DataSet();
		DataPoint dsl_dp, learn_dp, divided_dp, res_point, dt_point, fdt_point;
		Iterator<DataPoint> ds1_it = ds1.iterator();
		Iterator<DataPoint> learn_it = learnSet.iterator();
		
		while (ds1_it.hasNext()) {
			dsl_dp = ds1_it.next();
			// The two iterators advance together, so both sets must have the same size and order.
			learn_dp = learn_it.next();
			divided_dp = new DataPoint(learn_dp.getDependentValue()/dsl_dp.getDependentValue());
			divided_dp.setHourGroup(learn_dp.getHourGroup());
			divided_dp.setIndependentValue(learn_dp.getIndependentValue());
			divied.add(divided_dp);
		}
		
		
		ForecastingModel fourModel = new FourieModel(30);
		fourModel.init(divied);
		DataSet divided_test = (DataSet)test.clone();
		divided_test = regModel.forecast(divided_test);
		
		DataSet four_divided_test = (DataSet)test.clone();
		four_divided_test = fourModel.forecast(four_divided_test);
		
		DataSet four_div_test_mult = new DataSet();
		
		Iterator<DataPoint> dt_it = divided_test.iterator();
		Iterator<DataPoint> fdt_it = four_divided_test.iterator();
		
		// Pairs the two forecasts by iteration position; each result carries only the value and
		// the index.
		while (dt_it.hasNext()) {
			dt_point = dt_it.next();
			fdt_point = fdt_it.next();
			res_point = new DataPoint(dt_point.getDependentValue() * fdt_point.getDependentValue());
			res_point.setIndependentValue(dt_point.getIndependentValue());
			four_div_test_mult.add(res_point);
		}
		
		return four_div_test_mult;
	}
	
	/**
	 * Sample series used by the constructor that takes no ResultSet.
	 */
	double[] y = {3814, 8388, 800, 1942, 800, 6900, 8428, 6988, 4000, 800,
			900, 1500, 6000, 7336, 6698, 8700, 800, 1910, 800, 8700, 7670,
			1372, 1444, 1266, 1082, 1424, 2926, 8588, 8626, 4195.4, 9226.8,
			880, 2136.2, 880, 7590, 9270.8, 7686.8, 4400, 880, 990, 1650,
			6600, 8069.6, 7367.8, 9570, 880, 2101, 880, 9570, 8437, 1509.2,
			1588.4, 1392.6, 1190.2, 1566.4, 3218.6, 9446.8, 9488.6, 4614.94,
			10149.48, 968, 2349.82, 968, 8349, 10197.88, 8455.48, 4840, 968,
			1089, 1815, 7260, 8876.56, 8104.58, 10527, 968, 2311.1, 968, 10527,
			9280.7, 1660.12, 1747.24, 1531.86, 1309.22, 1723.04, 3540.46,
			10391.48, 10437.46, 5076.434, 11164.428, 1064.8, 2584.802, 1064.8,
			9183.9, 11217.668, 9301.028, 5324, 1064.8, 1197.9, 1996.5, 7986,
			9764.216, 8915.038, 11579.7, 1064.8, 2542.21, 1064.8, 11579.7,
			10208.77, 1826.132, 1921.964, 1685.046, 1440.142, 1895.344,
			3894.506, 11430.628, 11481.206, 5584.0774, 12280.8708, 1171.28,
			2843.2822, 1171.28, 10102.29, 12339.4348, 10231.1308, 5856.4,
			1171.28, 1317.69, 2196.15, 8784.6, 10740.6376, 9806.5418, 12737.67,
			1171.28, 2796.431, 1171.28, 12737.67, 11229.647, 2008.7452,
			2114.1604, 1853.5506, 1584.1562, 2084.8784, 4283.9566, 12573.6908,
			12629.3266, 6142.48514, 13508.95788, 1288.408, 3127.61042, 1288.408,
			11112.519, 13573.37828, 11254.24388, 6442.04, 1288.408, 1449.459,
			2415.765, 9663.06, 11814.70136, 10787.19598, 14011.437, 1288.408,
			3076.0741, 1288.408, 14011.437, 12352.6117, 2209.61972, 2325.57644,
			2038.90566, 1742.57182, 2293.36624, 4712.35226, 13831.05988,
			13892.25926, 6756.733654, 14859.85367, 1417.2488, 3440.371462,
			1417.2488, 12223.7709, 14930.71611, 12379.66827, 7086.244, 1417.2488,
			1594.4049, 2657.3415, 10629.366, 12996.1715, 11865.91558, 15412.5807,
			1417.2488, 3383.68151, 1417.2488, 15412.5807, 13587.87287, 2430.581692,
			2558.134084, 2242.796226, 1916.829002
	};

}
