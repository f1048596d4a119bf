/*
 * Compiles a Resource's text into an MVEL CompiledTemplate, with "import" registered as a custom
 * node, and returns a Template. Each merge of that Template builds its own MergeRuntime and an
 * empty variable map. During a merge, each import node casts the runtime back to MergeRuntime to
 * reach the compiler and the source. It resolves the evaluated path against the source's folder
 * and hands the callback an Execution that compiles and merges the imported file with the same
 * context. Nested imports therefore recurse through compile and merge, and the imported files are
 * compiled again on every merge.
 */
package com.syrania.markup.mvel;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.mvel2.CompileException;
import org.mvel2.MVEL;
import org.mvel2.integration.VariableResolverFactory;
import org.mvel2.integration.impl.MapVariableResolverFactory;
import org.mvel2.templates.CompiledTemplate;
import org.mvel2.templates.TemplateRuntime;
import org.mvel2.templates.res.Node;
import org.mvel2.templates.util.TemplateOutputStream;

import com.syrania.markup.Template;
import com.syrania.markup.TemplateCompiler;
import com.syrania.markup.TemplateCompilerException;
import com.syrania.markup.util.Resource;
import com.syrania.markup.util.ResourceException;

/**
 * Compiles MVEL 2 templates. Besides MVEL's own directives, a template may write
 * {@code @import{'header.html'}}, an expression for a path relative to its own folder; each import
 * passes through the TemplateMergingCallback, and what it returns is written in its place.
 */
public class MvelTemplateCompiler implements TemplateCompiler {

    private static final Map<String, Class<? extends Node>> CUSTOM_NODES =
            Collections.<String, Class<? extends Node>>singletonMap("import", ImportNode.class);

    private final TemplateMergingCallback callback;

    public MvelTemplateCompiler() {
        this(TemplateMergingCallback.ADAPTER);
    }

    public MvelTemplateCompiler(TemplateMergingCallback callback) {
        this.callback = callback;
    }

    @Override
    public Template compile(final Resource source) throws TemplateCompilerException {
        final CompiledTemplate compiled;
        try {
            // A read failure arrives as ResourceException and bad syntax as CompileException; both
            // messages carry the source, which callers such as the tests rely on to name the
            // failing file.
            compiled = org.mvel2.templates.TemplateCompiler.compileTemplate(source.readAsString(), CUSTOM_NODES);
        } catch (CompileException e) {
            throw new TemplateCompilerException("Unable to compile template " + source + ": " + e.getMessage(), e);
        } catch (ResourceException e) {
            throw new TemplateCompilerException("Unable to read template " + source + ": " + e.getMessage(), e);
        }
        return new Template() {
            @Override
            public String merge(Object context) {
                // Each call gets its own runtime and variable map, so nothing a template declares
                // during one merge is seen by the next.
                MergeRuntime runtime = new MergeRuntime(compiled, MvelTemplateCompiler.this, source);
                VariableResolverFactory factory = new MapVariableResolverFactory(new HashMap<String, Object>());
                // String.valueOf turns the output object that execute returns into the merged
                // text.
                return String.valueOf(runtime.execute(new StringBuilder(), context, factory));
            }
        };
    }

    /**
     * Carries the compiler and the template's source to the import nodes of one merge.
     */
    private static final class MergeRuntime extends TemplateRuntime {
        private final MvelTemplateCompiler compiler;
        private final Resource source;

        private MergeRuntime(CompiledTemplate compiled, MvelTemplateCompiler compiler, Resource source) {
            // Only the template text and root node are passed on; import paths come from the
            // source field, not from the runtime.
            super(compiled.getTemplate(), null, compiled.getRoot(), null);
            this.compiler = compiler;
            this.source = source;
        }
    }

    /**
     * The {@code @import{...}} node; MVEL creates it by its no-argument constructor.
     */
    public static class ImportNode extends Node {
        @Override
        public Object eval(TemplateRuntime runtime, TemplateOutputStream appender, final Object ctx,
                           VariableResolverFactory factory) {
            // The cast holds because merge runs every template, imported ones included, through a
            // MergeRuntime.
            final MergeRuntime current = (MergeRuntime) runtime;
            // The characters between the braces are evaluated as an MVEL expression against the
            // same context and variables, so 'part/' + 'b.html' yields "part/b.html".
            Object location = MVEL.eval(new String(contents), ctx, factory);
            // The path is resolved against the folder of the template doing the import: from
            // part/b.html, 'c.html' becomes part/c.html.
            final File file = new File(current.source.toFile().getParentFile(), String.valueOf(location));
            // The imported file is compiled and merged only if the callback calls proceed; the
            // callback may return that text, wrap it, or return something else.
            String text = current.compiler.callback.onImport(file, ctx, new Execution<String>() {
                @Override
                public String proceed() {
                    return current.compiler.compile(Resource.from(file)).merge(ctx);
                }
            });
            // A null result writes nothing, so the import simply disappears, as in "Hello !".
            if (text != null) {
                appender.append(text);
            }
            // Nodes form a chain; evaluating next is what emits the text after the import.
            return next != null ? next.eval(runtime, appender, ctx, factory) : null;
        }

        @Override
        public boolean demarcate(Node terminatingNode, char[] template) {
            return false;
        }
    }
}
