package standin;

import com.sun.net.httpserver.HttpServer;

final class AdvertStandIn {

    static void register(HttpServer http) {
    }
}
