/*
 * Stand-in for the advert server (adWrapServlet on http://localhost/): answers every request
 * with a text and a plain image sized for the screen asked (wd - 40 by ht / 2), in the
 * format unnamed.AdParser reads (1 + UTF text, 2 + int length + PNG). A test may set
 * failing to make it answer 503.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class AdvertStandIn {

    public static volatile boolean failing;

    private AdvertStandIn() {
    }

    public static void register(HttpServer http) {
        http.createContext("/adWrapServlet", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                if (failing) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                String query = exchange.getRequestURI().getRawQuery();
                int width = Math.max(1, number(query, "wd", 240) - 40);
                int height = Math.max(1, number(query, "ht", 320) / 2);
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                Graphics g = image.getGraphics();
                g.setColor(new Color(0xF0B020));
                g.fillRect(0, 0, width, height);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(body);
                out.writeByte(1);
                out.writeUTF("Advert for " + value(query, "gid"));
                out.writeByte(2);
                out.writeInt(png.size());
                png.writeTo(out);
                out.flush();
                exchange.sendResponseHeaders(200, body.size());
                OutputStream os = exchange.getResponseBody();
                body.writeTo(os);
                os.close();
            }
        });
    }

    private static String value(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    private static int number(String query, String name, int otherwise) {
        try {
            return Integer.parseInt(value(query, name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
