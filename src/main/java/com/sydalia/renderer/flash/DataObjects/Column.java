/*
 * Keeps the cells of one field in the order they were added. Each added XML element becomes a Cell
 * tagged with this column's fieldId, and get throws for an index outside the list.
 */
package com.sydalia.renderer.flash.DataObjects;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class Column {
	public List<Cell> column;
	public String fieldId;
	
	public Column(String fieldId){
		column = new ArrayList<Cell>();
		this.fieldId = fieldId;
	}
	
	public void add(Element cell ){
		column.add(new Cell(cell,fieldId));
	}
	
	public Cell get(int index){
		return column.get(index);
	}
	
	public String toString(){
		String ans = "";
		for(int i = 0 ; i < column.size() ; i++){
			ans = ans+"Cell "+i+": "+column.get(i).toString()+"\n";
		}
		return ans;
	}

	public int size() {
		return column.size();
	}
}
