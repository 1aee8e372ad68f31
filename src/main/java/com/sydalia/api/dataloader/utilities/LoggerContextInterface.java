package com.sydalia.api.dataloader.utilities;

import com.sydalia.api.sharedutil.utilities.Logger;

public interface LoggerContextInterface
{
    /** Global data loader logger context*/
    static final String DATALOADER_CONTEXT = Logger.getContext()==null?"com.sydalia.api.dataloader":Logger.getContext();

    /** Logger context to be used to add entries to statistics*/
    static final String DL_STATISTICS = DATALOADER_CONTEXT + ".statistics";

    /** Logger context to be used to add entries to data loader like data availability*/
    static final String DL_INPUT_MANAGER = DATALOADER_CONTEXT + ".inputmanagement";

    /** Logger context to be used to add entries to data repository like logging repository statistics*/
    static final String DL_REPOSITORY = DATALOADER_CONTEXT + ".datarepository";

}
