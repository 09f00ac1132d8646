/*
 * Checks which search and hello replies CommandParser turns into data and which it refuses, and
 * checks that HttpBaseFunction takes a second request after a reply that finished on another
 * thread before requestGetPath returned. Replies are written as JSON text with Requested, Result
 * and Data members and parsed directly. In the request test, the client answers each request at
 * once on its own thread.
 */
package com.renvetro.wireless_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvetro.wireless_sync.middle.webapi.CommandBuilder;
import com.renvetro.wireless_sync.middle.webapi.CommandParser;
import com.renvetro.wireless_sync.platform.http.HttpBaseFunction;
import com.renvetro.wireless_sync.platform.http.HttpClientCommunication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The error results of the search and hello replies that connecting rests on, and the one request
 * at a time that every command goes by.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectParserTest {

    /**
     * Builds the reply by plain concatenation: requested and result are quoted, but data goes in
     * raw, so it must already be JSON. For example, reply("X", "Success", "{}") gives
     * {"Requested":"X","Result":"Success","Data":{}}.
     */
    private static CommandParser reply(String requested, String result, String data) {
        return new CommandParser("{\"Requested\":\"" + requested + "\",\"Result\":\"" + result + "\",\"Data\":" + data + "}");
    }

    @Test
    public void onlyAWholeSearchReplyNamesACamera() throws Exception {
        // Reads the search command's name from the app's own search message, so the reply echoes
        // exactly what CommandBuilder sends.
        String search = new JSONObject(CommandBuilder.toStringSearch()).getString("Command");
        String camera = "{\"Host\":\"127.0.0.1\",\"Port\":8080,\"Scheme\":\"http\",\"WiFiDirect\":true}";
        assertEquals(8080, reply(search, "Success", camera).getSearchData().getInt("Port"));
        // A Port given as text must give no search data, just as a failing Result or a reply to
        // another command does on the next lines.
        assertNull(reply(search, "Success", "{\"Host\":\"127.0.0.1\",\"Port\":\"http\"}").getSearchData());
        assertNull(reply(search, "RequestError", camera).getSearchData());
        assertNull(reply("GetCamFeature", "Success", camera).getSearchData());
        // The app's own search, heard back on its socket, is no reply.
        assertNull(new CommandParser(CommandBuilder.toStringSearch()).getSearchData());
        // A JSON array instead of an object is rejected in the constructor with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CommandParser("[]"));
    }

    @Test
    public void aHelloThatIsRefusedOrMistypedGivesNoFeature() {
        CommandParser refused = reply("GetCamFeature", "SessionError", "{}");
        assertTrue(refused.isErrorSession());
        assertNull(refused.getCameraFeature());
        // A CamVer given as text gives no feature, even though the Result is Success.
        assertNull(reply("GetCamFeature", "Success", "{\"CamVer\":\"three\"}").getCameraFeature());
        // A number in Requested makes the reply count as no success, even though Result says
        // Success.
        CommandParser odd = new CommandParser("{\"Requested\":1,\"Result\":\"Success\",\"Data\":{}}");
        assertFalse(odd.isSuccess());
        assertEquals(3, reply("GetCamFeature", "Success", "{\"CamVer\":3,\"WiFiDirect\":true}").getCameraFeature().getInt("CamVer"));
    }

    @Test
    public void aReplyThatCompletesBeforeItsRequestIsStoredStillFreesTheFunction() throws Exception {
        List<Thread> replies = new ArrayList<>();
        HttpClientCommunication client = new HttpClientCommunication() {
            @Override
            protected ResponseHandler getResponseHandler() {
                return null;
            }

            @Override
            public HttpRequestBase requestGetPath(String path, long delayMillis, Callback callback) {
                // The callback runs on a new thread, and the request waits up to 200 ms for it. So
                // the reply has normally finished before the HttpGet is handed back to the caller.
                Thread reply = new Thread(() -> callback.onResponseCompleted(null));
                replies.add(reply);
                reply.start();
                try {
                    reply.join(200);
                } catch (InterruptedException e) {
                }
                return new HttpGet("http://localhost" + path);
            }
        };
        // An empty anonymous subclass, so only the base class's own request handling is exercised.
        HttpBaseFunction function = new HttpBaseFunction(client) {};
        assertTrue(function.requestGet("/a", 0));
        // Joining the reply thread makes sure its callback has ended. The test then expects the
        // second requestGet to return true, which means the first reply left the function free.
        replies.get(0).join();
        assertTrue(function.requestGet("/b", 0));
    }
}
