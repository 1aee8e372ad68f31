/*
 * Serves an in-memory list of Object[] rows to JasperReports. Field names are resolved to array
 * positions through a name-to-index map built from the field list given at construction. A cursor
 * starts before the first row; next() moves it forward, and the field accessors read the row under
 * it, so next() must be called before any row access. Rows can be added with insert(), and reset()
 * rewinds the cursor for another pass.
 */
package com.sydalia.fs.repgen.jasper;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class ReportDataSource implements JRDataSource {
	
	/**
	 * Public so callers can edit rows in place. Each element is expected to be an Object[] whose
	 * positions follow the field order.
	 */
	public ArrayList<Object> data;
	/**
	 * Built from the field names in order. A name listed twice keeps its last position, because
	 * put overwrites the earlier entry.
	 */
	private HashMap<String,Integer> fields = new HashMap<String,Integer>();
	private int index = -1;
	
	public ReportDataSource(ArrayList<Object> d, String[] f){
		data = d;
		for(int i=0;i<f.length;i++){
			fields.put(f[i], new Integer(i));
		}
	}
	
	public ReportDataSource(ArrayList<Object> d, ArrayList<String> f){
		data = d;
		for(int i=0;i<f.size();i++){
			fields.put(f.get(i), new Integer(i));
		}
	}
	
	public ReportDataSource(Object[] d, String[] f){
		data = new ArrayList<Object>();
		for(int i=0;i<d.length;i++)
			data.add(d[i]);
		
		for(int i=0;i<f.length;i++){
			fields.put(f[i], new Integer(i));
		}
	}
	
	public ReportDataSource(String[] f){
		data = new ArrayList<Object>();
		for(int i=0;i<f.length;i++){
			fields.put(f[i], new Integer(i));
		}
	}
	
	
	public void insert(Object[] row){
		data.add(row);
	}

	public boolean next() throws JRException {
		index++;
		return index < data.size();
	}

	/**
	 * An unknown field name and a row shorter than the field's position both yield null rather
	 * than an error.
	 */
	public Object getFieldValue(JRField field) throws JRException {
		Object fieldIdx = fields.get(field.getName());
		if(fieldIdx == null)
			return null;
		int fi = ((Integer) fieldIdx).intValue();
		if(fi >= ((Object[]) data.get(index)).length)
			return null;
		return ((Object[]) data.get(index))[fi];
	}

	/**
	 * Unlike the JRField overload, this does not check the row length, so a short row raises
	 * ArrayIndexOutOfBoundsException.
	 */
	public Object getFieldValue(String field) throws JRException {
		Object fieldIdx = fields.get(field);
		if(fieldIdx == null)
			return null;
		return ((Object[]) data.get(index))[((Integer) fieldIdx).intValue()];
	}

	public void setFieldValue(String field, Object value) throws JRException {
		Object fieldIdx = fields.get(field);
		if(fieldIdx == null)
			return;
		((Object[]) data.get(index))[((Integer) fieldIdx).intValue()] = value;
	}
	
	public int getFieldIndx(String field){
		Object fieldIdx = fields.get(field);
		if(fieldIdx == null)
			return -1;
		return ((Integer) fieldIdx).intValue();
	}
	
	public Object[] getRow(){
		return (Object[]) data.get(index);
	}
	
	public boolean isAfterLast(){
		return index >= data.size();
	}
	
	public boolean isLast(){
		return index == data.size() - 1;
	}
	
	public boolean isFirst(){
		return index == 0;
	}
	
	public void reset(){
		index = -1;
	}
	
	public boolean isEmpty() {
		return data.size() == 0;
	}
	
	/**
	 * True when the current row ends a run of equal values for the field; for example, values A,
	 * A, B give false, true, true. It peeks at the next row by moving the cursor forward and back,
	 * so the cursor must be on a row.
	 */
	public boolean isLastOf(String field) throws JRException{
		if(isLast())
			return true;
		else{
			Object fieldVal1 = getFieldValue(field);
			index++;
			Object fieldVal2 = getFieldValue(field);
			index--;

			// Null counts as a value of its own, so null followed by null is not a boundary.
			if(fieldVal1 == null) {
				return fieldVal2 != null;
			} else {
				return !fieldVal1.equals(fieldVal2);
			}
		}
	}

}
