/*
 * Carries descriptive strings about one request and its requestor, plus the error code and
 * description of the server's answer. Values are filled either all at once through the full
 * constructor or one at a time through the setters, and read back through matching getters.
 * Nothing is validated, converted or derived between storing and reading.
 */
package com.sydalia.infra.infraRequest;

/**
* RequestMetaDataHolder. General request data from the request and column data send in an element or after aproppriate parsing.
*/
public class RequestMetaDataHolder {

    /**
     * Every field starts as "", so an instance built with the no-argument constructor returns ""
     * from each getter until a setter runs; a null passed to a setter or to the full constructor
     * is stored and returned as null.
     */
    private String requestID="";
    private String requestorName="";
    private String requestorType="";
    private String requestDescription="";
    private String requestUserID="";
    private String requestUserPermission="";
    /**
     * Left at "" unless set, so an empty error code cannot be told apart from one that was never
     * assigned.
     */
    private String serverResponseErrorCode= "";
    private String serverResponseErrorDesc= "";

    /**
    * Constructor
    */
    public RequestMetaDataHolder() {
    }

    /**
    * Constructor
    */
    public RequestMetaDataHolder(String _requestID ,
                                 String _requestorName ,
                                 String _requestorType,
                                 String _requestDescription ,
                                 String _requestUserID,
                                 String _requestUserPermission,
                                 String _serverResponseErrorCode,
                                 String _serverResponseErrorDesc) {

        // Arguments are assigned purely by position; since all eight are Strings, passing them in
        // the wrong order compiles and silently fills the wrong fields.
        requestID=_requestID;
        requestorName=_requestorName;
        requestorType=_requestorType;
        requestDescription=_requestDescription;
        requestUserID=_requestUserID;
        requestUserPermission= _requestUserPermission;
        serverResponseErrorCode=_serverResponseErrorCode;
        serverResponseErrorDesc=_serverResponseErrorDesc;
    }

    /**
    * set the identification for the specific request.
    * @param _requestID the request ID
    */
    public void setRequestID(String _requestID) {
        // Setters overwrite without checks, so the last call wins and any value, including null or
        // "", is accepted.
        requestID=_requestID;
    }

    /**
    * set the name of the requestor
    * @param _requestorName the name of the requestor
    */
    public void setRequestorName(String _requestorName) {
        requestorName=_requestorName;
    }

    /**
    * set the type of the requestor
    * @param _requestorType the type of the requestor
    */
    public void setRequestorType(String _requestorType){
        requestorType=_requestorType;
    }

    public  void setRequestDescription(String _requestDescription){
        requestDescription=_requestDescription;
    }
    public  void setRequestUserID(String _requestUserID){
        requestUserID=_requestUserID;
    }
    public  void setRequestUserPermission(String _requestUserPermission){
        requestUserPermission=_requestUserPermission;
    }
    public  void setServerResponseErrorCode(String _serverResponseErrorCode){
        serverResponseErrorCode=_serverResponseErrorCode;
    }
    public  void setServerResponseErrorDesc(String _serverResponseErrorDesc){
        serverResponseErrorDesc=_serverResponseErrorDesc;
    }

    // getters
    public  String getRequestID(){
        return requestID;
    }
    public String getRequestorName(){
        return requestorName;
    }
    public  String getRequestorType(){
        return requestorType;
    }
    public  String getRequestDescription(){
        return requestDescription;
    }
    public  String getRequestUserID(){
        return requestUserID;
    }
    public  String getRequestUserPermission(){
        return requestUserPermission;
    }
    public  String getServerResponseErrorCode(){
        return serverResponseErrorCode;
    }
    public  String getServerResponseErrorDesc(){
        return serverResponseErrorDesc;
    }

}
