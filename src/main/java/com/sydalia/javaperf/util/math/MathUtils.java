/*
 * Static numeric helpers over raw Lists of Double: floor-based rounding, a point on a line through
 * two points, step-by-step rates, end-point slopes, a least-squares trend line, sums and averages.
 * getTrendLineData builds on getFirstPositiveIndex, getSum, getSumSquares, getProduct and
 * getZeroList, and the four-argument getLineSlope trims its input before handing it to the
 * two-list overload. Infinite or NaN results are turned into 0 or a list of zeros. The only shared
 * state is the trace logger.
 */
package com.sydalia.javaperf.util.math;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List-based math utilities:
 * round() - to round a double to places
 * getRateLineData - to compute slope going ahead, or behind
  */
public class MathUtils {
	
    /**
     * Round the given number to two decimal places.
     * @param number: number to round
     * @return : the rounded number
     */
	public static double round(double number) {
		return round(number,2);
	}
	
	
	/**
	 * Underlying utility to round to specified places.
     * @param number : number to round
     * @param places : number of decimal places
     * @return : rounded number
	 */
    public static double round(double number,int places) {
       // Uses floor, not round-half, so 2.678 becomes 267.8, then 267, then 2.67, and -2.671
       // becomes -2.68.
       double trunc = Math.pow(10, places);
       return Math.floor(number * trunc) / trunc;
    }


    /**
     * Computes and returns the y value at the given point
     *   xi is the requested point
     *   x0,y0 and x1,y1 are known points on a known line
     * 
     * @param x0 : 1st point x value
     * @param y0 : 1st point y value
     * @param x1 : 2nd point x value
     * @param y1 : 2nd point y value
     * @param xi : Given point
     * 
     * @return y value on the line at xi, or 0 if the slope is undefined
     */
    @SuppressWarnings("rawtypes")
	public static double getYInterceptSize(double x0, double y0, double x1, double y1, double xi) {
        double retVal = 0;
        double m = 0;  // slope
        double b = 0;  // y intercept
        // A vertical line (x1 == x0) gives an infinite slope, or NaN when y1 == y0 too, so 0 is
        // returned. For (0,1), (2,5) and xi 3: m is 2, b is 1, and the result is 7.
        m = (y1 - y0) / (x1 - x0);
        if (Double.isInfinite(m) || Double.isNaN(m)) {
        	return retVal;
        }
        b = y1 - (m * x1);
        retVal = (m * xi) + b;
        return retVal;
    }

    
    /**
     * Element i from index 1 on is (size[i] - size[i-1]) / (time[i] - time[i-1]) * 60; times is
     * read by index, so it must be at least as long as sizes. For times [0,1,2] and sizes
     * [10,20,40] the result is [600,600,1200].
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getRateLineData(List times, List sizes, double first_time, double first_Size) {
        int list_idx = 0;
        int size_n = times.size();
        Double rateToAdd = null;
        double tempSize = 0;
        double tempLastSize = first_Size;
        double tempTime = 0;
        double tempLastTime = first_time;
        double tempRate = 0;
        List resultList = new ArrayList();
        Iterator size_iter = sizes.iterator();
        while (size_iter.hasNext()) {
           tempSize = ((Double) size_iter.next()).doubleValue();
           tempTime = ((Double) times.get(list_idx)).doubleValue();
           if (list_idx != 0) {
              tempRate = ((tempSize - tempLastSize) / (tempTime - tempLastTime)) * 60;
              if (Double.isInfinite(tempRate) || Double.isNaN(tempRate)) {
                 // One bad step, such as two equal times, replaces the whole result with zeros of
                 // times.size() length.
                 resultList = getZeroList(size_n);
                 return resultList;
              }
              rateToAdd = new Double(tempRate);
              if (list_idx == 1) {
                 // Overwrites the placeholder 0 at position 0, so the first entry repeats the
                 // first real rate.
                 resultList.set(0, rateToAdd);
              }
           } else
            rateToAdd = new Double(0);
           resultList.add(rateToAdd);
           tempLastSize = tempSize;
           tempLastTime = tempTime;
           list_idx++;
        }
        return resultList;
     }

     @SuppressWarnings("rawtypes")
	public static int getFirstPositiveIndex(List l) {
        int retIdx = -1;
        Double temp = null;
        for (int i = 0; i < l.size(); i++) {
           temp = (Double) l.get(i);
           if (temp.doubleValue() > 0) {
              retIdx = i;
              break;
           }
        }
        return retIdx;
     }
     

     /**
      * When trimZeros is set, leading zero y values and their x values are dropped, and with
      * computeSlopeUsingNumAggIntervals the kept x values become 1, 2, 3 and so on. For x
      * [5,6,7,8] and y [0,0,3,9] this gives x [1,2] and y [3,9], so the slope is 6. If every y is
      * 0 the lists end up empty, and the overload returns 0.
      */
     @SuppressWarnings("rawtypes")
	public static double getLineSlope(List x, List y, boolean trimZeros, boolean computeSlopeUsingNumAggIntervals) {
         if (x == null || y == null) {
             trace.log(TraceLevel.DEBUG, "getLineSlope unexpected null lists");
             return 0D;
         }
         if (x.size() != y.size() || x.size() <= 0) {
             trace.log(TraceLevel.DEBUG, "getLineSlope unexpected mismatched list sizes");
             return 0D;
         }

         if (!trimZeros) {
            return getLineSlope(x, y);
         }
         
         Iterator yIt = y.iterator();
         Iterator xIt = x.iterator();
         Double dx, dy;
         int zeroCount = 0;
         boolean done = false;
         List newX = new ArrayList();
         List newY = new ArrayList();
         int intervalCount = 1;
         
         while (yIt.hasNext()) {
            dy = (Double) yIt.next();
            dx = (Double) xIt.next();
            // done turns true at the first nonzero y, so zeros after it are kept.
            if (!done && dy.doubleValue() == 0D) {
                zeroCount++;
                continue;
            }
            done = true;
            if(computeSlopeUsingNumAggIntervals){
            	dx = new Double(intervalCount++);
            }
            newX.add(dx);
            newY.add(dy);
         }
         
         trace.log(TraceLevel.DEBUG, "getLineSlope trimmed " + zeroCount + " zeros from the beginning of the Y values line");
         
         return getLineSlope(newX, newY);

     }
     
     /**
      * Only the first and last points are used and the middle ones are ignored; equal end x values
      * give 0.
      */
     @SuppressWarnings("rawtypes")
	 public static double getLineSlope(List x, List y) {
        double slope = 0;
        double y1, y2, x1, x2 ;
        Double data;

        if (x == null || y == null) {
            trace.log(TraceLevel.DEBUG, "getLineSlope unexpected null lists");
            return slope;
        }
        if (x.size() != y.size() || x.size() <= 0) {
            trace.log(TraceLevel.DEBUG, "getLineSlope unexpected mismatched list sizes");
            return slope;
        }

        data = (Double)y.get(0);
        y1 = data.doubleValue();

        data = (Double)y.get(y.size()-1);
        y2 = data.doubleValue();

        data = (Double)x.get(0);
        x1 = data.doubleValue();

        data = (Double)x.get(x.size()-1);
        x2 = data.doubleValue();

        if ((x1 - x2) != 0D) {
            slope = ((y1 - y2) / (x1 - x2));
        }

        return slope;
    }
     
     
     
     /**
      * Least squares fit over the data from the first positive y onward: b = (nΣxy − ΣxΣy)/(nΣx² −
      * (Σx)²) and a = (Σy − bΣx)/n. Fitted values are clamped at 0, and null is returned for bad
      * input or when no y is positive. For x [1,2,3] and y [0,2,4]: the start is 1, n is 2, b is
      * (32−30)/(26−25) = 2 and a is (6−10)/2 = −2, so the result is [0,2,4].
      */
     @SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getTrendLineData(List x, List y) {
        List resultList = null;
        double sx = 0;
        double sxx = 0;
        double sy = 0;
        double sxy = 0;
        double a = 0;
        double b = 0;
        int size_n = 0;
        if (x == null || y == null || x.size() != y.size() || x.size() <= 0) {
           trace.log(TraceLevel.DEBUG, "Mismatched list sizes, or no data for regression line");
           return resultList;
        }
        //
        // If the actual y data starts at some index that isn't zero, then
        // the regression line should be computed starting at that positive idx.
        // This will keep the regression line from starting on the bottom of the
        // graph even though there may not be any data there.
        //
        int start_idx = getFirstPositiveIndex(y);
        if (start_idx < 0) {
           return null;
        }
        size_n = x.size() - start_idx;
        sx = getSum(x, start_idx);
        sxx = getSumSquares(x, start_idx);
        sy = getSum(y, start_idx);
        sxy = getProduct(x, y, start_idx);
        b = (((size_n * sxy) - (sx * sy)) / (size_n * sxx - (sx * sx)));
        // A zero denominator, as with a single point or equal x values, gives NaN or infinity
        // here.
        if (Double.isInfinite(b) || Double.isNaN(b)) {
           resultList = getZeroList(size_n);
        } else {
           a = ((sy - (b * sx)) / (new Integer(size_n)).doubleValue());
           if (Double.isInfinite(a) || Double.isNaN(a)) {
              resultList = getZeroList(size_n);
           } else {
              resultList = new ArrayList();
              double tempVal = 0;
              for (int n = 0; n < size_n; n++) {
                 tempVal = (b * ((Double) x.get(n + start_idx)).doubleValue() + a);
                 if (tempVal < 0) {
                    resultList.add(new Double(0));
                 } else
                    resultList.add(new Double(tempVal));
              }
           }
        }
        // Pads start_idx leading zeros, so the result has the same length as x.
        if (start_idx > 0) {
          // offset the list so the regression line starts at the regression start index
           resultList.addAll(0, getZeroList(x.size() - size_n));
        }
        return resultList;
     }

     @SuppressWarnings("rawtypes")
	public static double getSum(List data) {
        return getSum(data, 0);
     }

     /**
      * A negative start gives 0 rather than an index error.
      */
     @SuppressWarnings("rawtypes")
	public static double getSum(List data, int start_idx) {
        double retVal = 0;
        if (start_idx < 0) {
           return retVal;
        }
        for (int i = start_idx; i < data.size(); i++)
           retVal += ((Double) data.get(i)).doubleValue();
        return retVal;
     }

     @SuppressWarnings("rawtypes")
	public static double getSumSquares(List data) {
        return getSumSquares(data, 0);
     }

     @SuppressWarnings("rawtypes")
	public static double getSumSquares(List data, int start_idx) {
        double retVal = 0;
        double tempVal = 0;
        for (int i = start_idx; i < data.size(); i++) {
           tempVal = ((Double) data.get(i)).doubleValue();
           retVal += tempVal * tempVal;
        }
        return retVal;
     }

     @SuppressWarnings("rawtypes")
	public static double getProduct(List data1, List data2) {
        return getProduct(data1, data2, 0);
     }

     /**
      * Runs over data1's size, so data2 must be at least as long.
      */
     @SuppressWarnings("rawtypes")
	public static double getProduct(List data1, List data2, int start_idx) {
        double retVal = 0;
        for (int i = start_idx; i < data1.size(); i++)
           retVal += (((Double) data1.get(i)).doubleValue() * ((Double) data2
                 .get(i)).doubleValue());
        return retVal;
     }

     /**
      * With ignore_zeros set, only the first run of values is averaged, from the first positive
      * value up to the next zero. For [0,4,6,0,10] that gives (4+6)/2 = 5. If no value is positive
      * the result is 0.
      */
     @SuppressWarnings({ "rawtypes", "unused" })
	public static double getAverage(List list, boolean ignore_zeros) {
        int count = 0;
        int idx = 0;
        double sum = 0;
        double tempVal = 0;
        double retVal = 0;
        if (ignore_zeros) {
           idx = getFirstPositiveIndex(list);
        }
        if (idx >= 0) {
           for (int i = idx; i < list.size(); i++) {
              tempVal = ((Double) list.get(i)).doubleValue();
              if (ignore_zeros && tempVal == 0) {
                 break;
              }
              sum += tempVal;
              count++;
           }
        }
        // An empty range gives a count of 0, which returns 0 instead of dividing by zero.
        retVal = (count == 0 ? 0 : sum / count);
        return retVal;
     }

     /**
      * Returns a new mutable list of zeros, which is empty when size is 0 or less.
      */
     @SuppressWarnings({ "rawtypes", "unchecked" })
	public static List getZeroList(int size) {
        List retList = new ArrayList();
        for (int i = 0; i < size; i++)
           retList.add(new Double(0));
        return retList;
     }

     private static final Trace trace = Trace.getInstance(MathUtils.class);
}
