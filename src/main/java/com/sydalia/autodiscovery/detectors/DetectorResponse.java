package com.sydalia.autodiscovery.detectors;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.engine.ADExecutorResult;
import com.sydalia.autodiscovery.topology.ADSocket;
import com.sydalia.autodiscovery.topology.Connection;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.autodiscovery.topology.Server;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface that defines a part of the messages sent from I3 (Near-line) which is the result of the detect message. This will contain the
 * following information: 1. information about the instances 2. information about the MessageError or list of the ProbesError
 */
public interface DetectorResponse extends ADExecutorResult
{
    /**
     * Constant defining the XML Format response.
     */
    public static final String I3_XML_RESPONSE_TYPE = "XMLFormat";

    /**
     * Constant defining the Legacy I3 format response.
     */
    public static final String I3_LEGACY_RESPONSE_TYPE = "i3Legacy";

    /**
     * Add instance to the DetectorResponse.
     * 
     * @param instance
     *            Instance object to be added.
     */
    public void addInstance(Instance instance);

    /**
     * Add I3 Error to the DetectHostResponse.
     * 
     * @param i3Error
     *            I3Error object.
     */
    public void addI3Error(I3Error i3Error);

    /**
     * Get the Date in which the detection started.
     * 
     * @return Date in which the detection started.
     */
    public Date getDetectionStartTime();

    /**
     * Sets the date in which detection started.
     */
    public void setDetectionStartTime();

    /**
     * Sets the date in which detection ended.
     */
    public void setDetectionEndTime();

    /**
     * Get the Date in which the detection ended.
     * 
     * @return Date in which the detection ended.
     */
    public Date getDetectionEndTime();

    /**
     * Merges another detector response into this one; an ADException signals that the two cannot
     * be combined.
     */
    public void addDetectorResponse(DetectorResponse detectorResponse) throws ADException;

    /**
     * Gets the instances from the detector response.
     * 
     * @return The instances from the detector response.
     */
    public Map<String, List<Instance>> getInstances();

    /**
     * Gets a list of all the instances of the product
     * 
     * @return
     */
    public List<Instance> getServerProductInstances(String serverName, String productName);

    /**
     * Gets the I3 error object of the detector response.
     * 
     * @return The I3 error object of the detector response.
     */
    public I3Error getI3Error();

    /**
     * 
     * @param probeExecutionTimes
     */
    public void setTotalProbeExecutionTime(Map<String, String> probeExecutionTimes);

    /**
     * 
     * @return The total probe execution times.
     */
    public Map<String, String> getTotalProbeExecutionTimes();

    /**
     * Setter for the target OS type.
     * 
     * @param targetOSType
     *            The target host OS type.
     */
    public void setTargetOSType(String targetOSType);

    /**
     * 
     * @return The target host OS type.
     */
    public String getTargetOSType();

    /**
     * 
     * @param input
     * @return
     * @throws PssInternalException
     */
    public String getPartialFailure(String input) throws PssInternalException;

    /**
     * Returns true if the technology was detected for the inputHostName. False if not.
     * 
     * @param inputHostName
     *            The host name.
     * @param technology
     *            The required technology.
     * 
     * @return True if the technology was detected for the inputHostName.
     */
    public boolean isTechnologyFound(String inputHostName, String technology);

    /**
     * Add new server.
     * 
     * @param server
     */
    public void addServer(Server server);

    /**
     * Get the list of servers.
     * 
     * @return The servers.
     */
    public List<Server> getServers();

    /**
     * Add connections to detector response.
     * 
     * @param totalConnections
     *            List of TotalConnection
     */
    public void addConnections(List<? extends Connection> totalConnections);

    /**
     * Get list of connections.
     * 
     * @return List of TotalConnection
     */
    public List<Connection> getConnections();

    /**
     * Get list local sockets.
     * 
     * @return A map of local sockets.
     */
    public Map<Integer, ADSocket> getLocalSockets();

    /**
     * Get list of remote sockets.
     * 
     * @return A map of remote sockets.
     */
    public Map<Integer, ADSocket> getRemoteSockets();

    /**
     * Get Server
     */
    public Server getServer(String serverName);

    /**
     * Add local sockets to the detector response.
     * 
     * @param localSockets
     */
    public void addLocalSockets(Map<Integer, ADSocket> localSockets);

    /**
     * Add remote sockets to the detector response.
     * 
     * @param remoteSockets
     */
    public void addRemoteSockets(Map<Integer, ADSocket> remoteSockets);

    /**
     * Returns the technologies detected for the given host name, the set that isTechnologyFound is
     * checked against.
     */
    public Set<String> getTechnologies(String inputhostName);
}
