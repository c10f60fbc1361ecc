/*
 * Maps Volley's Request.Method codes to HTTP verb names for logging, falling back to the number
 * itself.
 */
package com.lanmetia.main.util.format;

import com.android.volley.Request;

/**
 * Names a Volley request method for the request log.
 */
public class HttpMethodFormatter {
    public static String getMethodName(int method) {
        switch (method) {
            case Request.Method.GET: return "GET";
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            case Request.Method.HEAD: return "HEAD";
            case Request.Method.OPTIONS: return "OPTIONS";
            case Request.Method.TRACE: return "TRACE";
            case Request.Method.PATCH: return "PATCH";
            // A code without a case prints as its decimal value, for example
            // Request.Method.DEPRECATED_GET_OR_POST as "-1", so the log never shows an empty name.
            default: return String.valueOf(method);
        }
    }
}
