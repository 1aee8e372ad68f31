/*
 * Signals BI backend failures: a function missing from the repository or a non-empty RETURN type.
 */
package com.sydalia.sap.bi.BIBusinessLogic;

import com.sydalia.sap.bi.communication.SapBiException;

public class OLAPException extends SapBiException {

   private static final long serialVersionUID = 3843269635053917182L;

   public OLAPException(String message) {
      super(message);
   }
}
