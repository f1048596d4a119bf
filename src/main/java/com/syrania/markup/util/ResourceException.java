/*
 * Unchecked exception that keeps the Resource that failed; every message starts with Resource, the
 * resource's toString and error, such as Resource classpath:a.txt error: followed by the detail.
 */
package com.syrania.markup.util;

public class ResourceException extends RuntimeException {

    private final Resource resource;

    public ResourceException(Resource resource, Throwable cause) {
        // Reads the cause's message, so a null cause throws NullPointerException here.
        super("Resource " + resource + " error: " + cause.getMessage(), cause);
        this.resource = resource;
    }

    public ResourceException(Resource resource, String message, Throwable cause) {
        super("Resource " + resource + " error: " + message, cause);
        this.resource = resource;
    }

    public ResourceException(Resource resource, String message) {
        super("Resource " + resource + " error: " + message);
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }
}
