package com.sydalia.end2end.ConfigurationManager.location;

import java.io.Serializable;

/**
 * An IP address
 */
public class IpAddr implements Serializable {
    private static final long serialVersionUID = 8917211468266157308L;
    /**
     * The address is held as an unsigned 32-bit value in a long, so comparisons and minus need no
     * sign handling.
     */
    private long addr;

    /**
     * constructor
     * 
     * @param addr
     *            the address.
     * 
     */
    public IpAddr(long addr) {
        this.addr = addr;
    }

    /**
     * get the address.
     * 
     * @return the address.
     * 
     */
    public long getAddr() {
        return addr;
    }

    /**
     * Mutable: Location ranges share IpAddr objects, and normalization moves a range start through
     * this setter.
     */
    public void setAddr(long addr) {
        this.addr = addr;
    }
    /**
     * test whether this IP address is bigger than the compared one.
     * 
     * @param compAddr
     *            the compared address.
     * 
     * @return true if 'this' address is bigger, false otherwise.
     * 
     */
    public boolean greaterThan(IpAddr compAddr) {
        if (this.addr > compAddr.getAddr()) {
            return true;
        }
        return false;
    }

    /**
     * test whether this IP address is smaller than the compared one.
     * 
     * @param compAddr
     *            the compared address.
     * 
     * @return true if 'this' address is smaller, false otherwise.
     * 
     */
    public boolean lessThan(IpAddr compAddr) {
        if (this.addr < compAddr.getAddr()) {
            return true;
        }
        return false;
    }

    /**
     * hashCode is not overridden, so IpAddr should not be used as a hash key.
     */
    public boolean equals(Object o) {

        if (o == null || !(o instanceof IpAddr)) {
            return false;
        }

        if (this.addr == ((IpAddr) o).getAddr()) {
            return true;
        }
        return false;
    }

    /**
     * test whether this IP address is bigger or equal to the compared one.
     * 
     * @param compAddr
     *            the compared address.
     * 
     * @return true if 'this' address is bigger or equal, false otherwise.
     * 
     */
    public boolean greaterThanEquals(IpAddr compAddr) {
        if (this.greaterThan(compAddr) || this.equals(compAddr)) {
            return true;
        }
        return false;
    }

    /**
     * test whether this IP address is smaller or equal to the compared one.
     * 
     * @param compAddr
     *            the compared address.
     * 
     * @return true if 'this' address is smaller or equal, false otherwise.
     * 
     */
    public boolean lessThanEquals(IpAddr compAddr) {
        if (this.lessThan(compAddr) || this.equals(compAddr)) {
            return true;
        }
        return false;
    }

    /**
     * calculate the difference between the two addresses.
     * 
     * @param minusAddr
     *            the address to subtract.
     * 
     * @return the addresses difference.
     * 
     */
    public long minus(IpAddr minusAddr) {
        return (this.addr - minusAddr.getAddr());
    }

    /**
     * Prints the most significant byte first, for example 3232235777 gives 192.168.1.1.
     */
    public String toString() {
        long l1 = addr & 0xFF;
        long l2 = (addr >> 8) & 0xFF;
        long l3 = (addr >> 16) & 0xFF;
        long l4 = (addr >> 24) & 0xFF;
        return l4 + "." + l3 + "." + l2 + "." + l1;
    }
}
