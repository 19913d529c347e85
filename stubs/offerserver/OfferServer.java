// Stand-in for the in-house offer server, which can't be had here: it serves the files of one
// folder (the offer feed offers.json and the offers' images) over HTTP on this machine.
// Start it with: java stubs/offerserver/OfferServer.java [port] [folder]
package offerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class OfferServer {

    private final HttpServer server;

    public OfferServer(int port, final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Only the folder's own files are served, never a path beyond it.
                File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "Not found".getBytes("UTF-8");
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/offerserver");
        new OfferServer(port, folder).start();
        System.out.println("Offer server on http://localhost:" + port + "/ serving " + folder);
    }
}
