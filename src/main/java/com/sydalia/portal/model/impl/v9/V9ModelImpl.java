package com.sydalia.portal.model.impl.v9;

import com.sydalia.portal.model.impl.ModelImpl;

/**
 * there could be just some common things written here to be shared between definitions of models of current portal version
 *
 */
public abstract class V9ModelImpl extends ModelImpl{

}
