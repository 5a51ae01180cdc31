package standin;

import com.sun.net.httpserver.HttpServer;

public final class AdvertStandIn {

    public static void register(HttpServer http) {
    }
}
