/*
 * Unchecked exception for compile failures, always built with a message and cause.
 */
package com.syrania.markup;

public final class TemplateCompilerException extends RuntimeException {
    public TemplateCompilerException(String message, Throwable cause) {
        super(message, cause);
    }
}
