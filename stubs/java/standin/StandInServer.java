/*
 * Stand-in server program for the services this program calls and that cannot be had here:
 * the billing server (BillingStandIn, http on 127.0.0.1:80, host gc.tanla.net), the payment
 * server (PaymentStandIn, https on 127.0.0.1:443, host payment.example) and the advert server
 * (AdvertStandIn, http on 127.0.0.1:80, host localhost). stubs/hosts maps those host names
 * to this machine. Every purchase is refused unless a test's own call says otherwise.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public final class StandInServer {

    private static HttpServer http;

    private StandInServer() {
    }

    /** starts the stand-ins once in this JVM */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
        try {
            PaymentStandIn.start();
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        BillingStandIn.register(server);
        AdvertStandIn.register(server);
        server.start();
        http = server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in servers running: http 127.0.0.1:80, https 127.0.0.1:443");
    }
}
