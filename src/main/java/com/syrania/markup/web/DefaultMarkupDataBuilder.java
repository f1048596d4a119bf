/*
 * Builds one request's MarkupData. It gets the request's locale from the LocaleProvider, resolves
 * the path under that locale, compiles the resolved resource, then asks the ContextProvider for
 * the context. The template is compiled anew on every call, and exceptions from the resolver or
 * compiler pass through unchanged.
 */
package com.syrania.markup.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.syrania.markup.TemplateCompiler;
import com.syrania.markup.TemplateResolver;

/**
 * Resolves the path for the request's locale, compiles it and builds the request's context.
 */
final class DefaultMarkupDataBuilder implements MarkupDataBuilder {

    private final TemplateResolver resolver;
    private final TemplateCompiler compiler;
    private final ContextProvider contextProvider;
    private final LocaleProvider localeProvider;

    DefaultMarkupDataBuilder(TemplateResolver resolver, TemplateCompiler compiler,
                             ContextProvider contextProvider, LocaleProvider localeProvider) {
        this.resolver = resolver;
        this.compiler = compiler;
        this.contextProvider = contextProvider;
        this.localeProvider = localeProvider;
    }

    @Override
    public MarkupData build(HttpServletRequest request, HttpServletResponse response, String path) {
        // Java evaluates arguments left to right, so a path with no template fails before the
        // ContextProvider is called.
        return new MarkupData(compiler.compile(resolver.resolve(path, localeProvider.get(request))),
                contextProvider.build(request, response));
    }
}
