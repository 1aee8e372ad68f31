/*
 * Carries one UI request's selections: the user, time frame, environment, apptier, jvm, host,
 * archive folder, language and time chooser choice. The constructors chain so each adds fields on
 * top of the simpler one. TimeFrame.resolveStartAndEndSlices reads the jvm, host and archive
 * folder to decide whether to default to the last hour, and getLanguageCode supplies a default
 * language when none is set.
 */
package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.ui.services.localization.PropertiesManager;

public class UIContext {

    /** the default archive folder */
    public static final String DEFAULT_ARCHIVE_FOLDER = "active";
    /**
     * A null environment default means no environment is selected unless setEnvId is called.
     */
    public static final String DEFAULT_ENVIRONMENT = null;

    private User user;
    private TimeFrame timeFrame;
    /** identifies the environment that we are interested in */
    private String envId;
    /** uniquely identifies the apptier that we are interested in */
    private String apptierId;
    /**
     * Together with host and archiveFolder, a blank value here lets TimeFrame replace a missing
     * time range with the last hour.
     */
    private String jvmId;
    /** identifies the host that we are interested in */
    private String host;
    private String archiveFolder;
    private String languageCode;
    /**
     * Stored exactly as given; this class only returns it and prints it in toString.
     */
    private String timeChooserSelection;

    public UIContext() {
    }

    public UIContext( User user ) {
        this();
        setUser( user );
    }

    /**
     * Chains through the User constructor; jvm, host and archive folder stay null until their
     * setters are called.
     */
    public UIContext( User user, String environment, String apptierId ) {
        this( user );
        setEnvId( environment );
        setApptierId( apptierId );
    }

    public UIContext( User user, String environment, String apptierId, TimeFrame timeFrame ) {
        this( user, environment, apptierId );
        setTimeFrame( timeFrame );
    }

       public String getTimeChooserSelection() {
        return this.timeChooserSelection;
    }

    public void setTimeChooserSelection(String timeChooserSelection){
        this.timeChooserSelection = timeChooserSelection;
    }

    public String getEnvId() {
        return envId;
    }

    public void setEnvId( String envId ) {
        this.envId = envId;
    }

    public String getApptierId() {
        return apptierId;
    }

    public void setApptierId( String apptierId ) {
        this.apptierId = apptierId;
    }

    public TimeFrame getTimeFrame() {
        return timeFrame;
    }

    public void setTimeFrame( TimeFrame timeFrame ) {
        this.timeFrame = timeFrame;
    }

    public User getUser() {
        return user;
    }

    public void setUser( User user ) {
        this.user = user;
    }

    public String getHost() {
        return host;
    }

    public void setHost( String host ) {
        this.host = host;
    }

    public String getJvmId() {
        return jvmId;
    }

    public void setJvmId( String jvmId ) {
        this.jvmId = jvmId;
    }

    public String getArchiveFolder() {
        return archiveFolder;
    }

    public void setArchiveFolder( String archiveFolder ) {
        this.archiveFolder = archiveFolder;
    }

    public String getLanguageCode() {
          // The fallback applies only to null; an empty string is returned as it is.
          if ( languageCode == null ) {
              return PropertiesManager.DEFAULT_LANGUAGE;
          } else {
              return languageCode;
          }
    }

    public void setLanguageCode( String languageCode ) {
        this.languageCode = languageCode;
    }

    /**
     * Prints the raw languageCode, so an unset code shows as null even though getLanguageCode
     * returns the default; the time frame is printed with its own toString.
     */
    public String toString() {
        StringBuffer result = new StringBuffer( getClass().getName() + "{" );
        result.append( "User:[" );
        result.append( user );
        result.append( "];TimeFrame:[" );
        result.append( timeFrame );
        result.append( "];env:[" );
        result.append( envId );
        result.append( "];apptier:[" );
        result.append( apptierId );
        result.append( "];jvm:[" );
        result.append( jvmId );
        result.append( "];host:[" );
        result.append( host );
        result.append( "];archiveFolder:[" );
        result.append( archiveFolder );
        result.append( "];languageCode:[" );
        result.append( languageCode );
        result.append( "]; TimeChooserSelection: [ ");
        result.append( timeChooserSelection + " ]" );

        return result.toString();
    }

}
