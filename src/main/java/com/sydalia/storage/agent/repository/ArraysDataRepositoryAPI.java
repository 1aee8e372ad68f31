package com.sydalia.storage.agent.repository;

import com.sydalia.storage.agent.repository.objects.Array;
import com.sydalia.storage.agent.repository.objects.ArrayId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps two separate sets: arrays visible to the agent and arrays chosen for sampling.
 */
public interface ArraysDataRepositoryAPI {

	/**
	 * Searches for an array according to the given arrayId (equals of ArrayId)
	 * @param arrayId
	 * @return the found Array object, null otherwise
	 */
	public Array getVisibleArray(ArrayId arrayId);

	/**
	 * This method should be used by the OSI specific manager  in order to update it's Manager 
	 * according to the OS layer's type and content of the array.
	 * 
	 * 
	 * 
	 * @param arrays
	 */
	public void setVisibleArray(ArrayList<Array> arrays);
	
	/**
	 * 
	 * This method returns a list of the Array ids that are now configured in the agent to be sampled.
	 * 
	 * @return
	 */
	public List<ArrayId> getSampledArrayIds();
	
	/**
	 * 
	 * This method returns a Map of the sampled Arrays that are now configured in the agent's metadata.
	 * 
	 * @return
	 */	
	public Map<ArrayId, Array> getSampledArrays();
	
	/**
	 *  This method returns a List of the visible array ids as reported to the i3 server.
	 *    
	 * @return
	 */
	public List<ArrayId> getVisibleArrayIds();
	
	/**
	 * This method returns the list of arrays id as reported to the i3 server.
	 * @return
	 */	
	public Map<ArrayId, Array> getVisibleArrays();
	
	/**
	 * This method should be called whenever there is a sampled array adding 
	 * 
	 * @param array
	 */
	public void addSampledArray(Array array);
	
	/**
	 * This method should be called whenever there is a sampled array removal 
	 * 
	 * @param arrayId
	 */
	public void removeSampledArray(ArrayId arrayId);

}
