package com.syrania.markup.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MarkupServletTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void servesLocalizedMergedPageAndMissingAs404() throws Exception {
        Files.write(new File(folder.getRoot(), "hello.html").toPath(), "Hello @{name}".getBytes());
        Files.write(new File(folder.getRoot(), "hello_fr.html").toPath(), "Bonjour @{name} @import{'end.html'}".getBytes());
        Files.write(new File(folder.getRoot(), "end.html").toPath(), "!".getBytes());
        Server server = MarkupExample.start(0, folder.getRoot().getPath());
        try {
            // The server was started on port 0, so the real port is read from its first connector.
            String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            HttpURLConnection page = (HttpURLConnection) new URL(base + "/hello.html?name=Ann").openConnection();
            // Locale fr gives the candidates hello_fr.html then hello.html, and the first exists.
            page.setRequestProperty("Accept-Language", "fr");
            // The "\\A" delimiter makes the Scanner return the whole body as one token.
            assertEquals("Bonjour Ann !", new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            assertTrue(page.getContentType().startsWith("text/html"));
            HttpURLConnection missing = (HttpURLConnection) new URL(base + "/missing.html").openConnection();
            // Resolving missing.html throws, which the servlet turns into 404; getResponseCode
            // reports it without throwing.
            assertEquals(404, missing.getResponseCode());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
