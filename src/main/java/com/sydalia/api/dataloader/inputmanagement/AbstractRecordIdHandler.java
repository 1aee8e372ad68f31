package com.sydalia.api.dataloader.inputmanagement;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * ID manager base functionality is to generate the record IDs,
 * store them in various fields. All according to its configuration.
 * <p> 
 * This base implementation takes record-id-field-name, record-parent-id-field-name
 * and record-root-id-field name from handler's configuration  
 * <p>
 * If the method getDefaultId returns null and no ID was generated for the record, 
 * nothing will be set.
 */
public abstract class AbstractRecordIdHandler implements RecordIdHandlerInterface {

	public String idFieldName;
	
	public String parentIdFieldName;
	
	public String rootIdFieldName;
	
	private static final String ID_FIELD_NAME = "record-id-field-name";
	
	private static final String PARENT_ID_FIELD_NAME= "record-parent-id-field-name";
	
	private static final String ROOT_ID_FIELD_NAME = "record-root-id-field-name";
	
	/**
	 * Each field name is optional: a missing setting leaves that field null and the matching ID is
	 * not written.
	 */
	public void init(Conf configuration) {
		try{
			this.idFieldName=configuration.getString(ID_FIELD_NAME);
		}catch (Exception e) {
			this.idFieldName=null;
		}
		try{
			this.parentIdFieldName=configuration.getString(PARENT_ID_FIELD_NAME);		
		}catch (Exception e) {
			this.parentIdFieldName=null;
		}
		try{
			this.rootIdFieldName=configuration.getString(ROOT_ID_FIELD_NAME);		
		}catch (Exception e) {
			this.rootIdFieldName=null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.inputmanagement.RecordIdHandlerInterface#setIdFields(com.sydalia.api.dataloader.infra.record.Record, java.lang.Object, java.lang.Object)
	 */
	public Object setIdFields(Record record, Object parentId, Object rootId) {
		// A computed ID takes priority; the default ID is used only when none was computed.
		Object currentId= computeRecordId(record, parentId, rootId);
		if(currentId==null){
			currentId=getDefaultId();
		}
		setIdForField(record, this.idFieldName, currentId);		
		setIdForField(record, this.parentIdFieldName, parentId);
		setIdForField(record, this.rootIdFieldName, rootId);		
		// The returned ID, possibly null, is what a caller can pass as parentId for child records.
		return currentId;
	}
	
	private void setIdForField(Record record, String fieldName, Object id){
		if(fieldName!=null){
			// A null ID falls back to the default; if that is also null the field is left
			// untouched.
			if(id==null){//In this case we need to set the default id and not null!			
				Object defaultValue=getDefaultId();
				if(defaultValue!=null){
					 record.setFieldValue(fieldName, defaultValue);
				}
			}
			else{
				record.setFieldValue(fieldName, id);
			}
		}
	}	
	/**
	 * @see com.sydalia.api.dataloader.inputmanagement.RecordIdHandlerInterface#getDefaultId()
	 */
	public Object getDefaultId(){
		return null;
	}

	/**
	 * @see com.sydalia.api.dataloader.inputmanagement.RecordIdHandlerInterface#initBeforeFileProcess()
	 */
	public void initBeforeFileProcess() {
	}

}
