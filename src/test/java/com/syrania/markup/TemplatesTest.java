/*
 * Drives ResourceTemplateResolver and MvelTemplateCompiler together against files written into a
 * temporary folder. It covers locale fallback, loops, nested relative imports, import callbacks,
 * and the exceptions raised for bad syntax, a missing file and an unknown prefix. setUp points the
 * resolver at the folder and seeds the shared context with name=Ann, which merge passes to every
 * template.
 */
package com.syrania.markup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.syrania.markup.mvel.Execution;
import com.syrania.markup.mvel.MvelTemplateCompiler;
import com.syrania.markup.mvel.TemplateMergingCallback;

public class TemplatesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TemplateResolver resolver;
    private Map<String, Object> context = new HashMap<String, Object>();

    @Before
    public void setUp() {
        // The trailing slash matters because the resolver concatenates prefix and file name
        // directly.
        resolver = new ResourceTemplateResolver("file:" + folder.getRoot().getPath() + "/");
        context.put("name", "Ann");
    }

    private void write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Creates folders for names such as "part/b.html".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    private String merge(TemplateCompiler compiler, String location) {
        // No _en files are written, so with ENGLISH resolution always falls back to the plain
        // file.
        return compiler.compile(resolver.resolve(location, Locale.ENGLISH)).merge(context);
    }

    @Test
    public void resolvesMostSpecificExistingVariantThenPlain() throws Exception {
        write("page.html", "plain");
        write("page_fr.html", "fr");
        // For fr_CA the candidates are page_fr_CA.html, page_fr.html, then page.html; the first is
        // absent, so "fr". For GERMAN only page.html exists among page_de.html and page.html.
        assertEquals("fr", resolver.resolve("page.html", Locale.CANADA_FRENCH).readAsString());
        assertEquals("plain", resolver.resolve("page.html", Locale.GERMAN).readAsString());
    }

    @Test
    public void mergesMapWithLoop() throws Exception {
        write("list.html", "@{name}: @foreach{i : items}[@{i}]@end{}");
        context.put("items", Arrays.asList(1, 2));
        assertEquals("Ann: [1][2]", merge(new MvelTemplateCompiler(), "list.html"));
    }

    @Test
    public void importsNestRelativeToTheirOwnFolder() throws Exception {
        // The import argument is an expression, so the concatenation yields "part/b.html".
        write("hello.html", "Hello @import{'part/' + 'b.html'}!");
        // This import is relative to part/, so it loads part/c.html rather than a root c.html.
        write("part/b.html", "@{name} @import{'c.html'}");
        write("part/c.html", "C");
        assertEquals("Hello Ann C!", merge(new MvelTemplateCompiler(), "hello.html"));
    }

    @Test
    public void callbackWrapsOrSkipsImports() throws Exception {
        write("hello.html", "Hello @import{'b.html'}!");
        write("b.html", "@{name}");
        TemplateMergingCallback wrap = new TemplateMergingCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T onImport(File current, Object context, Execution<T> ex) {
                // The import node's Execution is Execution<String>, so the string cast matches T
                // at run time.
                return (T) ("<" + current.getName() + ":" + ex.proceed() + ">");
            }
        };
        TemplateMergingCallback skip = new TemplateMergingCallback() {
            @Override
            public <T> T onImport(File current, Object context, Execution<T> ex) {
                return null;
            }
        };
        assertEquals("Hello <b.html:Ann>!", merge(new MvelTemplateCompiler(wrap), "hello.html"));
        // A null from the callback drops the import but keeps the text around it.
        assertEquals("Hello !", merge(new MvelTemplateCompiler(skip), "hello.html"));
    }

    @Test
    public void failuresRaiseTheirExceptions() throws Exception {
        // @if without a closing @end fails at compile time, before any merge.
        write("bad.html", "@if{name}unclosed");
        try {
            merge(new MvelTemplateCompiler(), "bad.html");
            fail();
        } catch (TemplateCompilerException e) {
            assertTrue(e.getMessage().contains("bad.html"));
        }
        try {
            resolver.resolve("missing.html", Locale.FRENCH);
            fail();
        } catch (TemplateResolverException e) {
            assertTrue(e.getMessage().contains("missing.html"));
        }
        try {
            // "nope:" is not a recognised prefix, so Resource.from throws
            // IllegalArgumentException, which the resolver wraps as the cause.
            new ResourceTemplateResolver("nope:").resolve("missing.html", Locale.FRENCH);
            fail();
        } catch (TemplateResolverException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
