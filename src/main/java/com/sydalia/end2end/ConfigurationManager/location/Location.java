package com.sydalia.end2end.ConfigurationManager.location;

import java.io.Serializable;

/**
 * A location defined by a range of IP addresses
 */
public class Location implements Comparable, Serializable {
    /**
     * A range of addresses with both ends inclusive, tagged with a location id.
     */
    private static final long serialVersionUID = 5451659368464577158L;
    public IpAddr startAddr;
    public IpAddr endAddr;
    public int id;
    /**
     * A constructor.
     * 
     * @param startAddr IpAddr object specifying the start address for this location 
     * @param endAddr  IpAddr object specifying the end address for this location   
     * @param id an id for the location
     */
    public Location(IpAddr startAddr, IpAddr endAddr, int id) {
        this.startAddr = startAddr;
        this.endAddr = endAddr;
        this.id = id;
    }

    /**
     * Comparable method implementation
     * 
     * @param o
     *            the compared object. can be 'Location' or 'IpAddr'
     * 
     * @throws ClassCastException in case 'o' isn't a 'Location' or 'IpAddr'
     * 
     * @return 1 if 'o' is null. For a 'Location': ordered by start address, and for equal start
     *         addresses the wider range comes first. For an 'IpAddr': 1 if the address is before the
     *         start address of this location, -1 if it is after the end address, 0 if it is contained.
     * 
     */
    public int compareTo(Object o) throws ClassCastException {

        IpAddr addr;
        Location location;

        if (o == null)
            return 1;
        else if (o instanceof Location) {
            location = (Location) o;

            if (this.startAddr.greaterThan(location.startAddr)) {
                return 1;
            } else if (this.startAddr.lessThan(location.startAddr)) {
                return -1;
            } else {
                // For equal starts the wider range sorts first, so a container comes just before
                // the ranges nested in it. Normalization depends on this order. Two ranges with
                // the same start and end compare as 0, so a TreeSet keeps only the first of them.
                if (this.endAddr.minus(this.startAddr) > location.endAddr
                        .minus(location.startAddr)) {
                    return -1;
                } else if (this.endAddr.minus(this.startAddr) < location.endAddr
                        .minus(location.startAddr)) {
                    return 1;
                }
            }

            return 0;
        } else if (o instanceof IpAddr) {
            addr = (IpAddr) o;
            if (this.startAddr.greaterThan(addr)) {
                return 1;
            } else if (this.endAddr.lessThan(addr)) {
                return -1;
            }

            return 0;
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Test whether is address belong to this location.
     * 
     * @param addr
     *            the tested address.
     * 
     * @return true if the address is contained in this location, false otherwise.
     * 
     */
    public boolean belongsTo(IpAddr addr) {
        if (addr.greaterThanEquals(this.startAddr)
                && addr.lessThanEquals(this.endAddr)) {
            return true;
        }
        return false;
    }

    /**
     * Test whether does this location contains (entirely) the compared location.
     * 
     * @param location
     *            the compared location.
     * 
     * @return true if the compared location is contained in this location, false otherwise.
     * 
     */

    public boolean contains(Location location) {
        if (this.startAddr.lessThanEquals(location.startAddr)
                && this.endAddr.greaterThanEquals(location.endAddr)) {
            return true;
        }
        return false;

    }

    public String toString() {
        return startAddr + " - " + endAddr + " ("+id+")";
    }
}
