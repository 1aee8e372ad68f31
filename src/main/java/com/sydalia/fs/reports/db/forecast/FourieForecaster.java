/*
 * Forecaster whose calculation combines a regression trend with a FourieModel fitted to the ratios
 * of actual to trend values. It follows the same steps as Forecaster.clalc_lin_four and also
 * prints the regression model.
 */
package com.sydalia.fs.reports.db.forecast;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;

public class FourieForecaster extends Forecaster {
	/**
	 * Constructors only pass their arguments to Forecaster, which loads and numbers the data.
	 */
	public FourieForecaster(ResultSet data, Timestamp lastDate,int day_interval,String counterType) throws SQLException,ForecastException {
		super(data,lastDate,day_interval,counterType);
	}
	
	public FourieForecaster(ResultSet data, Timestamp lastDate,String counterType) throws SQLException,ForecastException
	{
		this(data,lastDate,1,counterType);
	}
	

	public FourieForecaster(Timestamp lastDate) throws SQLException,ForecastException {
		super(lastDate);
	}
	
	public DataSet calculation(DataSet learnSet, DataSet test) {
		ForecastingModel regModel = new RegressionModel();
		regModel.init(learnSet);
		// Prints regModel's toString on each call, so once per forecast slice.
		System.out.println(regModel);
		DataSet ds1 = (DataSet)learnSet.clone();
		ds1 = regModel.forecast(ds1);
		DataSet divied = new DataSet();
		DataPoint dsl_dp, learn_dp, divided_dp, res_point, dt_point, fdt_point;
		Iterator<DataPoint> ds1_it = ds1.iterator();
		Iterator<DataPoint> learn_it = learnSet.iterator();
		
		while (ds1_it.hasNext()) {
			dsl_dp = ds1_it.next();
			learn_dp = learn_it.next();
			// Learn value divided by regModel's fitted value at the same iteration position; a
			// fitted value of 0 gives an infinite or NaN ratio.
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
		
		while (dt_it.hasNext()) {
			dt_point = dt_it.next();
			fdt_point = fdt_it.next();
			// The result keeps only the value and the index; the hour group is not copied.
			res_point = new DataPoint(dt_point.getDependentValue() * fdt_point.getDependentValue());
			res_point.setIndependentValue(dt_point.getIndependentValue());
			four_div_test_mult.add(res_point);
		}
	
		return four_div_test_mult;
	}
   

}
