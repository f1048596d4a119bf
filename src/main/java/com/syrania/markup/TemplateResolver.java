/*
 * Declares mapping a location string and Locale to a Resource.
 */
package com.syrania.markup;

import com.syrania.markup.util.Resource;

import java.util.Locale;

public interface TemplateResolver {
    Resource resolve(String location, Locale locale) throws TemplateResolverException;
}
