package com.sydalia.api.pwdataload;

import static com.sydalia.api.pwdataload.DataLoadTags.PW_DATA_LOAD;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.FPConf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/**
 *  Instance handler 
 *  Passes the server class data to the configured data load handler.
 */
public class DataLoadHandler implements ServerClassInterface
{   

    /**
     * Created once per DataLoadHandler, from the class configured under pw-data-load.
     */
    protected AbstractDataLoadHandler abstractDataLoadHandler;
 
    public DataLoadHandler() 
    {
		Conf pwDataLoadConf = FPConf.getConf().getConf( PW_DATA_LOAD );
    	// The configured class must extend AbstractDataLoadHandler, otherwise a ClassCastException
    	// is thrown here.
    	abstractDataLoadHandler = (AbstractDataLoadHandler) InstanceFactory.newInstance(pwDataLoadConf);
    }

    @Override
    public void serverClassFunction(ServerClassDataInterface data) throws Exception 
    {
    	// recieve rethrows load errors, so this call fails when a load fails.
    	abstractDataLoadHandler.recieve(data);
   }  
}
