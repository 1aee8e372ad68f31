package com.sydalia.oracle.tuner.explain.entities;

import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;

/**
 * Holds information about base object. Represents special synonym structure.
 *
 * See <code>PreParseInfoHolder.PreParseInformation</code>.
 */
public final class PreParseInfoHolder {

    /**
     * Special synonym structure, to create <code>PreParseInfoHolder</code>
     * object.
     */
    private static final class PreParseInformation {

        /**
         * Defaults: not a public synonym, and the base owner counts as equal to the owner until
         * told otherwise.
         */
        private boolean m_isPublicSynonyms = false;

        private boolean m_isBaseOwnerEqualOwner = true;
    }

    // Data members
    private final PreParseInformation m_preParseInformation;

    /**
     * May be null when a synonym's base object is not in the loaded dictionary.
     */
    private final PreParseObject m_preParseObj;

    /**
     * Constructor - Initializes data members
     *
     * @param preParseObj  pre parsed object
     */
    PreParseInfoHolder(PreParseObject preParseObj) {
        m_preParseInformation = new PreParseInformation();
        this.m_preParseObj = preParseObj;
    }

    public boolean isPublicSynonyms() {
        return m_preParseInformation.m_isPublicSynonyms;
    }

    public void setPublicSynonyms(boolean publicSynonyms) {
        m_preParseInformation.m_isPublicSynonyms = publicSynonyms;
    }

    public boolean isBaseOwnerEqualOwner() {
        return m_preParseInformation.m_isBaseOwnerEqualOwner;
    }

    public void setBaseOwnerEqualOwner(boolean baseOwnerEqualOwner) {
        m_preParseInformation.m_isBaseOwnerEqualOwner = baseOwnerEqualOwner;
    }

    public PreParseObject getPreParseObj() {
        return m_preParseObj;
    }
}
