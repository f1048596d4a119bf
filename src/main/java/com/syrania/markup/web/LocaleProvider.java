package com.syrania.markup.web;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Provider able to resolve Locale for given
 * request.
 */
public interface LocaleProvider {

    /**
     * Resolves the Locale for this one request; callers receive whatever the provider returns.
     */
    Locale get(HttpServletRequest request);
}
