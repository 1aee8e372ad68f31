/*
 * Declares the storage vendor codes used across the adaptors and answers which vendors apply to a
 * request type. Each call to execute builds a new list.
 */
package com.sydalia.storage.agent.adaptors;

import com.sydalia.storage.agent.adaptors.requests.OSAdaptorRequest;
import com.sydalia.storage.agent.adaptors.responses.OSAdaptorResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OSAdaptor implements AdaptorAPI<OSAdaptorRequest, OSAdaptorResponse>, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes are explicit and do not follow declaration order. EMCSYMM is 10 even though it is
	 * declared after IBM_SHARK at 40, so use getCode rather than ordinal when a numeric value is
	 * needed.
	 */
	public enum StorageVendorsType{
		NA(0),
		UNIX_DEV(1),
		HDS_LIGHTNING(30), 
		IBM_SHARK(40),
		EMCSYMM(10), //"SYMMETRIX"
		EMCCLAR(11), //"CLARiiON"
		HP(20);
		private long code;
		private StorageVendorsType(long c){code = c;}
		public long getCode(){return code;}
	}
	
	public enum OSAdaptorRequestType {
		GetVendorToFile,
		GetVendorsOs
	}

	@Override
	public OSAdaptorResponse execute(OSAdaptorRequest request) {
		List<StorageVendorsType> arrayOfVendors = new ArrayList<StorageVendorsType>();
		// GetVendorsOs returns both EMC types, while GetVendorToFile returns only EMCSYMM.
		switch (request.getType()) {
		case GetVendorsOs:
			arrayOfVendors.add(StorageVendorsType.EMCCLAR);
			arrayOfVendors.add(StorageVendorsType.EMCSYMM);
			break;
		case GetVendorToFile:
			arrayOfVendors.add(StorageVendorsType.EMCSYMM);
			break;
		default:
			// should not be invoked for any other request type
			return null;
		}
		return new OSAdaptorResponse(arrayOfVendors);
	}

	@Override
	public String getIdentifier() {
		return null;
	}
}
