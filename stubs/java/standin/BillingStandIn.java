/*
 * Stand-in for the billing server of the offers menu (com.lm.billing.BillingMenu), which cannot be
 * had here: host gc.tanla.net (BillingMenu.configKey), http on 127.0.0.1:80 (stubs/hosts).
 * Plain-text answers to GET requests (query app, ch, msisdn, and for /lm/buy action, id, target, terms):
 *   /lm/status  "TTL:<seconds>\nMSISDN:<number>\nOPTIONS:<Base64 options>"  (unlicensed: TTL:0)
 *   /lm/offers  the ODP tiles, records "OFR:id:text:action:target:prompt:Base64 PNG" joined by
 *               the two characters \n
 *   /lm/buy     "NO:<message>": every purchase is refused
 *   /lm/bill    the web bill page (BUWP): refused
 * The options and tiles are read from stubs/billing-options.txt in the working directory.
 * Only a test sets paid: then the status grants a day and purchases answer "OK:<ttl seconds>".
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class BillingStandIn implements HttpHandler {

    /** set only by a test: the status grants a time licence and every purchase is paid */
    public static volatile boolean paid = false;

    public static void register(HttpServer http) {
        http.createContext("/lm/", new BillingStandIn());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String body;
        int status = 200;
        if (path.equals("/lm/status")) {
            body = "TTL:" + (paid ? 86400 : 0) + "\nMSISDN:27820000000\nOPTIONS:"
                + Base64.getEncoder().encodeToString(records("MNU", "OPT", "EOT").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/lm/offers")) {
            body = records("OFR");
        } else if (path.equals("/lm/buy")) {
            body = paid ? "OK:" + (query.contains("action=BOD") ? 259200 : 0) : "NO:Purchase refused. Please try later";
        } else if (path.equals("/lm/bill")) {
            body = "Payment refused.";
        } else {
            body = "not found";
            status = 404;
        }
        System.out.println("billing stand-in: " + path + "?" + query + " -> " + status + " "
            + body.substring(0, Math.min(body.length(), 40)));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** the data file's records of the given kinds, joined by the two characters \n */
    private static String records(String... kinds) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get("stubs/billing-options.txt"), StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            for (String kind : kinds) {
                if (line.startsWith(kind)) {
                    sb.append(sb.length() > 0 ? "\\n" : "").append(line.trim());
                }
            }
        }
        return sb.toString();
    }
}
