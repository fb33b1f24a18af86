package com.talredor.santaluciaballesol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Helper to perform JSON POST requests.
 */
public class ApiClient {

    private static final String[] EMPTY_ARRAY = new String[0];

    private static ClientProvider provider = ClientProvider.DEFAULT;

    /**
     * Posts the given payload to the specified endpoint and returns the
     * response body as a string, or an error message if the request fails.
     */
    public static String postJson(String requestUrl, JSONObject payload, int timeoutMs) {
        String rawResponse = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            if (timeoutMs > 0) {
                connection.setConnectTimeout(timeoutMs);
            }
            connection.connect();

            DataOutputStream requestStream = new DataOutputStream(connection.getOutputStream());
            requestStream.write(payload.toString().getBytes(StandardCharsets.UTF_8));
            requestStream.flush();
            requestStream.close();

            DataInputStream responseStream = new DataInputStream(connection.getInputStream());
            byte[] buffer = new byte[8192];
            int count;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((count = responseStream.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            rawResponse = new String(body.toByteArray(), StandardCharsets.UTF_8).replace("\u0000", "").trim();
            responseStream.close();
        } catch (Exception e) {
            rawResponse = "Se ha producido una excepción al intentar conectarse con la api de Examplia: " + e.getMessage();
        }
        return rawResponse;
    }

    public interface ClientProvider {
        ClientProvider DEFAULT = new DefaultClientProvider();
    }
}
