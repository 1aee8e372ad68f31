package com.sydalia.autodiscovery.topology.dao;

/**
 * AD DAO marker interface 
 */
public interface ADDAO {
	
}
