package com.sydalia.insight.loading.fwr2;

import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

/**
 * Location class corresponds to one locations record in IS database and is created with its  corresponding 
 * XML element.
 * <p>Location attributes are: <br>
 * - start ipAdd <br>
 * - end ipAdd <br>
 * - location id (Used to retrieve data)
 * <p>
 *  The class implements the Comparable interface to allow objects of the class to be sorted.
 *  <br>
 *  The class is used by the {@link LocationManager} that holds in its {@link LocationManager#locationsList}
 *  all the Location records queried from IS and provide a method to retrieve the location id for given ip address.
 */
public class Location implements  Comparable
{
   /**
    * Start and end are inclusive bounds.
    */
   public IpAddr startAddr;
   public IpAddr endAddr;
   public int id;

  
   public Location(Element locationElement)
   {
       // Throws NumberFormatException if STARTIP, ENDIP or the id text is missing or not numeric.
       this.startAddr = new IpAddr(Long.parseLong(locationElement.getChildText("STARTIP")));
       this.endAddr = new IpAddr(Long.parseLong(locationElement.getChildText("ENDIP")));
       this.id = Integer.parseInt(locationElement.getChildText(EnhancedString.upper("id")));
   }
   
   public Location(IpAddr startAddr, IpAddr endAddr, int id)
   {
       this.startAddr = startAddr;
       this.endAddr = endAddr;
       this.id = id;
   }

    /**
     * used when sorting the locationsList on initialization.
     * @param o - The object to compare this Location with
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater 
     * than the specified object. A null object is considered smaller than this Location.
     * @throws ClassCastException is thrown when o is not an instance of Location or IpAddr.
     * this kind of comparison is not possible.
     */
   @Override
   public int compareTo(Object o) throws ClassCastException{
       // in case o is neither a Location nor an IpAddr object
       // ClassCastException is thrown according to the
       // documentation of compareTo method.
       
       // a null object is ordered before this Location.
       if (o == null)
           return 1;

       // Narrower ranges sort first, so a first-match scan finds the most specific location;
       // ranges of equal width sort by start address.
       if (o instanceof Location)
       {
           Location l = (Location)o;

           if (this.endAddr.minus(this.startAddr) == l.endAddr.minus(l.startAddr) && this.startAddr.greaterThan(l.startAddr))
           {
               return 1;
           }
           else if (this.endAddr.minus(this.startAddr) == l.endAddr.minus(l.startAddr) && this.startAddr.lessThan(l.startAddr))
           {
               return -1;
           }
           else if (this.endAddr.minus(this.startAddr) < l.endAddr.minus(l.startAddr))
           {
               // the current location is a small range of ip locations
               // we would like to have those location in the beggining of the list.
               // the reason for that is to get a match for specific ip address inside the list
               // when in fact the ip address is located in both this and l locations.
               return -1;
           }
           else if (this.endAddr.minus(this.startAddr) > l.endAddr.minus(l.startAddr))
           {
               // the current location is a big range of ip locations
               // we would like to have those location in the end of the list.
               // the reason for that is to get a match for specific ip address inside the list
               // when in fact the ip address is located in both this and l locations.
               return 1;
           }
           else // both locations cover the same range of Ip addresses.
           {
               // return 0, and it does'nt matter which of the locations
               // is matched first.
               return 0;
           }
       }

       // Comparing with an IpAddr gives 0 when the address lies inside the range.
       if (o instanceof IpAddr)
       {
           IpAddr a = (IpAddr)o;
           if (this.startAddr.greaterThan(a))
               return 1;
           if (this.endAddr.lessThan(a))
               return -1;
           // this location includes the IpAddr
           return 0;
       }

       // Any other type cannot be ordered against a Location.
       throw new ClassCastException();
   }

    /**
     * check if a given IPAddr object belongs to the current Location object.
     * @param addr - IpAddr object represents an IP address.
     * @return true if the IpAddr is inside the current Location, and false otherwise.
     */
   public boolean belongsTo(IpAddr addr)
   {
       // return true if the ip address is between the start and end ip values (inclusive)
       if (addr.greaterThanEquals(startAddr) && addr.lessThanEquals(endAddr))
           return true;

       return false;
   }
}
