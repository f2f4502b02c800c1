/*
 * Looks up message text by key in a static Properties set that must be assigned before the first
 * call.
 */
package in.parsel.pvr.utils;

import java.util.Properties;

public class MessageUtil {

    public static Properties messageProperties;

    public static String getMessage(String key)
    {
       Object msg=messageProperties.get(key);
       // A missing key returns the key itself.
       return msg!=null?msg.toString():key;
    }

}
