/*
 * Serves /trialManager.php from a JDK HttpServer on a free local port and answers with whatever
 * JSON the test put in reply, recording each request's query. A Retrofit built with Gson and
 * RxJava 2 points at that server, and each test calls registerUser through FluenzMainService to
 * check how UserRegisterParser reads the answer.
 */
package com.lansalio.fluenz.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lansalio.fluenz.parser.UserRegisterParser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** The registration reply, read through the service interface as the app's Retrofit reads it. */
public class RegisterReplyTest {
    private HttpServer server;
    /**
     * JSON body for the next response; each test must set it before register(), since the handler
     * encodes it on every request.
     */
    private String reply;
    /**
     * Raw query of the last request, written by the handler and read once blockingFirst has
     * returned.
     */
    private String query;
    private FluenzMainService service;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL; a backlog
        // of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/trialManager.php", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Retrofit needs the base URL to end in a slash to resolve the service's relative paths.
        service = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(FluenzMainService.class);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UserRegisterParser register() {
        // blockingFirst waits until the reply has been fetched and parsed, so query and the result
        // are settled when it returns.
        return service.registerUser("ann@example.com", "secret", "xhdpi", "FR").blockingFirst();
    }

    @Test
    public void acceptedRegistrationCarriesTheNewUserId() {
        reply = "{\"uid\": 4711}";
        UserRegisterParser result = register();
        assertEquals(UserRegisterParser.ErrorCode.NONE, result.getErrorType());
        assertEquals(Integer.valueOf(4711), result.getFluenzId());
        // The service puts action=createTrialUser ahead of the four arguments, in the order they
        // are passed.
        assertEquals("action=createTrialUser&email=ann@example.com&password=secret&device=xhdpi&languageId=FR", query);
    }

    @Test
    public void errorCodesMapToTheCasesTheFormHandles() {
        String[][] cases = {{"-49", "EMAIL_ALREADY_REGISTERED"}, {"-74", "INVALID_EMAIL"},
                {"-75", "INVALID_PASSWORD"}, {"-50", "MAINTENANCE"}, {"-70", "UNKNOWN"}};
        for (String[] c : cases) {
            // The error array holds the code as a string, then the message; for example, -49 must
            // give EMAIL_ALREADY_REGISTERED with the message Refused.
            reply = "{\"error\": [\"" + c[0] + "\", \"Refused\"]}";
            UserRegisterParser result = register();
            assertEquals(c[0], UserRegisterParser.ErrorCode.valueOf(c[1]), result.getErrorType());
            assertEquals("Refused", result.getErrorMessage());
            assertNull(result.getFluenzId());
        }
    }
}
