// Stand-in for the donation API behind the plugin's fixed URL (not the real service): answers from a donors file and counts views.
package stubs.donations;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers every request with {"views": n, "donors": [...]}: the donors are the JSON array in the
 * donors file, read anew each time (entries with "userid", "donorName", "donorLine", "donorSkin"
 * and "amount", all strings), and n counts the requests so far. The plugin's URL stays as it is:
 * its JVM reaches this server as its HTTP proxy, -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 */
public class DonationServer {

    private final HttpServer server;
    private final AtomicLong views = new AtomicLong();

    public DonationServer(int port, File donorsFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            long view = views.incrementAndGet();
            String donors = new String(Files.readAllBytes(donorsFile.toPath()), UTF_8).trim();
            byte[] body = ("{\"views\":" + view + ",\"donors\":" + donors + "}").getBytes(UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> view " + view);

            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // java -cp stubs/target/stubs.jar stubs.donations.DonationServer <port> <donors.json>
    public static void main(String[] args) throws IOException {
        DonationServer server = new DonationServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Donation API stand-in on localhost:" + server.getPort() + ", donors from " + args[1]);
    }
}
