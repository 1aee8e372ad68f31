/*
 * Collects Parameter objects in insertion order and renders them two ways: toString gives a
 * labelled, space-separated dump, and getParameterString gives a list of double-quoted toStringC
 * values.
 */
package com.sydalia.widersky.objects;

import java.util.ArrayList;
import java.util.List;

public class Parameters {
	private List<Parameter> params;
	
	public Parameters(){
		params = new ArrayList<Parameter>();
	}
	
	public void addParameter(Parameter param){
		params.add(param);
	}
	
	public String toString(){
		StringBuffer ans = new StringBuffer();
		ans.append("Parameters: ");
	
		for(Parameter param:params){
			ans.append(param+ " ");
		}
		return ans.toString();
	}
	
	public String getParameterString(){
		StringBuffer ans = new StringBuffer();
		for(Parameter param:params){
			ans.append("\"" + param.toStringC() + "\" ");
		}
		// Each value is quoted and followed by a space, and trim drops the last space, so
		// parameters a and b give "a" "b", and an empty list gives an empty string.
		return ans.toString().trim();
	}
}
