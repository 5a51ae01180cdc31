/*
 * Stand-in for the credit-card payment server (CreditCardPayment.SERVER_URL,
 * https://payment.example/LMProMM/Msg), a billing service that cannot be had here.
 * Serves https on 127.0.0.1:443 (stubs/hosts maps payment.example there) with a self-signed key
 * for CN=payment.example that it makes itself with the JDK's keytool, in the directory named by
 * the system property standin.dir (default target/standin): keystore.p12, and truststore.jks with
 * the certificate, which the program's JVM is given (-Djavax.net.ssl.trustStore=<dir>/truststore.jks
 * -Djavax.net.ssl.trustStorePassword=changeit).
 * It reads the posted form and answers the line "errorCode;amount;rate;tax": every payment is
 * declined (3, authorisation failed) unless a test's own call sets approve.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class PaymentStandIn {

    private static final char[] PASSWORD = "changeit".toCharArray();

    /** VAT rate the answer carries, in thousandths of a percent (20.000 %) */
    private static final int RATE = 20000;

    /** set only by a test: approve the payments instead of declining them */
    public static volatile boolean approve = false;

    private static HttpsServer server;

    private PaymentStandIn() {
    }

    /** starts the https stand-in once in this JVM, making its key store first when missing */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        File keys = new File(dir, "keystore.p12");
        File trust = new File(dir, "truststore.jks");
        if (!keys.isFile() || !trust.isFile()) {
            makeStores(dir, keys, trust);
        }
        SSLContext ssl;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keys);
            try {
                ks.load(in, PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (Exception e) {
            throw new IOException("payment stand-in key store: " + e, e);
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/LMProMM/Msg", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                answer(ex);
            }
        });
        s.start();
        server = s;
    }

    private static void makeStores(File dir, File keys, File trust) throws IOException {
        dir.mkdirs();
        keys.delete();
        trust.delete();
        File cert = new File(dir, "payment.cer");
        File tmp = new File(dir, "truststore.tmp");
        tmp.delete();
        keytool("-genkeypair", "-alias", "payment", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=payment.example", "-ext", "SAN=dns:payment.example",
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "changeit",
                "-keypass", "changeit");
        keytool("-exportcert", "-alias", "payment", "-keystore", keys.getPath(),
                "-storepass", "changeit", "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "payment", "-file", cert.getPath(),
                "-storetype", "PKCS12", "-keystore", tmp.getPath(), "-storepass", "changeit");
        // the trust store appears whole: start.sh waits for it
        if (!tmp.renameTo(trust)) {
            throw new IOException("cannot write " + trust);
        }
    }

    private static void keytool(String... args) throws IOException {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), "UTF-8");
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool " + args[0] + " failed: " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException("keytool interrupted", e);
        }
    }

    private static void answer(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(readAll(ex.getRequestBody()), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        System.out.println("payment stand-in: card " + form.get("card_number") + " price "
                + form.get("price") + " " + form.get("currency"));
        String line;
        int price;
        try {
            price = Integer.parseInt(form.get("price"));
        } catch (NumberFormatException e) {
            price = -1;
        }
        if (price <= 0) {
            line = "14;0;0;0";
        } else if (!approve) {
            line = "3;0;0;0";
        } else {
            // the price includes the VAT: tax = price * rate / (100% + rate)
            line = "0;" + price + ";" + RATE + ";" + (int) ((long) price * RATE / (100000 + RATE));
        }
        byte[] out = (line + "\n").getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
