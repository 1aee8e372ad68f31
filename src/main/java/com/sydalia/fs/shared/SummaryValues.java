/*
 * Builds a map from summary name to a number rounded to at most two decimals, from either database
 * rows or an existing map. Keys without a hyphen are stored as they are. Keys of the form
 * "prefix-name" are combined under the text after the first hyphen: averaged when that name
 * contains "Avg", maximised when it contains "Max", and summed otherwise. The getters read the map
 * and return zero when a key is absent or the error flag is set.
 */
package com.sydalia.fs.shared;

import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.HashMap;

public class SummaryValues {

	/**
	 * Stays null after the no-argument constructor, so the getters need one of the other
	 * constructors first.
	 */
	private HashMap<String, Double> hash;

	public static final String avgExp = "avgExp";
	public static final String maxExp = "maxExp";
	public static final String exp = "Exp";
	
	public static final String newEnt = "newEnt";
	public static final String newInTop = "newInTop";
	
	
	/**
	 * These capitalised values contain the case-sensitive "Max" and "Avg" tested during
	 * aggregation.
	 */
	public static final String maxAdd = "MaxAdd";
	public static final String add = "Add";
	public static final String avgAdd = "AvgAdd";

	
	public static final String expUp = "expUp";
	public static final String expDown = "expDown";
	public static final String majorUgrd = "majorUgrd";

	
	public static final String svrNum = "svrNum";
	public static final String nextWk = "nextWk";
	public static final String availAvg = "availAvg";
	public static final String availMin = "availMin";
	public static final String pgNum = "pgNum";
	
	public SummaryValues() {
	}

	public SummaryValues(ResultSet rs) throws Exception {
		String key,newKey;
		double d,value;
		int index;
		String tmp;
		HashMap<String, Integer> avgCounts = new HashMap<String, Integer>();
		hash = new HashMap<String, Double>();
		HashMap<String, Double> newKeys = new HashMap<String, Double>();
		// The default-locale format may use a comma decimal separator, and it rounds: 3.14159
		// becomes "3.14". The comma is later replaced with a dot so that new Double can parse the
		// text.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);
		while(rs.next()) {
			key = rs.getString("FSSV_KEY").trim();
			value = rs.getDouble("FSSV_VALUE");
			// Only the first hyphen splits, so "a-b-Add" aggregates under "b-Add".
			index = key.indexOf("-");
			if (index == -1) {
				tmp = nf.format(value);
				if (tmp.indexOf(",") != -1)
					tmp = tmp.replaceAll(",",".");
				hash.put(key,new Double(tmp));
			} else {
				// keys of the form "prefix-name" are aggregated under "name"
				newKey = key.substring(index+1);
				Double dou = newKeys.get(newKey);
				// Each name starts from 0.0, so a Max name whose values are all negative ends at
				// 0.0.
				if (dou == null)
					d = 0.0;
				else
					d = dou.doubleValue();
				// For example, "x-AvgAdd"=2 and "y-AvgAdd"=4 store a sum of 6 and a count of 2,
				// which the second pass turns into 3.0.
				if(newKey.indexOf("Avg") != -1) {
					d += value;
					// Each Avg name keeps its own count.
					Integer c = avgCounts.get(newKey);
					avgCounts.put(newKey, c == null ? 1 : c + 1);
				} else if(newKey.indexOf("Max") != -1) {
					if(value > d)
						d = value;
				}  else 
						d += value;
				newKeys.put(newKey, new Double(d));
			}
		}
		// Runs after all rows are read, because averages need final sums and counts. An aggregated
		// name overwrites a plain key of the same name.
		for(String k : newKeys.keySet()) {
			d = (newKeys.get(k)).doubleValue();
			if(k.indexOf("Avg") != -1)
				d /= (double)avgCounts.get(k).intValue();
			tmp = nf.format(d);
			if (tmp.indexOf(",") != -1)
				tmp = tmp.replaceAll(",",".");
			hash.put(k,new Double(tmp));			
		}
	}
	
	/**
	 * Applies the same aggregation to map entries; unlike the row version, keys are not trimmed.
	 */
	public SummaryValues(HashMap<String, Double> list) throws Exception {
		String key,newKey;
		double d,value;
		int index;
		String tmp;
		HashMap<String, Integer> avgCounts = new HashMap<String, Integer>();
		hash = new HashMap<String, Double>();
		HashMap<String, Double> newKeys = new HashMap<String, Double>();
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setGroupingUsed(false);
		nf.setMaximumFractionDigits(2);
		for(String k : list.keySet()) {
			key = k;
			value = (list.get(key)).doubleValue();
			index = key.indexOf("-");
			if (index == -1) {
				tmp = nf.format(value);
				if (tmp.indexOf(",") != -1)
					tmp = tmp.replaceAll(",",".");
				hash.put(key,new Double(tmp));
			} else {
				// keys of the form "prefix-name" are aggregated under "name"
				newKey = key.substring(index+1);
				Double dou = newKeys.get(newKey);
				if (dou == null)
					d = 0.0;
				else
					d = dou.doubleValue();
				if(newKey.indexOf("Avg") != -1) {
					d += value;
					Integer c = avgCounts.get(newKey);
					avgCounts.put(newKey, c == null ? 1 : c + 1);
				} else if(newKey.indexOf("Max") != -1) {
					if(value > d)
						d = value;
				}  else 
						d += value;
				newKeys.put(newKey, new Double(d));
			}
		}
		for(String k2 : newKeys.keySet()) {
			d = (newKeys.get(k2)).doubleValue();
			if(k2.indexOf("Avg") != -1)
				d /= (double)avgCounts.get(k2).intValue();
			tmp = nf.format(d);	
			if (tmp.indexOf(",") != -1)
				tmp = tmp.replaceAll(",",".");
			hash.put(k2,new Double(tmp));			
		}
	}
	
	public double getSummaryValue(String key,boolean error) {
		Object d = hash.get(key);
		if(d != null && !error) 
			return ((Double)d).doubleValue();
		return 0.0;	
	}
	
	public int getSummaryValueInteger(String key,boolean error) {
		Object d = hash.get(key);
		if(d != null && !error) 
			return ((Double)d).intValue();
		return 0;
	}
	
	public String getSummaryValueString(String key,boolean error) {
		Object d = hash.get(key);
		if(d != null && !error) {
			// A zero value returns "0" rather than "0.0"; other values print as a double, such as
			// "3.5".
			if ( ((Double)d).doubleValue() == 0.0)
				return String.valueOf(((Double)d).intValue());
			return String.valueOf(d);
		}
		return "0";	
	}
	
	/**
	 * Returns the internal map itself, so changes made through it alter what the getters return.
	 */
	public HashMap<String, Double> getHash() {
		return hash;
	}
		
}
