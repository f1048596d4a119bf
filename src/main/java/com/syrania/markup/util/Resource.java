/*
 * Represents a source of bytes that may be a local file, a URL, a class loader path or an
 * in-memory array, with the factory methods choosing the kind. URL-backed kinds first produce a
 * URL, then use a File when that URL converts to one and a URLConnection otherwise. In-memory
 * kinds only support reading. The static copy helpers close both ends when done, even on failure,
 * and I/O errors surface as unchecked ResourceException carrying the resource.
 */
package com.syrania.markup.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

public abstract class Resource {

    /**
     * Private, so only the classes nested here can extend Resource.
     */
    private Resource() {
    }

    public abstract URL toURL();

    public abstract File toFile();

    public abstract InputStream read();

    public abstract OutputStream write();

    public abstract String readAsString();

    public abstract byte[] readAsBytes();

    public abstract boolean isFile();

    public abstract boolean isURL();

    public abstract boolean exist();

    public abstract String toString();

    public abstract boolean equals(Object o);

    public abstract int hashCode();

    /**
     * Missing parent directories are created first and the mkdirs result is ignored, so a failure
     * only shows when dest is opened. File-backed resources copy through a FileChannel; all others
     * stream read() into dest in chunks.
     */
    public void transferTo(File dest) {
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (isFile()) {
            try {
                transfer(toFile(), new FileOutputStream(dest).getChannel());
            } catch (FileNotFoundException e) {
                throw new ResourceException(this, e.getMessage(), e);
            } catch (IOException e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        } else {
            InputStream in = read();
            try {
                transfer(in, new FileOutputStream(dest));
            } catch (FileNotFoundException e) {
                // Opening dest failed before transfer ran, so the stream from read() would stay
                // open unless closed here.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                throw new ResourceException(this, e.getMessage(), e);
            } catch (IOException e) {
                // Here transfer has already closed both streams in its finally block.
                throw new ResourceException(this, e.getMessage(), e);
            }
        }
    }

    public static Resource from(File file) {
        return new FileResource(file);
    }

    public static Resource from(URL url) {
        return new UrlResource(url);
    }

    /**
     * The prefix picks the kind: classpath: uses the current thread's context class loader, file:
     * takes the rest as a plain path, and anything else must parse as a URL. Example:
     * classpath:/tpl/x.html drops ten characters, passes /tpl/x.html on, and ends as path
     * tpl/x.html.
     */
    public static Resource from(String pattern) {
        if (pattern == null)
            throw new IllegalArgumentException("Missing parameter");
        // Ten is the length of classpath:, and the rest is passed on with any leading slash still
        // present.
        if (pattern.startsWith("classpath:"))
            return from(Thread.currentThread().getContextClassLoader(), pattern.substring(10));
        // The text after the five-character prefix becomes a File path directly, without URL
        // parsing or decoding.
        if (pattern.startsWith("file:"))
            return new FileResource(new File(pattern.substring(5)));
        try {
            return new UrlResource(new URL(pattern));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid resource " + pattern + " : " + e.getMessage(), e);
        }
    }

    public static Resource from(ClassLoader classloader, String pattern) {
        if (pattern == null)
            throw new IllegalArgumentException("Missing parameter");
        // ClassLoader.getResource takes names without a leading slash, so one slash is stripped:
        // /a/b.txt becomes a/b.txt.
        if (pattern.startsWith("/"))
            pattern = pattern.substring(1);
        return new ClassPathResource(classloader, pattern);
    }

    public static Resource fromData(String data) {
        // Encodes with the platform default charset; a null string throws NullPointerException.
        return new ByteResource(data.getBytes());
    }

    public static Resource fromData(byte[] data) {
        // The array is kept as given, so later changes by the caller show up in reads, equals and
        // hashCode.
        return new ByteResource(data);
    }

    /**
     * Equality and hash compare array contents, so two instances holding equal bytes are equal.
     */
    private static class ByteResource extends ReadOnlyBufferBasedResource {
        private final byte[] data;

        private ByteResource(byte[] data) {
            this.data = data;
        }

        @Override
        public InputStream read() {
            try {
                // Each call returns a new stream starting at offset zero, so the data can be read
                // any number of times.
                return new ByteArrayInputStream(data);
            } catch (Exception e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ByteResource that = (ByteResource) o;
            return Arrays.equals(data, that.data);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(data);
        }
    }

    /**
     * The path is looked up on each toURL or exist call, so a missing entry only fails when it is
     * used.
     */
    private static final class ClassPathResource extends UrlBasedResource {
        private final String path;
        private final ClassLoader classloader;

        private ClassPathResource(ClassLoader classloader, String path) {
            this.path = path;
            this.classloader = classloader;
        }

        @Override
        public URL toURL() {
            URL url = classloader.getResource(path);
            if (url == null) {
                // Throwing here instead of returning null makes read, write, toFile and
                // readAsBytes fail with the path in the message.
                throw new ResourceException(this, path + " cannot be found on classpath");
            }
            return url;
        }

        @Override
        public String toString() {
            return "classpath:" + path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ClassPathResource that = (ClassPathResource) o;
            // Only the path is compared, so the same path under two different class loaders counts
            // as equal.
            return path.equals(that.path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }

        @Override
        public boolean exist() {
            return classloader.getResource(path) != null;
        }
    }

    private static final class UrlResource extends UrlBasedResource {
        private final URL url;

        private UrlResource(URL url) {
            this.url = url;
        }

        @Override
        public URL toURL() {
            return url;
        }

        @Override
        public String toString() {
            return url.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            UrlResource that = (UrlResource) o;
            return url.equals(that.url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public boolean exist() {
            // Existence is tested by opening a real connection; any exception counts as absent,
            // and an opened stream is closed at once.
            InputStream is = null;
            try {
                is = toIS(url);
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
            }
        }
    }

    private static final class FileResource extends UrlBasedResource {
        private final File file;

        private FileResource(File file) {
            this.file = file;
        }

        @Override
        public URL toURL() {
            try {
                // toURI gives an absolute file URL, which urlToFile turns back into a File, so
                // file resources always take the direct file path.
                return file.toURI().toURL();
            } catch (Exception e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        }

        @Override
        public String toString() {
            return file.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            FileResource that = (FileResource) o;
            return file.equals(that.file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }

        @Override
        public boolean exist() {
            // Checks the file system directly, without opening the file.
            return file.exists();
        }
    }

    /**
     * Each operation calls toURL and then urlToFile; a non-null File means direct file access,
     * while null, as for entries inside a jar, means going through a URLConnection.
     */
    static abstract class UrlBasedResource extends Resource {
        @Override
        public final InputStream read() {
            URL url = toURL();
            File file = urlToFile(url);
            try {
                if (file != null) {
                    // Closing the returned stream closes the underlying channel.
                    return Channels.newInputStream(new RandomAccessFile(file, "r").getChannel());
                } else {
                    return toIS(url);
                }
            } catch (IOException e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        }

        @Override
        public final OutputStream write() {
            URL url = toURL();
            File file = urlToFile(url);
            try {
                if (file != null) {
                    return Channels.newOutputStream(new FileOutputStream(file).getChannel());
                } else {
                    // setDoOutput must come before connect, since URLConnection rejects it once
                    // connected; whether writing works depends on the protocol handler.
                    URLConnection connection = url.openConnection();
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    connection.connect();
                    return connection.getOutputStream();
                }
            } catch (IOException e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        }

        @Override
        public final File toFile() {
            URL url = toURL();
            File file = urlToFile(url);
            if (file == null) {
                // Unlike isFile, this reports a non-file URL as a ResourceException rather than a
                // plain answer.
                throw new ResourceException(this, "Unable to convert " + url + " to a file");
            }
            return file;
        }

        @Override
        public boolean isURL() {
            return true;
        }

        @Override
        public final String readAsString() {
            // Decodes with the platform default charset.
            return new String(readAsBytes());
        }

        @Override
        public final byte[] readAsBytes() {
            URL url = toURL();
            File file = urlToFile(url);
            try {
                return file != null ? readBytes(file) : readBytes(url);
            } catch (IOException e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        }

        @Override
        public final boolean isFile() {
            // Any failure in toURL, such as a classpath entry that cannot be found, yields false
            // instead of an exception.
            try {
                return urlToFile(toURL()) != null;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Only read, readAsBytes, readAsString, exist and toString work here; toURL, toFile and write
     * throw UnsupportedOperationException, and isFile and isURL are false.
     */
    static abstract class ReadOnlyBufferBasedResource extends Resource {
        @Override
        public final File toFile() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final String readAsString() {
            return new String(readAsBytes());
        }

        @Override
        public byte[] readAsBytes() {
            try {
                // readBytes closes the stream from read() once it is drained.
                return readBytes(read());
            } catch (IOException e) {
                throw new ResourceException(this, e.getMessage(), e);
            }
        }

        @Override
        public final boolean isFile() {
            return false;
        }

        @Override
        public final boolean isURL() {
            return false;
        }

        @Override
        public String toString() {
            return "<data>";
        }

        @Override
        public final URL toURL() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final OutputStream write() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean exist() {
            return true;
        }
    }

    /**
     * toIS opens the connection, and readBytes drains and closes its stream.
     */
    static byte[] readBytes(URL url) throws IOException {
        return readBytes(toIS(url));
    }

    /**
     * Loads the whole file into memory; transfer closes the wrapping channel, which does not
     * affect toByteArray afterwards.
     */
    static byte[] readBytes(File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        transfer(file, Channels.newChannel(baos));
        return baos.toByteArray();
    }

    /**
     * Copies src.length() bytes starting at offset 0, repeating the channel transfer until all are
     * written or one moves nothing. Both the file channel and out are then closed, even on failure,
     * so callers must not reuse out.
     */
    static void transfer(File src, WritableByteChannel out) throws IOException {
        FileChannel channel = null;
        try {
            channel = new RandomAccessFile(src, "r").getChannel();
            // The length is read once, so bytes appended during the copy are left out.
            long size = src.length();
            long position = 0;
            // Seeded with one only so the first pass runs; a file of size zero skips the loop
            // entirely.
            long count = 1;
            while (position < size && count > 0) {
                count = channel.transferTo(position, size - position, out);
                position += count;
            }
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Caches are disabled so each call fetches current content; the caller owns the returned
     * stream and must close it.
     */
    static InputStream toIS(URL url) throws IOException {
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        connection.connect();
        return connection.getInputStream();
    }

    static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        transfer(in, baos);
        return baos.toByteArray();
    }

    static void transfer(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8196];
            int c;
            // Each pass writes only the c bytes actually read, which may be fewer than the buffer
            // holds.
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
        } finally {
            // Both streams are closed even when copying fails, so callers hand over ownership of
            // in and out.
            try {
                in.close();
            } catch (IOException ignored) {
            }
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null instead of throwing for any URL that is not an absolute file URI or is not
     * valid URI syntax, such as jar entries or paths with unescaped spaces; callers read null as
     * use a connection.
     */
    static File urlToFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (Exception e) {
            return null;
        }
    }
}
