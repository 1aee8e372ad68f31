/*
 * Defines the fixed set of icons a message notification can show. The constructor is private, so
 * these four constants are the only instances, and getCode supplies the text written to XML.
 */
package com.sydalia.shared.util.requests.progress.user.notify;

import com.sydalia.shared.util.collection.Code;

public class NotifyRequestIcon extends Code
{
    public static final NotifyRequestIcon ERROR = new NotifyRequestIcon("ERROR");
    public static final NotifyRequestIcon WARNING = new NotifyRequestIcon("WARNING");
    public static final NotifyRequestIcon QUESTION = new NotifyRequestIcon("QUESTION");
    public static final NotifyRequestIcon INFO = new NotifyRequestIcon("INFO");


    private NotifyRequestIcon(String code)
    {
        super(code);
    }
}
