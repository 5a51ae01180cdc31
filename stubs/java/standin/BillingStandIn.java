package standin;

import com.sun.net.httpserver.HttpServer;

final class BillingStandIn {

    static void register(HttpServer http) {
    }
}
