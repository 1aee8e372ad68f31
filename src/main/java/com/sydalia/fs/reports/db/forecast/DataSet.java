/*
 * Keeps an ordered list of DataPoint copies and matches them by x value. It builds series, merges
 * other series into them, prints them and compares them. Each add stores a copy, so later edits to
 * a caller's point do not reach the set. The get, iterator and getDataPoints methods hand out the
 * stored points themselves, so changes made through them do.
 */
package com.sydalia.fs.reports.db.forecast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DataSet {
    protected ArrayList<DataPoint> dataPoints = new ArrayList<DataPoint>();

    public DataSet()
    {
    }

    public DataSet(DataSet dataSet) {
        this();
        addAll(dataSet.dataPoints);
    }
    
    /**
     * Creates zero-valued points with x running from start_index to end_index inclusive. For
     * example, (3,5) gives x=3,4,5, and a start above the end gives an empty set.
     */
    public DataSet(int start_index, int end_index) {
        this();
        for (int i=start_index; i<= end_index; i++) {
             DataPoint dp = new DataPoint(0);
             dp.setIndependentValue(i);
             add(dp);
        }
    }

    
    public boolean add(DataPoint dataPoint) {
        return dataPoints.add(new DataPoint(dataPoint));
    }

    public boolean addAll(Collection<DataPoint> c)
    {
        Iterator<DataPoint> it = c.iterator();
        while (it.hasNext()) {
              DataPoint dp = it.next();
              add(dp);
        }
        return true;
    }

    /**
     * For each point in hour_data, every point here with an equal x is updated. With "m" the
     * larger y is kept. With "a" and a nonzero count sum, y times countSum is added. Otherwise y
     * is added. Points in hour_data whose x matches nothing here are skipped. For example, if this
     * set has x=2,y=5 and the other has x=2,y=3,countSum=4, then "a" gives 17 and "m" keeps 5.
     */
    public void join(DataSet hour_data, String counterType)
    {
        if(hour_data.size() < 1){
        	return;
        }
      Iterator<DataPoint> it_h = hour_data.iterator();
      while (it_h.hasNext()) {
          DataPoint   d_it = it_h.next();	
          double value = d_it.getDependentValue();
          double key = d_it.getIndependentValue();
          double countSum = d_it.getCountSum();
          
          	Iterator<DataPoint> it_d = this.dataPoints.iterator();
          	while (it_d.hasNext()) {
                  DataPoint   dp = it_d.next();
          		if(dp.getIndependentValue() == key){
	                  if (counterType.equals("m"))
	                  {
	                      if(value > dp.getDependentValue())
	                      {
	                          dp.setDependentValue(value);
	                      }
	                  }
	                  else
	                  {
	                  	if(counterType.equals("a") && countSum != 0.0){
	                  		value *= countSum;
	                  		dp.setDependentValue(dp.getDependentValue()+value);
	                  	}
	                  	else{
	                  		dp.setDependentValue(dp.getDependentValue()+value);
	                  	}
	                  }
          		}
          	}
      }
    }

    public void clear(){
      dataPoints.clear();
    }
    
    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }


    /**
     * ArrayList matching uses Object.equals, which here compares references, because
     * DataPoint.equals is an overload. Only objects obtained from this set match, not the caller's
     * originals.
     */
    public boolean contains(DataPoint dataPoint) {
        return dataPoints.contains(dataPoint);
    }


    public boolean remove(DataPoint dataPoint) {
      return dataPoints.remove(dataPoint);
    }

    public int size() {
        return dataPoints.size();
    }
    
    public Iterator<DataPoint> iterator() {
        return dataPoints.iterator();

    }

    /**
     * Prints y as a float, the hour group and the count sum, but not x.
     */
    public String toString()
    {
      String lineSeparator = "\n";
      String result = "( "+lineSeparator;
      Iterator<DataPoint> it = dataPoints.iterator();
      while (it.hasNext()) {
            DataPoint   dp = it.next();
            result += "Value: "+(float)dp.getDependentValue() + 
            		  " HourGroup: "+dp. getHourGroup()+
            		  " countSum: "+dp. getCountSum()+ 
            		  lineSeparator;
      }
      result += ")";
      return result;
    }

    public String toString1()
    {
        String lineSeparator = "\n";
        String result = "( "+lineSeparator;
        Iterator<DataPoint> it = dataPoints.iterator();
        while (it.hasNext()) {
              DataPoint   dp = it.next();
              result += ""+(float)dp.getIndependentValue() +","+(float)dp.getDependentValue()+lineSeparator;
        }
        result += ")";
        return result;
      }


    /**
     * Prints y for the integer x values 0 through 499, in x order. Points with fractional x or x
     * outside that range are left out.
     */
    public String toString2()
    {
        String lineSeparator = "\n";
        String result = "( "+lineSeparator;
        for (int i=0; i<500;i++) {
            Iterator<DataPoint> it = dataPoints.iterator();
            while (it.hasNext()) {
                  DataPoint   dp = it.next();
                  if (dp.getIndependentValue() == i+0.0)
                      result += ""+dp.getDependentValue()+lineSeparator;
              }
        }
        result += ")";
        return result;
      }


  /**
   * Pairs points by position until the shorter set runs out and takes absolute y differences. For
   * example, y values 4 and 1 against 1 and 3 give errors 3 and 2, so the max is 3, the average
   * 2.5 and SQE 13. With no pairs the average is 0/0, which prints as NaN.
   */
  public String compare(DataSet other)
  {
      StringBuffer result = new StringBuffer();
  	double max_err = 0.0;
  	double sum_err = 0.0;
          double sum_sq_err = 0.0;
  	int n = 0;
  	double err;
  	Iterator<DataPoint> source = iterator();
  	Iterator<DataPoint> other_it = other.iterator();
  	while (source.hasNext() && other_it.hasNext())
  	{
  		 DataPoint p1 = source.next();
  		 DataPoint p2 = other_it.next();

  		 err = p1.getDependentValue() - p2.getDependentValue();
  		 err = Math.abs(err);
  		 if (err > max_err)
  		     max_err = err;
  		 sum_err += err;
          sum_sq_err += err*err;
  		 n++;
  		result.append("\n "+n+","+p1.getDependentValue()+","+p2.getDependentValue());	  	}
  	result.append("\nMax err = "+max_err+"\nAverage Err = "+sum_err/n+"\n SQE="+sum_sq_err);
    return result.toString();
  }

  /**
   * Makes a deep copy, so the result shares no DataPoint objects with this set.
   */
  public Object clone()
  {
      DataSet result = new DataSet();
	Iterator<DataPoint> it = this.iterator();
	while (it.hasNext())
	{
	    DataPoint dp = it.next();
	    DataPoint res_dp = new DataPoint(dp);
	    result.add(res_dp);
	}
      return result;
  }

  public DataPoint get(int position) {
      return dataPoints.get(position);
  }
  
  public  ArrayList<DataPoint>   getDataPoints() {
	  return dataPoints;
  }
}
