/*
 * Fetches a URL's whole response body as one string and turns any I/O failure into an empty
 * result, which callers treat as no answer.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class HttpUtils {

    /**
     * The response body, or "" when the request fails.
     */
    public static String requestUrl(String url) {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the entire
            // stream; an empty body also gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "";
        }
    }
}
