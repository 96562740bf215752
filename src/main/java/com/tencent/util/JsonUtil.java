/*
 * Null-tolerant readers for a JSONObject. Each returns the fallback when the object is null, the
 * key is absent, or reading or parsing fails, printing any exception.
 */
package com.tencent.util;

import org.json.JSONObject;

public class JsonUtil {

	public static String optString(JSONObject json, String key, String fallback) {
        if (json != null && json.has(key)) {
            try {
                // Any value type becomes text through toString, so a number 5 gives "5". A JSON
                // null is JSONObject.NULL rather than Java null, so it returns "null".
                Object val = json.get(key);
                if (val != null) {
                    return val.toString();
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return fallback;
    }

   public static int optInt(JSONObject json, String key, int fallback) {
        if (json != null && json.has(key)) {
            try {
                // getInt coerces its input: both 7.9 and the string "7" give 7.
                return json.getInt(key);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return fallback;
    }

   public static int optIntParsed(JSONObject json, String key, int fallback) {
       if (json != null && json.has(key)) {
           try {
        	   Object val = json.get(key);
        	   if( val != null ){
        		   // Parsing the text is stricter than getInt. 7.9 becomes "7.9", which makes
        		   // parseInt throw, so the fallback is returned.
        		   return Integer.parseInt( val.toString() );
        	   }
           } catch (Exception e) {
        	   e.printStackTrace();
           }
       }
       return fallback;
   }
   
   public static float optFloat(JSONObject json, String key, float fallback) {
       if (json != null && json.has(key)) {
           try {
        	   Object val = json.get(key);
        	   if( val != null ){
        		   // Accepts text such as "1.5" or "3". Anything unparsable returns the fallback.
        		   return Float.parseFloat( val.toString() );
        	   }
           } catch (Exception e) {
        	   e.printStackTrace();
           }
       }
       return fallback;
   }
}
