/*
 * Stand-in for the carrier's terms and conditions web server: a JDK HTTPS server on this machine
 * that serves a short terms page at /support/wifi-calling-legal/. The app keeps its URL; a run
 * points the host at 127.0.0.1 (the JVM's hosts file, jdk.net.hosts.file) and trusts this
 * server's certificate (javax.net.ssl.trustStore), see pom.xml. The key and certificate come
 * from a PKCS12 store. Run alone (port 443 needs root):
 * java -cp target/classes stub.vzw.TermsPageServer 443 src/test/resources/vzw/tc.p12 changeit
 */
package stub.vzw;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TermsPageServer {
    static final String PAGE = "<html><head><title>Wi-Fi Calling Terms and Conditions</title></head>\n<body>\n\n"
            + "<h1>Wi-Fi Calling Terms and Conditions</h1>\n\n"
            + "<p>Wi-Fi calling uses your Wi-Fi connection for calls and texts.</p>\n"
            + "<p>Emergency calls use the address you give as your location.</p>\n"
            + "</body></html>\n";

    private final HttpsServer mServer;

    public TermsPageServer(int port, String keyStore, String password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/support/wifi-calling-legal/", exchange -> {
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new TermsPageServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("terms page server on port " + args[0]);
    }
}
