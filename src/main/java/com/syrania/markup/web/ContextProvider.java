package com.syrania.markup.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contextual variables provider.
 */
public interface ContextProvider {

    /**
     * Contextual variable builder
     *
     * @param request The http request
     * @param response The http response
     * @return The map of key/value context data
     */
    Map<String, Object> build(HttpServletRequest request, HttpServletResponse response);
}
