/*
 * Handles GET only. It builds MarkupData for the request's path info through its own
 * DefaultMarkupDataBuilder, then merges the template with the context and writes the result as
 * UTF-8 HTML. Only a resolver failure is turned into a response, a 404.
 */
package com.syrania.markup.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.syrania.markup.TemplateCompiler;
import com.syrania.markup.TemplateResolver;
import com.syrania.markup.TemplateResolverException;

/**
 * Serves the merged template for the requested path within the servlet's mapping as text/html;
 * a path with no template answers 404.
 */
public class MarkupServlet extends HttpServlet {

    private final MarkupDataBuilder builder;

    public MarkupServlet(TemplateResolver resolver, TemplateCompiler compiler,
                         ContextProvider contextProvider, LocaleProvider localeProvider) {
        this.builder = new DefaultMarkupDataBuilder(resolver, compiler, contextProvider, localeProvider);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        MarkupData data;
        try {
            data = builder.build(request, response, request.getPathInfo());
        } catch (TemplateResolverException e) {
            // Only TemplateResolverException maps to 404; a compile error is not caught here and
            // goes to the container.
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The charset must be set before getWriter is called, or the writer would not encode in
        // UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(data.getTemplate().merge(data.getContext()));
    }
}
