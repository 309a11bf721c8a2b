/*
 * Splits a query string, or the part after a single '?' of a URL, into names mapped to lists of
 * URL-decoded values. The map is a TreeMap sorted by name. A repeated name collects its values in
 * order of appearance: getParameter returns the first, getParameterValues all of them, and
 * getParameterMap copies every list into an array.
 */
package de.galveno.egmmobil.lib.network;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses a URL query string into named parameter values.
 *
 */
public class QueryString {

    /**
     * Keys stay in sorted order; a name without '=' maps to a list holding null.
     */
    private Map<String, List<String>> parameters = new TreeMap<>();

    public QueryString(String queryString) {
        // Example: "a=1&b=%20x&a=2&flag" gives a -> [1, 2], b -> [" x"], flag -> [null]; an empty
        // input gives one parameter named "" with a null value.
        String[] params = splitQueryParams(queryString).split("&");
        for (String param : params) {
            String name;
            String value;
            int i = param.indexOf('=');
            // Names without '=' are stored undecoded, unlike names that have one.
            if (i == -1) {
                name = param;
                value = null;
            } else {
                try {
                    name = URLDecoder.decode(param.substring(0, i), "UTF-8");
                    // Only the first '=' splits, so "k=a=b" gives name k and value "a=b".
                    value = URLDecoder.decode(param.substring(i + 1, param.length()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this branch is not
                    // expected to run.
                    throw new IllegalStateException("No UTF-8");
                }
            }
            List<String> values = parameters.get(name);
            if (values == null) {
                values = new ArrayList<>();
                parameters.put(name, values);
            }
            values.add(value);
        }
    }

    public static String splitQueryParams(String url) {
        // With two or more '?' the parts number three or more and the input is returned whole;
        // "path?" splits into one part, because split drops the trailing empty string, and is
        // returned whole too.
        String[] urlParts = url.split("\\?");

        if (urlParts.length == 2) {
            return urlParts[1];
        } else {
            return url;
        }
    }

    public String getParameter(String name) {
        List<String> values = parameters.get(name);
        // An unknown name gives null, and a name stored without '=' also gives null through its
        // stored null value.
        if (values == null) {
            return null;
        }
        if (values.size() == 0) {
            return "";
        }
        // Returns the first value in case there are multiple ones
        return values.get(0);
    }

    public String[] getParameterValues(String name) {
        List<String> values = parameters.get(name);
        if (values == null) {
            return null;
        }
        return values.toArray(new String[values.size()]);
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> result = new TreeMap<>();
        for (Map.Entry<String, List<String>> param : parameters.entrySet()) {
            List<String> values = param.getValue();
            String[] valuesArray = values == null ? null : values.toArray(new String[values.size()]);
            result.put(param.getKey(), valuesArray);
        }
        return result;
    }
}
