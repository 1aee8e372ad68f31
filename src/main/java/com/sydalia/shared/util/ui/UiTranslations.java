package com.sydalia.shared.util.ui;

/**
 * Counts translations up to a fixed limit.
 * 
 */
public class UiTranslations {

    private int m_amount = 0;

    /**
     * Counts another translation as long as the limit has not been exceeded.
     * 
     * @return True if another translation is allowed. Once returned false, it will always return false.
     */
    public boolean anotherTranslation() {
        // Checked before the increment, so 101 calls return true (m_amount 0 through 100) and
        // every later call returns false.
        if (m_amount > 100) {
            return false;
        }
        
        m_amount++;
        return true;
    }

}
