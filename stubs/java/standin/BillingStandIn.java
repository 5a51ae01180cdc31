package standin;

import com.sun.net.httpserver.HttpServer;

public final class BillingStandIn {

    public static void register(HttpServer http) {
    }
}
