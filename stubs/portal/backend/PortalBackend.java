package portal.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the portal's backend (Mobile.svc), which can't be had here: an HTTPS server on
 * 127.0.0.1:443 for api.portal.example and appwebservice.example. AutorizarAppAndroid answers OK
 * only for the NIFs it was started with as enabled; RegistrarTokenAndroid keeps each DatosToken it
 * receives. Its certificate comes from the system properties portal.backend.keystore and
 * portal.backend.password (the build makes it with keytool).
 */
public class PortalBackend implements HttpHandler {

    private final Set<String> enabledNifs;
    private final List<JSONObject> registeredTokens = new CopyOnWriteArrayList<JSONObject>();
    private HttpsServer server;

    private PortalBackend(String... enabledNifs) {
        this.enabledNifs = new HashSet<String>(Arrays.asList(enabledNifs));
    }

    public static PortalBackend start(String... enabledNifs) throws Exception {
        char[] password = System.getProperty("portal.backend.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("portal.backend.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        PortalBackend backend = new PortalBackend(enabledNifs);
        backend.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        backend.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        backend.server.createContext("/Mobile.svc/", backend);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** Each DatosToken received, in order. */
    public List<JSONObject> registeredTokens() {
        return registeredTokens;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.equals("/Mobile.svc/AutorizarAppAndroid")) {
                String nif = request.getJSONObject("DatosAutorizacion").getString("NIF");
                answer = new JSONObject().put("AutorizarAppAndroidResult",
                        enabledNifs.contains(nif) ? "OK" : "NIF no habilitado: " + nif).toString();
            } else if (path.equals("/Mobile.svc/RegistrarTokenAndroid")) {
                registeredTokens.add(request.getJSONObject("DatosToken"));
                answer = new JSONObject().put("RegistrarTokenAndroidResult", "Registrado").toString();
            } else {
                status = 404;
                answer = "{\"Error\":\"No existe\"}";
            }
        } catch (Exception ex) {
            status = 400;
            answer = "{\"Error\":\"Peticion no valida\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
