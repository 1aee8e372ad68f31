package com.sydalia.renderer.flash.DataObjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of one data row, one per column, in column order.
 */
public class Row {
	private List<Cell> row;

	public Row(){
		row = new ArrayList<Cell>();
	}

	public void add(Cell cell){
		row.add(cell);
	}

	/**
	 * Throws IndexOutOfBoundsException if the index is past the last cell.
	 */
	public Cell get(int index){
		return row.get(index);
	}

	public int getRowSize(){
		return row.size();
	}

	public String toString(){
		String ans = "";
		for(int i = 0 ; i < row.size() ; i++){
			ans = ans+"Cell "+i+": "+row.get(i).toString()+"\n";
		}
		return ans;
	}
}
