package com.talrerel.osmose.android.api.oauth;

import android.util.Base64;

import com.google.common.base.Charsets;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException;
import com.talrerel.osmose.core.controller.exceptions.ServerException;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An {@link OAuthClient} object conveniently executes all
 * HTTP requests needed in the Token Request and Refreshing workflows.
 */
public final class OAuthClient {

    /**
     * Executes a token request to a server and parses the returned response into an {@link OAuthToken}
     * based on the response's Content-Type.
     * A {@link BadCredentialsException} is thrown if the last attempt is answered with 401,
     * a {@link ServerException} if it is answered with any other error status.
     *
     * @param tokenRequest the request to be executed
     * @return an oauth2 token returned by the server
     * @throws IOException If the request failed or the server could not be reached
     * @throws JSONException If the JSON response is invalid
     */
    public static OAuthToken requestToken(final TokenRequest tokenRequest)
            throws IOException, JSONException {

        // Makes up to three attempts: the plain form, then Basic auth with username and password,
        // then Basic auth with client id and secret. Only the third is checked, so failures
        // surface as BadCredentialsException on 401 and ServerException otherwise.
        final String clientId = tokenRequest.clientId;
        final String clientSecret = tokenRequest.clientSecret;
        final String scope = tokenRequest.scope;

        // addEncoded sends values as given, so grant type, username and password must already be
        // form-encoded. A raw '&' or '=' would split the field.
        final FormBody.Builder body = new FormBody.Builder()
                .addEncoded("grant_type", tokenRequest.grantType)
                .addEncoded("username", tokenRequest.username)
                .addEncoded("password", tokenRequest.password);

        // Optional fields are left out when null, empty or whitespace only.
        if (isNotBlank(clientId)) {
            body.addEncoded("client_id", clientId);
        }
        if (isNotBlank(clientSecret)) {
            body.addEncoded("client_secret", clientSecret);
        }
        if (isNotBlank(scope)) {
            body.addEncoded("scope", scope);
        }

        // The first attempt carries credentials in the form body only.
        final Response response = TalrerelApplication.httpClient.newCall(
                new Request.Builder().url(tokenRequest.getUrl()).
                        post(body.build()).build()).execute();

        // Tracks the last response tried. That response is the one parsed, and its body is closed
        // in finally.
        Response responseWithHttpAuthHeader = response;
        try {
            // If the response does not look good, try to repeat the same request with basic auth
            if (isErrorResponse(response)) {
                // Any status of 400 or above leads here, server errors included.
                response.body().close();
                responseWithHttpAuthHeader = TalrerelApplication.httpClient.newCall(
                        new Request.Builder().url(tokenRequest.getUrl())
                                .post(body.build())
                                .addHeader("Authorization",
                                        basicAuthHeader(tokenRequest.username, tokenRequest.password)).build()
                ).execute();

                // If the auth fails again, try with the client credentials
                if (isErrorResponse(responseWithHttpAuthHeader)) {
                    responseWithHttpAuthHeader.body().close();
                    responseWithHttpAuthHeader = TalrerelApplication.httpClient.newCall(
                            new Request.Builder().url(tokenRequest.getUrl())
                                    .post(body.build())
                                    .addHeader("Authorization",
                                            basicAuthHeader(tokenRequest.clientId, tokenRequest.clientSecret)).build()
                    ).execute();

                    // If this still didn't work, fail
                    checkAuthResponse(responseWithHttpAuthHeader, tokenRequest.username);
                }
            }

            // Reached when the first or second attempt succeeded, or when the third passed
            // checkAuthResponse. A 3xx status is not treated as an error and is parsed too.
            final Map<String, Object> responseParams = parseResponse(responseWithHttpAuthHeader);

            // Construct an OAuthToken from the resulting response
            return new OAuthToken(
                    Long.parseLong(String.valueOf(responseParams.get("expires_in"))),
                    (String) responseParams.get("token_type"),
                    (String) responseParams.get("refresh_token"),
                    (String) responseParams.get("access_token")
            );

        } finally {
            responseWithHttpAuthHeader.body().close();
        }
    }

    /**
     * Refreshes an OAuthToken by establishing a refresh request to the server with the passed refresh token
     * and parses the returned response into an {@link OAuthToken} based on the Content-Type of the response.
     *
     * A {@link BadCredentialsException} is thrown if the last attempt is answered with 401,
     * a {@link ServerException} if it is answered with any other error status.
     *
     * @param oldToken the refresh token to be refreshed
     * @param tokenRequest the TokenRequest used to obtain the old token
     * @return a new refreshed OAuthToken obtained from the server
     * @throws IOException If the request failed or the server could not be reached
     * @throws JSONException If the JSON response is invalid
     */
    public static OAuthToken refreshToken(final OAuthToken oldToken, final TokenRequest tokenRequest)
            throws IOException, JSONException {

        // Makes two attempts: the plain form, then Basic auth with client id and secret. The error
        // text still names tokenRequest.username.
        final String clientId = tokenRequest.clientId;
        final String clientSecret = tokenRequest.clientSecret;

        // As above, the refresh token must already be form-encoded.
        final FormBody.Builder formBuilder = new FormBody.Builder()
                .addEncoded("grant_type", "refresh_token")
                .addEncoded("refresh_token", oldToken.refreshToken);

        if (isNotBlank(clientId)) {
            formBuilder.addEncoded("client_id", clientId);
        }

        if (isNotBlank(clientSecret)) {
            formBuilder.addEncoded("client_secret", clientSecret);
        }

        final Response response = TalrerelApplication.httpClient.newCall(
                new Request.Builder().url(tokenRequest.getUrl()).
                        post(formBuilder.build()).build()
        ).execute();

        Response responseWithHttpAuthHeader = response;
        try {
            if (isErrorResponse(response)) {
                response.body().close();
                responseWithHttpAuthHeader = TalrerelApplication.httpClient.newCall(
                        new Request.Builder().url(tokenRequest.getUrl())
                                .post(formBuilder.build())
                                .addHeader("Authorization",
                                        basicAuthHeader(tokenRequest.clientId, tokenRequest.clientSecret)).build()
                ).execute();

                checkAuthResponse(responseWithHttpAuthHeader, tokenRequest.username);
            }

            final Map<String, Object> responseParams = parseResponse(responseWithHttpAuthHeader);

            // expires_in must arrive as a whole number, either a JSON number or a string of
            // digits. A missing key fails when parsed.
            return new OAuthToken(
                    Long.parseLong(String.valueOf(responseParams.get("expires_in"))),
                    (String) responseParams.get("token_type"),
                    (String) responseParams.get("refresh_token"),
                    (String) responseParams.get("access_token")
            );

        } finally {
            responseWithHttpAuthHeader.body().close();
        }
    }

    /**
     * Does nothing below 400. A 401 raises BadCredentialsException, and every other error status
     * raises ServerException with the code.
     */
    private static void checkAuthResponse(
            final Response response, final String username) {
        if (isErrorResponse(response)) {
            final String errorMsg = "Could not retrieve access token for user: " + username + " (" + response.code() + ")";
            if (isUnauthorized(response)) {
                throw new BadCredentialsException(errorMsg);
            }
            throw new ServerException(response.code(), errorMsg);
        }
    }

    private static boolean isErrorResponse(final Response response) {
        // HTTP_BAD_REQUEST is 400, so every 4xx and 5xx status counts.
        return response.code() >= HttpURLConnection.HTTP_BAD_REQUEST;
    }

    private static boolean isUnauthorized(final Response response) {
        return response.code() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    private static Map parseResponse(final Response response)
            throws JSONException, IOException {
        // A response without a Content-Type is read as JSON.
        String contentType = "application/json";
        if (response.body().contentType() != null) {
            contentType = response.body().contentType().toString();
        }

        // Substring checks let parameters such as "; charset=utf-8" through. "text/xml" matches
        // none of these branches and throws.
        if (contentType.contains("application/json")) {
            return parseJson(response);
        } else if (contentType.contains("application/x-www-form-urlencoded")) {
            return parseUrlEncoded(response);
        } else if (contentType.contains("application/xml")) {
            return parseXml(response);
        } else {
            throw new RuntimeException("Cannot handle " + contentType + " content type. " +
                    "Supported me types include JSON, XML and URLEncoded");
        }
    }

    /*
     * Parsers
     */

    private static Map parseJson(final Response response) throws JSONException, IOException {
        final JSONObject json = new JSONObject(response.body().string());
        final Map<String, Object> result = new HashMap<>();

        // Values are stored exactly as org.json returns them. Nested objects are not flattened.
        final Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            final String key = keys.next();
            result.put(key, json.get(key));
        }

        return result;
    }

    private static Map parseUrlEncoded(final Response response) {
        final Map<String, Charset> charsets = Charset.availableCharsets();
        final Map<String, String> result = new HashMap<>();
        Charset charset = null;

        // Finds the UTF-8 entry among the available charsets. The decode calls below use its name.
        for (final Map.Entry<String, Charset> entry : charsets.entrySet()) {
            if (entry.getValue().equals(Charsets.UTF_8)) {
                charset = entry.getValue();
            }
        }

        try {
            final Scanner scanner = new Scanner(response.body().string());
            scanner.useDelimiter("&");

            while (scanner.hasNext()) {
                // "a=b" gives two parts, while "a" and "a=" give one part and a null value. "=b"
                // gives an empty key, and "a=b=c" gives three parts and throws
                // IllegalArgumentException.
                final String[] nameValue = scanner.next().split("=");
                if (nameValue.length == 0 || nameValue.length > 2) {
                    throw new IllegalArgumentException("bad parameter");
                }

                final String key = URLDecoder.decode(nameValue[0], charset.name());
                final String value = nameValue.length == 2 ? URLDecoder.decode(nameValue[1], charset.name()) : null;

                // Repeated keys keep the last value.
                result.put(key, value);
            }

            return result;

        } catch (final IOException e) {
            throw new RuntimeException("Could not parse URLEncoded Response");
        }
    }

    private static Map parseXml(final Response response) {
        final HashMap<String, String> result = new HashMap<>();

        try {
            final String xml = response.body().string();
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuse DTDs and external entities in the server's response
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (final ParserConfigurationException ignored) {
                // Feature not supported by this parser
            }
            // Entity references stay as nodes instead of being replaced by their text.
            factory.setExpandEntityReferences(false);
            final DocumentBuilder db = factory.newDocumentBuilder();
            final InputSource inStream = new InputSource();

            inStream.setCharacterStream(new StringReader(xml));
            // A null element makes collectXmlFields start at the document's children.
            collectXmlFields(null, db.parse(inStream), result);

            return result;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Reached when parsing fails. The cause is only printed, not chained.
        throw new RuntimeException("Exception occurred while parsing XML response");
    }

    /**
     * Flattens the tree into a map from tag name to text. Each element with children stores its
     * full text content, then its children are visited, so a later or nested tag overwrites an
     * earlier one of the same name. For example, <a><b>1</b></a> gives a→"1" and b→"1". Childless
     * elements such as <c/> are skipped.
     */
    private static void collectXmlFields(
            final Element element, final Document document,
            final Map<String, String> map) {
        final NodeList list = (element == null) ? document.getChildNodes() : element.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) list.item(i);
                if (e.hasChildNodes()) {
                    map.put(e.getTagName(), e.getTextContent());
                    collectXmlFields(e, null, map);
                }
            }
        }

    }

    /*
     * HTTP and misc auxiliar functions
     */

    private static String basicAuthHeader(final String clientId, final String clientSecret) {
        return "Basic " + base64Credentials(clientId, clientSecret);
    }

    /**
     * getBytes() uses the platform default charset, and NO_WRAP keeps the output on one line as a
     * header needs. For example, "user:pass" encodes to "dXNlcjpwYXNz".
     */
    private static String base64Credentials(final String userName, final String password) {
        final byte[] credentials = Base64.encode(
                (userName + ":" + password).getBytes(), Base64.NO_WRAP);
        return new String(credentials);
    }

    private static boolean isNotBlank(final String string) {
        return string != null && !string.trim().isEmpty();
    }
}
