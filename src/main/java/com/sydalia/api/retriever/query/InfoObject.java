package com.sydalia.api.retriever.query;

public interface InfoObject {

    /*****************************************************************************
     * Return a (deep) copy of this object
     *****************************************************************************/
   InfoObject createCopy(); 
}
