/*
 * Package-private contract that builds MarkupData from an HTTP request, response and path string.
 */
package com.syrania.markup.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

interface MarkupDataBuilder {

    MarkupData build(HttpServletRequest request, HttpServletResponse response, String path);
}
