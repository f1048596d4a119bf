package com.syrania.markup.web;

import java.util.Map;

import com.syrania.markup.Template;

/**
 * What a MarkupDataBuilder returns for one request: the compiled template and the context to
 * merge into it.
 */
final class MarkupData {

    private final Template template;
    private final Map<String, Object> context;

    MarkupData(Template template, Map<String, Object> context) {
        this.template = template;
        this.context = context;
    }

    Template getTemplate() {
        return template;
    }

    Map<String, Object> getContext() {
        return context;
    }
}
