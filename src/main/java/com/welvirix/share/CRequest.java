/*
 * Splits the query part of a URL, everything after the first '?', into a map from parameter name
 * to value, without URL-decoding.
 */
package com.welvirix.share;

import java.util.HashMap;
import java.util.Map;

public class CRequest {
    //解析url中的参数，名字对应值
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        int start = url.indexOf('?');
        if (start < 0)
            return mapRequest;

        for (String param : url.substring(start + 1).split("&")) {
            // The limit of 2 keeps any later '=' in the value, so "a=b=c" gives a -> "b=c". A bare
            // "flag" maps to "", an empty name such as "=x" or "&&" is dropped, and a repeated
            // name keeps its last value.
            String[] pair = param.split("=", 2);
            if (pair[0].length() > 0)
                mapRequest.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return mapRequest;
    }
}
