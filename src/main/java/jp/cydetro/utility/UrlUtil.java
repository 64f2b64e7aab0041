/*
 * Reads key/value pairs from slash-separated URL segments and returns a value as an int, double or
 * string.
 */
package jp.cydetro.utility;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class UrlUtil {

    private UrlUtil() {
    }

    private static Map<String, String> getParameter(String url) {
        String[] parameters = StringUtils.split(url, "/");
        Map<String, String> map = new HashMap<>();
        int index = 2;
        while (true) {
            if ((index + 1) >= parameters.length) {
                break;
            }
            String key = parameters[index];
            String value = parameters[index + 1];
            map.put(key, value);
            index = index + 2;
        }
        return map;
    }

    public static int getIntParameter(String url, String key) {
        Map<String, String> parameterMap = getParameter(url);
        // NumberUtils.toInt yields 0 for a missing key or a non-numeric value.
        return NumberUtils.toInt(parameterMap.get(key));
    }

    public static String getStringParameter(String url, String key) {
        Map<String, String> parameterMap = getParameter(url);
        // Returns null when the key is absent.
        return parameterMap.get(key);
    }

    public static double getDoubleParameter(String url, String key) {
        Map<String, String> parameterMap = getParameter(url);
        // A missing or unparsable value yields 0.0.
        return NumberUtils.toDouble(parameterMap.get(key));
    }

}
