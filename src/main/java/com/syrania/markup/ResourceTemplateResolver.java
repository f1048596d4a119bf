package com.syrania.markup;

import com.syrania.markup.util.Resource;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Resolves a location under a Resource pattern prefix, such as "classpath:/templates/" or
 * "file:site/", to the first existing locale variant in ResourceBundle order: for "page.html"
 * and fr_CA, "page_fr_CA.html", "page_fr.html", then "page.html".
 */
public class ResourceTemplateResolver implements TemplateResolver {

    private static final ResourceBundle.Control CONTROL =
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_DEFAULT);

    private final String prefix;

    public ResourceTemplateResolver(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Resource resolve(String location, Locale locale) throws TemplateResolverException {
        int dot = location.lastIndexOf('.');
        String base = dot > location.lastIndexOf('/') ? location.substring(0, dot) : location;
        String extension = location.substring(base.length());
        try {
            for (Locale candidate : CONTROL.getCandidateLocales(base, locale)) {
                Resource resource = Resource.from(prefix + CONTROL.toBundleName(base, candidate) + extension);
                if (resource.exist()) {
                    return resource;
                }
            }
        } catch (IllegalArgumentException e) {
            throw new TemplateResolverException("Invalid template location " + prefix + location, e);
        }
        throw new TemplateResolverException("No template " + location + " for locale " + locale);
    }
}
