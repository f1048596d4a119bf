/*
 * Hook around imports: onImport receives the current file, a context object and the work to run.
 */
package com.syrania.markup.mvel;

import java.io.File;

public interface TemplateMergingCallback {
    TemplateMergingCallback ADAPTER = new Adapter();

    <T> T onImport(File current, Object context, Execution<T> ex);

    static class Adapter implements TemplateMergingCallback {
        @Override
        public <T> T onImport(File current, Object context, Execution<T> ex) {
            // The shared ADAPTER adds nothing, just running the work and returning its result.
            return ex.proceed();
        }
    }
}
