package com.sydalia.api.dataloader.infra.record;

import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * MaintenanceRecord. A DefaultRecord whose createNew produces MaintenanceRecord instances.
 */
public class MaintenanceRecord extends DefaultRecord{

	/**
	 * Instances made this way need init before use, because the catalog and arrays start out null.
	 */
	public MaintenanceRecord(){
		super();
	}
	
	public void init (Conf configuration){
		super.init(configuration);
	}

	protected MaintenanceRecord(Catalog aCatalog){
		super(aCatalog);
	}
	
    /**
    * createNew.
    * @return Record
    */
   public Record createNew(){
	   // This is overridden so that copies and clones stay MaintenanceRecord instances.
	   return new MaintenanceRecord(this.catalog);
   }
	
}
