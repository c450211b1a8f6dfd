/*
 * Provides static helpers for emptiness checks, a sleep that swallows interruption, and {name}
 * placeholder substitution.
 */
package com.vmware.adapter.util;

import java.util.Collection;
import java.util.Map;

public class LittleUtils {

	/**
	 * A whitespace-only string such as "  " also counts as empty.
	 */
	public static boolean isEmpty(String anyString) {
		return (null == anyString || 0 == anyString.trim().length());
	}

	public static boolean isEmpty(Object[] anyArray) {
		return anyArray == null || anyArray.length == 0;
	}

	public static boolean isEmpty(Collection<?> anyCollection) {
		return (null == anyCollection || 0 == anyCollection.size());
	}

	public static void sleepALittle(long anyMilliseconds) {
		try {
			Thread.sleep(anyMilliseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each pass replaces every copy of the first {key} from the map, e.g. "/a/{id}/b" with id=7
	 * gives "/a/7/b". Every placeholder key must be present, since String.replace throws on a null
	 * value.
	 */
	public static String replaceParam(String strURL, Map<String, String> hmap) {
        int iStartIndex = strURL.indexOf("{");
        while (iStartIndex != -1) {
            int iEndIndex = strURL.indexOf("}");
            String strKey = strURL.substring(iStartIndex + 1, iEndIndex);
            String strValue = hmap.get(strKey);
            strURL = strURL.replace("{" + strKey + "}", strValue);
            iStartIndex = strURL.indexOf("{");
        }
        return strURL;
    }

}
