/*
 * Checked exception with an optional message; SmtKBException extends it.
 */
package com.sydalia.smartune.util;

public class SmtException extends Exception {


    public SmtException(){
        super();
    }

    public SmtException(String msg){
        super(msg);
    }

}
