/*
 * Request form of DstMsgData that exposes the action vector and appends actions in call order.
 */
package com.sydalia.shared.util.sync.DataProvider;

import com.sydalia.shared.util.sync.Config.TableConfig;

import java.util.Iterator;
import java.util.List;

public class DstRequestMsgData extends DstMsgData{

	/**
	 * constructor for serialization
	 */
	public DstRequestMsgData(){
		
	}

	public DstRequestMsgData(TableConfig _tc){
		super(_tc);
	}

	public Iterator<DBAction> getIterator(){
		return actionVec.iterator();
	}
	
	public List<DBAction> getList(){
		return actionVec;
	}
	
	public TableConfig getTableConfig(){
		return tc;
	}
	
	/**
	 * Needs the TableConfig constructor; after the no-argument one actionVec is null.
	 */
	public void addDBAction(DBAction dbAction){
		actionVec.addElement(dbAction);
	}
	
	public void addDBAction(int action, DataInterface data){
		addDBAction(new DBAction(action, data));
	}

	
}
