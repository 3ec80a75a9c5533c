/*
 * Stand-in for the account server www.vpnservice.example, which is not here: an HTTPS server on
 * 127.0.0.1:443 answering GET /mat_userInfo?username=NAME with the account that an accounts file
 * holds for NAME, as the JSON fields that AccountDialog reads; a name it does not hold gets "{}".
 * Its certificate, for www.vpnservice.example, is server.p12 beside it (password changeit).
 * Run from the project root: java stubs/account-server/AccountServer.java [accounts file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {

    public static void main(String[] args) throws Exception {
        Path accounts = Path.of(args.length > 0 ? args[0] : "stubs/account-server/accounts.txt");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream("stubs/account-server/server.p12"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/mat_userInfo", exchange -> answer(exchange, accounts));
        server.start();
        System.out.println("Account server ready on 127.0.0.1:443, accounts from " + accounts);
    }

    /** Lines of the accounts file: Username,Reseller,Tokens,PremiumExpiration,VIPExpiration. */
    private static void answer(HttpExchange exchange, Path accounts) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query == null ? "" : URLDecoder.decode(query.replaceFirst("^(.*&)?username=([^&]*).*$", "$2"), StandardCharsets.UTF_8);
        String json = "{}";
        for (String line : Files.readAllLines(accounts)) {
            String[] values = line.split(",", -1);
            if (values.length == 5 && values[0].equals(name)) {
                json = String.format("{\"Username\":\"%s\",\"Reseller\":\"%s\",\"Tokens\":\"%s\","
                        + "\"PremiumExpiration\":\"%s\",\"VIPExpiration\":\"%s\"}", (Object[]) values);
            }
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
