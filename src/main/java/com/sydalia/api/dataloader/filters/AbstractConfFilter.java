/*
 * Base for filters that check a record value against a limit kept per instance. init reads the
 * field names and builds an InstanceConf from the "instance-conf" sub-configuration, which
 * subclasses query with the record's instance id.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.utilities.InstanceConf;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

abstract public class AbstractConfFilter implements FilterInterface
{

    protected InstanceConf instanceConf;
    public String fieldName;
    public String confFieldName;
    public String fieldInstanceID;
    @Override
    public void init(Conf conf) 
    {
        fieldName        = conf.getString("field-name");
        confFieldName    = conf.getString("conf-field-name");
        fieldInstanceID  = conf.getString("instance-id");
        // The cast throws ClassCastException during init if the configured class is not an
        // InstanceConf.
        instanceConf     = (InstanceConf)InstanceFactory.newInstance(conf.getConf("instance-conf"));

    }
}
