/*
 * Wraps an IP address stored as a long and compares two such values by plain numeric order. The
 * non-strict comparisons are built from the strict ones plus equals, and minus gives the signed
 * gap between two values.
 */
package com.sydalia.insight.loading.fwr2;

public class IpAddr
{
    private long addr;

    public IpAddr(long addr)
    {
        this.addr = addr;
    }

    public long getAddr()
    {
        return this.addr;
    }

    public boolean greaterThan(IpAddr compAddr)
    {
        if (this.addr > compAddr.getAddr())
            return true;

        return false;
    }

    public boolean lessThan(IpAddr compAddr)
    {
        if (this.addr < compAddr.getAddr())
            return true;

        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof IpAddr))
            return false;

        if (this.addr == ((IpAddr)o).getAddr())
            return true;
        else
            return false;
    }

    public boolean greaterThanEquals(IpAddr compAddr)
    {
        // For example, 10 against 10 fails greaterThan but passes equals, so the result is true.
        if(!greaterThan(compAddr) && !equals(compAddr))
            return false;
        else
            return true;
    }

    public boolean lessThanEquals(IpAddr compAddr)
    {
        if(!lessThan(compAddr) && !equals(compAddr))
            return false;
        else
            return true;
    }

    /**
     * represents the "difference" between ip addresses on a long meaning
     */
    public long minus(IpAddr minusAddr)
    {
        // This is a signed difference of the raw longs: 300 minus 100 is 200, and swapping the
        // operands gives -200. Location uses it as the width of a range.
        return this.addr - minusAddr.getAddr();
    }
}
