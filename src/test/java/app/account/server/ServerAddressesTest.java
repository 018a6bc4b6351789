/*
 * Checks how ServerAddresses turns a server name into a base URL. StandInSetup points the lookup
 * override at the StandInServer, and answers are kept in UserAccountManager's lds values under the
 * server id together with a TTL. An expired entry that gets no answer falls back to a built-in
 * address. A server is started before each test and stopped after it.
 */
package app.account.server;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.db.UserAccountManager;
import app.channel.ServerConfig;
import example.StandInSetup;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInSetup.start(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void resolvesThroughTheOverrideToTheAddressServerAndKeepsTheAnswer() {
        assertEquals(server.baseUrl(), ServerAddresses.resolveServerUrl(context, "uss"));
        assertEquals(server.baseUrl() + "game-ms-user-core/api/realname/check",
                ServerConfig.ApiUrls.getCertificationUrl(context));

        // With the server stopped, looking up the server id still gives the base URL, so the first
        // lookup kept the address and its TTL has not run out.
        server.stop();
        // kept under the server id with its TTL: no query needed
        assertEquals(server.baseUrl(), ServerAddresses.resolveServerUrl(context, "russ001"));
    }

    @Test
    public void anExpiredAddressIsAskedForAgainAndFallsBackToTheBuiltInOneWhenNoAnswerComes() {
        ServerAddresses.resolveServerUrl(context, "pay");
        // Writing "0" to the rpay001ttl key marks the kept pay address as expired. The next
        // resolve therefore queries again, gets no answer from the stopped server, and returns the
        // built-in address.
        UserAccountManager.getInstance().setLdsValue(context, "rpay001ttl", "0");
        server.stop();

        assertEquals("https://pay.sdkhost.example/", ServerAddresses.resolveServerUrl(context, "pay"));
    }

    @Test
    public void aChangedOverrideDropsTheKeptAddresses() throws Exception {
        ServerAddresses.resolveServerUrl(context, "uss");
        // Starting a second server changes the override, so the next resolve must reach the new
        // server's address rather than the one kept from the first lookup.
        StandInServer other = StandInSetup.start(context);
        try {
            assertEquals(other.baseUrl(), ServerAddresses.resolveServerUrl(context, "uss"));
        } finally {
            other.stop();
        }
    }

    @Test
    public void anAnswerWithoutAnAddressGivesTheAddressKeptForThatServer() throws Exception {
        UserAccountManager.getInstance().setLdsValue(context, "russ001url", "http://kept.example/");
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, 200, "OK"));
        // The body carries a TTL but no address, so cacheAddressFromResponse returns the value
        // already kept under russ001url.
        response.setEntity(new StringEntity("<ServerInfo><TTL>60</TTL></ServerInfo>", "UTF-8"));

        assertEquals("http://kept.example/", ServerAddresses.cacheAddressFromResponse(context, response, "russ001"));
    }
}
