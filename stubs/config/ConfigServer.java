// Stand-in for the remote-config server (a server that can't be had here), on this machine only.
// Run: java stubs/config/ConfigServer.java [port] [file]; it serves the file's key=value lines at
// any path and prints each request.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47080;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/config/remote-config.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            System.out.println("config request: " + exchange.getRequestURI());
            byte[] body = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("config server ready on port " + port);
    }
}
