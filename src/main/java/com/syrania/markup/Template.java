package com.syrania.markup;

/**
 * A compiled template, as returned by a TemplateCompiler.
 */
public interface Template {

    /**
     * Merges the given context (a Map or a bean) into this template and returns the text.
     */
    String merge(Object context);
}
