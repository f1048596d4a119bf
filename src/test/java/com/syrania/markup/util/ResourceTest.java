/*
 * Checks Resource's factories and operations. Pattern strings with classpath: and file: prefixes,
 * Files, URL strings, URLs and in-memory data are each opened and read, and existence, writing,
 * copying and equality are tested. The classpath case expects /hello.txt on the test classpath to
 * read as "hello". Writing and copying run against files in a temporary folder, and one case uses
 * a local socket that only listens.
 */
package com.syrania.markup.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(File file, String text) throws IOException {
        // The texts are ASCII, so encoding with the default charset gives the same bytes that
        // readAsString decodes.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    @Test
    public void opensPatternsAndFilesAndReadsThem() throws Exception {
        File file = write(folder.newFile("a.txt"), "hello");
        assertEquals("hello", Resource.from("classpath:/hello.txt").readAsString());
        assertEquals("hello", Resource.from("file:" + file.getPath()).readAsString());
        assertEquals("hello", new String(Resource.from(file.toURI().toURL().toString()).readAsBytes()));
        InputStream in = Resource.from(file).read();
        assertEquals('h', in.read());
        in.close();
        try {
            // A string with no recognised prefix is rejected when from is called, not later on
            // read.
            Resource.from("nope");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // from does not require the target to exist; exist reports false, and reading fails with a
        // ResourceException naming the pattern.
        Resource missing = Resource.from("classpath:/missing.txt");
        assertFalse(missing.exist());
        try {
            missing.readAsString();
            fail();
        } catch (ResourceException e) {
            assertTrue(e.getMessage().startsWith("Resource classpath:"));
        }
    }

    @Test
    public void dataReadsTwiceAndRefusesFileUrlAndWrite() {
        // Reading twice shows the data is not used up by the first read.
        Resource data = Resource.fromData("abc");
        assertEquals("abc", data.readAsString());
        assertEquals("abc", data.readAsString());
        assertTrue(data.exist());
        try {
            // A data resource has no file, URL or write target, so all three throw.
            data.toFile();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            data.toURL();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            data.write();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void writeReplacesFileContent() throws Exception {
        File file = write(folder.newFile("w.txt"), "hello world");
        // Writing truncates: "hello world" becomes "abc", not "abclo world".
        OutputStream out = Resource.from(file).write();
        out.write("abc".getBytes());
        out.close();
        assertEquals("abc", Resource.from(file).readAsString());
    }

    @Test
    public void writeOpensOutputOnHttpUrl() throws Exception {
        // Port 0 picks a free port; the socket never accepts or answers, so the test only checks
        // that opening, writing and closing the stream do not throw.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
        try {
            OutputStream out = Resource.from(new URL("http://localhost:" + server.getLocalPort() + "/w.txt")).write();
            out.write("abc".getBytes());
            out.close();
        } finally {
            server.close();
        }
    }

    @Test
    public void transferToCreatesParentsAndReplacesLongerFile() throws Exception {
        File src = write(folder.newFile("src.txt"), "abc");
        for (Resource source : new Resource[] {Resource.from(src), Resource.fromData("abc")}) {
            // A new folder on each pass means sub/ does not yet exist, which proves transferTo
            // creates parent folders.
            File dest = new File(folder.newFolder(), "sub/dest.txt");
            source.transferTo(dest);
            assertEquals("abc", Resource.from(dest).readAsString());
            // The destination first gets ten bytes; reading back "abc" proves the copy truncates
            // rather than overwrites in place.
            source.transferTo(write(dest, "0123456789"));
            assertEquals("abc", Resource.from(dest).readAsString());
        }
    }

    @Test
    public void equalityHoldsWithinAKindOnly() throws Exception {
        File file = folder.newFile("e.txt");
        // A File and its "file:" pattern are equal and hash alike, but a URL for the same file is
        // a different kind and not equal.
        assertEquals(Resource.from(file), Resource.from("file:" + file.getPath()));
        assertEquals(Resource.from(file).hashCode(), Resource.from("file:" + file.getPath()).hashCode());
        assertFalse(Resource.from(file).equals(Resource.from(file.toURI().toURL())));
    }
}
