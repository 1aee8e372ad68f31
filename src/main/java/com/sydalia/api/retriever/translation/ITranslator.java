package com.sydalia.api.retriever.translation;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionary;

/*
 * Translator interface:
 * Translate objects in SingleQueryInfo from logical names to physical names according
 * to the given product and datasource. 
 *
 */
public interface ITranslator {      

	/**
	 * Rewrites names in sQuery in place; the enclosing query is supplied for context.
	 */
	void processSingleQuery(QueryInfo query, SingleQueryInfo sQuery) throws FocalPointException;
	/**
	 * Returns the dictionary for productId; FocalPointException signals a failed lookup.
	 */
	IDbDictionary getDbDictionary(String productId) throws FocalPointException;
}
