// Stand-in route for Facebook's Graph API: the Facebook SDK calls https://graph.facebook.com through
// java.net.URL; this routes those requests to the stand-in server's /graph path on this machine (plain
// HTTP), leaving every other https request to the JDK's own handler.
package standin.festival;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class FacebookGraph {
    public static final String HOST = "graph.facebook.com";

    private FacebookGraph() {}

    /** Routes Graph requests to the server on this port; once per JVM (later calls do nothing). */
    public static void install(final int port) throws IOException {
        final URL https = new URL("https://" + HOST + "/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (HOST.equals(url.getHost())) {
                        return new Connection(url, (HttpURLConnection) new URL("http", "127.0.0.1", port,
                                FestivalServer.GRAPH + url.getFile()).openConnection());
                    }
                    // a URL made with a context of the same protocol takes the context's (the JDK's) handler
                    return new URL(https, url.toExternalForm()).openConnection();
                }
            });
        } catch (Error alreadyInstalled) {
            // the JVM allows one factory: installed by an earlier test
        }
    }

    /**
     * The connection to the server, as the SDK uses it. The SDK asks every request for chunked
     * streaming, which Android applies only to requests with a body and the JDK to all (a GET then
     * fails): here it applies when the body is written.
     */
    private static final class Connection extends HttpURLConnection {
        /**
         * Only the methods overridden below reach the real connection; others, such as
         * setInstanceFollowRedirects, setUseCaches or getHeaderFields, act on this wrapper alone,
         * so getHeaderFields gives an empty map here where a JDK HTTP connection gives the
         * response headers.
         */
        private final HttpURLConnection real;
        private int chunkLength = -1;

        Connection(URL url, HttpURLConnection real) {
            super(url);
            this.real = real;
        }

        @Override public void setChunkedStreamingMode(int length) { chunkLength = length; }
        @Override public void setRequestMethod(String method) throws java.net.ProtocolException { real.setRequestMethod(method); }
        @Override public String getRequestMethod() { return real.getRequestMethod(); }
        @Override public void setRequestProperty(String key, String value) { real.setRequestProperty(key, value); }
        @Override public void addRequestProperty(String key, String value) { real.addRequestProperty(key, value); }
        @Override public String getRequestProperty(String key) { return real.getRequestProperty(key); }
        @Override public void setConnectTimeout(int timeout) { real.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { real.setReadTimeout(timeout); }
        @Override public void setDoOutput(boolean doOutput) { real.setDoOutput(doOutput); }
        @Override public OutputStream getOutputStream() throws IOException {
            if (chunkLength >= 0) real.setChunkedStreamingMode(chunkLength);
            return real.getOutputStream();
        }
        @Override public void connect() throws IOException { real.connect(); }
        @Override public int getResponseCode() throws IOException { return real.getResponseCode(); }
        @Override public InputStream getInputStream() throws IOException { return real.getInputStream(); }
        @Override public InputStream getErrorStream() { return real.getErrorStream(); }
        @Override public String getHeaderField(String name) { return real.getHeaderField(name); }
        @Override public String getContentType() { return real.getContentType(); }
        @Override public String getContentEncoding() { return real.getContentEncoding(); }
        @Override public void disconnect() { real.disconnect(); }
        @Override public boolean usingProxy() { return real.usingProxy(); }
    }
}
