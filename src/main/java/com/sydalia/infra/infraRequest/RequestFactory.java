package com.sydalia.infra.infraRequest;

import org.jdom.Element;

/**
* RequestFactory. conditions for building the request.
*/
public class RequestFactory {

    public static final String GET_EVENT_LIST =  "getEventList";
    public static final String EVENTS =  "events";

    /**
    * Constractor
    */
    public RequestFactory() {
        super();
     }

    /**
    * This function builds the request holder dependent to the request object
     *
     * @param request the request.
     * @param theUser the user who send the request
     * @return AbsRequestHolder for the request's first child
     * @throws ClassNotFoundException if no request holder matches the request
     */
    public AbsRequestHolder build(Element request , UserRequest theUser) throws Exception{

       AbsRequestHolder rhTmp = null;
       // An empty request makes get(0) throw IndexOutOfBoundsException before the null check is
       // reached.
       Element reqEl = (Element)request.getChildren().get(0);
       if (reqEl == null) {
          throw new Exception("Bad infra request !! the request doesn't contain service.");
       }
       //select request holder

       if(reqEl.getName().equals(EVENTS)){
          rhTmp = new Events(); // event query
       }

       if(reqEl.getName().equals("pulse")){
          rhTmp = new Pulse();
       }

      if(reqEl.getName().equals("user")){
          rhTmp = new Login();
      }

       if (rhTmp!=null){
           rhTmp.setRequest(reqEl);
       }else
           throw new ClassNotFoundException();
       return rhTmp;

    }
}
