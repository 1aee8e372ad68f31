/*
 * Declares the single operation that carries out a parsed request, reporting failure as a
 * FocalPointException.
 */
package com.sydalia.api.retriever.manager;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.ReqInfo;

public interface ManagerInterface
{
    public void execute(ReqInfo info) throws FocalPointException;
}
