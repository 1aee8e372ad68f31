/*
 * Holds a list of IP-range locations and maps a client address to the id of the range that
 * contains it. Ranges can be read from and written to a CSV file whose first line is the count and
 * whose other lines are start,end,id, with addresses as decimal longs. Lookups convert dotted text
 * to a long with convertIpToLong(). They then binary-search the list with a comparator that treats
 * overlapping ranges as equal, so the list must be sorted by start address and free of overlaps.
 */
package com.sydalia.end2end.ConfigurationManager.location;

import com.sydalia.end2end.shared.SimpleLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class LocationManagerNoInfra {

    /**
     * a list of all locations that were defined.
     */
	protected List locationsList=new ArrayList();
    
    /**
     * The file name where the client ip information is being stored.  
     */
    protected File fCSVFileName;
    
    /**
     * the logger object, for logging.
     */
    protected transient SimpleLogger logger;
    
    /**
     * Shared by every getLocationId() call; it holds no state.
     */
    protected StartIpAdressComparator startIpAdressComparator=new StartIpAdressComparator();
    
    
    /**
     * Leaves the list empty and the logger null; a subclass must set the logger itself.
     */
    public LocationManagerNoInfra()
    {        
    }
    
    public LocationManagerNoInfra(String sCSVFileName, SimpleLogger logger) {   	    	
    	this(new File(sCSVFileName), logger);
    }
    
    public LocationManagerNoInfra(File sCSVFileName, SimpleLogger logger) {   	    	
       fCSVFileName = sCSVFileName;
       this.logger = logger;

       // Any read or parse error is logged and swallowed. The object then holds an empty list or,
       // after a failure part way through, the rows read before it.
       try {
    	   loadFromCSV();
       } catch (Exception ex) {           
           logger.severe(ex);
           logger.severe("9550600", "Failed loading locations from file '"
                    + sCSVFileName +"'",  new Object[]{sCSVFileName});
       }
    } 
    
       
    private void loadFromCSV() throws Exception {
        
        File f = this.fCSVFileName;
        BufferedReader br = new BufferedReader(new FileReader(f));
        String line;
        int numOfLocations = 0;
       
        try {
            line = br.readLine();           
            // The count only decides between empty and non-empty and sizes the list; every
            // following line is read regardless of it, and a count of 0 ignores the rest of the
            // file.
            numOfLocations = Integer.parseInt(line);
            if (numOfLocations != 0)
            {
            	locationsList = new ArrayList(numOfLocations);
            	
            	while ((line = br.readLine()) != null) {
            		
            		// Each row needs two commas; a row without them makes substring throw, which
            		// ends the load.
            		int ix1 = line.indexOf (',');
            		int ix2 = line.indexOf (',', ix1 + 1);
            		
            		String ipFromStr = line.substring(0, ix1);
            		String ipToStr = line.substring(ix1 + 1, ix2);
            		String idStr = line.substring(ix2 + 1);
            		
            		IpAddr ipFrom = new IpAddr(Long.parseLong(ipFromStr));
            		IpAddr ipTo = new IpAddr(Long.parseLong(ipToStr));                
            		
            		int id = Integer.parseInt(idStr);
            		// Rows are kept in file order without sorting, so the file must already be
            		// sorted by start address for getLocationId().
            		locationsList.add(new Location(ipFrom, ipTo, id));
            	}

            	this.logger.config("read '" + locationsList.size()
            			+ "' locations from " + "'" + this.fCSVFileName + "'");
            
            }
            else
            {
            	this.logger.config("There are no locations in '" + this.fCSVFileName + "'");
            }
        }
        finally
        {
            br.close();
        }
    }
    
    /**
     * Writes the format that loadFromCSV() reads, in the list's current order, so a file written
     * from a sorted list loads back sorted. Without a file name, nothing is written.
     */
    public void writeToCSV() throws Exception {
        
        PrintWriter pw = null;
        
        if (this.fCSVFileName == null)
        {        	            
        	this.logger.fine("file name for locations csv backup was not supplied. file is not written");
            return;
        }
        
        try {
            File f = this.fCSVFileName;
            pw = new PrintWriter(new FileWriter(f));
            if (this.locationsList != null && this.locationsList.size() != 0)
            {
	            pw.println (this.locationsList.size());
	            
	            for (Iterator iter = this.locationsList.iterator(); iter.hasNext();)
	            {
	            	Location loc = (Location) iter.next();
	            	pw.println (loc.startAddr.getAddr() + "," + loc.endAddr.getAddr() + "," + loc.id);
	            }
	            this.logger.config("wrote '" + this.locationsList.size()
	            		+ "' locations to " + "'" + this.fCSVFileName + "'");
            }
            else
            {
            	// An empty list is written as a lone 0 line, which loadFromCSV() reads back as no
            	// locations.
            	pw.println ("0");
            	this.logger.config("there are no locations defined in the system");
            	
            }
            
        } finally {
            pw.flush();
            pw.close();
        }
    }
    
   	
    /**
     * return the location id of the location that the address belongs to.
     * 
     * @param addr the address to test.
     * 
     * @return the location id that the address belongs to
     * (0 indicates not found or no locations defined).
     * 
     */    
    public int getLocationId(IpAddr addr)
    {
        if (locationsList !=null && locationsList.size()>0)
        {        
            // Single-address probe: the comparator returns 0 only when the probe lies inside a
            // range. Example: with the list 10-19, 20-30, 31-100, address 25 matches 20-30.
            Location loc=new Location(addr,addr,0);
        
            int index = Collections.binarySearch(locationsList,loc,startIpAdressComparator);
            int defsID=0;
            if (index>=0){
                defsID=((Location)locationsList.get(index)).id;
                logger.finest("LocationStep::Location Defs ID found is" + defsID);
                return defsID;
            }
            else {
                logger.finest("LocationStep::Location Defs ID NOT found");
                // A miss and an empty list both return 0, so a location whose id is 0 cannot be
                // told apart from no match.
                return 0;
            }

        }
        else 
            return 0;
    	
    }
    
    
    /**
     * get location ID as string.
     * 
     * @param strAddr the ip address.
     * 
     * @return the location id.
     * 
     */
    public String getLocationId (String strAddr)
    {
    	try {
    		int locationId = getLocationId (new IpAddr (convertIpToLong(strAddr)));
    		// Ids of 0 or below and unparsable addresses both give null.
    		if (locationId <= 0)
    		{
    			return null;
    		}
    		else
    		{
    			return String.valueOf(locationId);
    		}
    	}
    	catch (ParseException e)
    	{
    		logger.fine("Error parsing client ip: " + strAddr);
    		return null;
    	}
    }
    
    /**
     * get location ID as integer.
     * 
     * @param strAddr the ip address.
     * 
     * @return the location id.
     * @throws ParseException 
     * 
     */
    public int getIntLocationId (String strAddr) throws ParseException
    {    	
    	// Unlike the String-returning variant, a bad address throws ParseException here.
    	return getLocationId (new IpAddr (convertIpToLong(strAddr)));    		
    }

        
    public static long convertIpToLong (String s) throws ParseException {
        long num = 0;
        long octet = 0;
        int shift = 24;
        StringTokenizer st = new StringTokenizer (s, ".");
        for (; shift >= 0; shift -= 8)
        {
        	try
        	{
        		// A missing token or non-numeric text becomes a ParseException.
        		octet = Long.valueOf (st.nextToken());
        	}
        	catch (Exception e)
        	{
        		throw new ParseException (s,  0); 
        	}
        	if (octet < 0 || octet > 255)
        	{
        		throw new ParseException (s,  0);
        	}
        	num = num | (octet << shift);
        }
        // Extra tokens, as in 1.2.3.4.5, are rejected.
        if (st.hasMoreTokens())
        {
        	throw new ParseException (s,  0);
        }
 	    return num;
	}
    

    /**
     * Inverse of convertIpToLong(); only the low 32 bits are read, so 3232235786 gives
     * 192.168.1.10.
     */
    public static String convertLongToIP(long nIP)
    { 			   
    	long l1 = nIP & 0xFF;
    	long l2 = (nIP>>8) & 0xFF;
    	long l3 = (nIP>>16) & 0xFF;
    	long l4 = (nIP>>24) & 0xFF;
    	return l4 + "." + l3 + "."  + l2 + "." + l1;
    }

    
    /**
     * Orders two ranges only when they are disjoint and returns 0 whenever they overlap, so it
     * gives a consistent order only for non-overlapping lists searched with a single-address
     * probe.
     */
    class StartIpAdressComparator implements Comparator {

        /* (non-Javadoc)
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        public int compare(Object arg0, Object arg1)
        {
            Location loc1=(Location)arg0;
            Location loc2=(Location)arg1;
            
            
            if (loc1.startAddr.greaterThan(loc2.endAddr)) {
                return 1;            
            }
            else if (loc1.endAddr.lessThan(loc2.startAddr)) {                
                return -1;
            }
            
            return 0;
        }
    }

    
    /**
     * Writes one line per location, with addresses as raw long values rather than dotted text.
     */
    public String getLocationListAsString(){
    	StringBuffer strBld=new StringBuffer();
    	for(int i=0;i<locationsList.size();i++){
    		Location location=(Location)locationsList.get(i);
    		strBld.append("Start IP:"+location.startAddr.getAddr()+" End IP:"+location.endAddr.getAddr()+" ID:"+location.id+"\n");
    	}
    	
    	return strBld.toString();
    }

}
