/*
 * Unchecked exception declared by resolve, built from a message with or without a cause.
 */
package com.syrania.markup;

public final class TemplateResolverException extends RuntimeException {
    public TemplateResolverException(String message) {
        super(message);
    }
    public TemplateResolverException(String message, Throwable cause) {
        super(message, cause);
    }
}
