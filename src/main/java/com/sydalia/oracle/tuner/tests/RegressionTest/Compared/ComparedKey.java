package com.sydalia.oracle.tuner.tests.RegressionTest.Compared;

/**
 * Key of a compared item: a per-subclass type string plus an int, ordered only by the int.
 */
public abstract class ComparedKey implements Comparable {

    private int m_intKey;

    protected int getIntKey() {
        return m_intKey;
    }

    /** Gets the key 
      * @return A string which contains the type and int key.
      */
    public String getKey() {
        // For a column key 12 this gives "C12".
        return getType()+getIntKey();
    }

    /** Gets the key(by int).
      * @return The int key.
      */
    public int getIntSKey() {
        return getIntKey();
    }

    public void setKey(int intKey) {
        m_intKey = intKey;
    }

    public int compareTo(Object o) {
        return compareTo((ComparedKey)o);
    }

    /**
     * Orders by the int alone, so keys of different types with the same int compare equal.
     */
    public int compareTo(ComparedKey o) {
        return getIntKey() - o.getIntKey();
    }

    /** Gets the string way of the type, fixed per subclass. */
    public abstract String getType();

}
