/*
 * Checks the inspector a debugger uses to look into the app. One test sends a message each way
 * over the local WebSocket server. One seeds a database and a file, then feeds protocol requests
 * straight to FlyCodeInspectorProtocol.reply. One asks for the resource tree of a missing folder.
 */
package com.ixrenix.apaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.ixrenix.resourceinspector.ResourceInspector;
import com.ixrenix.wsserver.FCInspectorWSServer;
import com.ixrenix.wsserver.FCInspectorWSServerCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class FlyCodeInspectorTest {

    @Test
    public void debuggerMessagesTravelOverTheLocalWebSocket() throws Exception {
        int port;
        // Opening and closing a socket on port 0 borrows a free port number for the server.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        LinkedBlockingQueue<String> toEngine = new LinkedBlockingQueue<>();
        // Both queues fill from network threads. poll returns null after 10 seconds, so a lost
        // message fails the assert instead of hanging.
        FCInspectorWSServer server = new FCInspectorWSServer(port, new FCInspectorWSServerCallback() {
            @Override public void fcInspectorWSServerOpened() { toEngine.add("opened"); }
            @Override public void fcInspectorWSServerStart() { }
            @Override public void fcInspectorWSServerClosed() { }
            @Override public void fcInspectorWSServerReceivedMessage(String message) { toEngine.add(message); }
            @Override public void fcInspectorWSServerHadError(Exception e) { }
        });
        server.start();
        LinkedBlockingQueue<String> toClient = new LinkedBlockingQueue<>();
        WebSocket client = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + port).build(),
                new WebSocketListener() {
                    @Override public void onMessage(WebSocket webSocket, String text) { toClient.add(text); }
                });
        // Waiting for opened first means the client's message goes over an accepted connection.
        assertEquals("opened", toEngine.poll(10, TimeUnit.SECONDS));
        client.send("{\"id\":1,\"method\":\"Runtime.evaluate\"}");
        // Messages pass unchanged both ways: client to callback here, and sendMessage to client
        // below.
        assertEquals("{\"id\":1,\"method\":\"Runtime.evaluate\"}", toEngine.poll(10, TimeUnit.SECONDS));
        server.sendMessage("{\"id\":1,\"result\":{}}");
        assertEquals("{\"id\":1,\"result\":{}}", toClient.poll(10, TimeUnit.SECONDS));
        client.close(1000, null);
        server.suspend();
    }

    @Test
    public void inspectorShowsTheEngineTheDatabasesAndTheFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The database goes in the app's database folder, whose path is later handed to the
        // inspector.
        SQLiteDatabase db = context.openOrCreateDatabase("visits.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table store (code text, name text)");
        db.execSQL("insert into store values ('s1', 'North')");
        db.close();
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "page.json"))) {
            out.write("{\"code\":\"p1\"}");
        }
        // The engine is open for this test only; the finally closes it even when an assert fails.
        UIFlyCodeEngine.openEngine();
        try {
            UIFlyCodeEngine.databaseInspector().initDatabaseInspector(context, context.getDatabasePath("visits.db").getParent());
            UIFlyCodeEngine.resourceInspector().setDirPath(context.getFilesDir().getAbsolutePath());

            assertEquals(42, result("{\"id\":2,\"method\":\"Runtime.evaluate\",\"params\":{\"expression\":\"6*7\"}}")
                    .getJSONObject("result").getInt("value"));
            // This checks the reply's first message, where the database is listed with its file
            // name as id.
            List<String> enable = FlyCodeInspectorProtocol.reply("{\"id\":3,\"method\":\"Database.enable\"}");
            assertTrue(enable.get(0).contains("\"id\":\"visits.db\""));
            assertEquals("store", result("{\"id\":4,\"method\":\"Database.getDatabaseTableNames\",\"params\":{\"databaseId\":\"visits.db\"}}")
                    .getJSONArray("tableNames").getString(0));
            JSONObject rows = result("{\"id\":5,\"method\":\"Database.executeSQL\",\"params\":{\"databaseId\":\"visits.db\",\"query\":\"select name from store\"}}");
            // The value is lowercased first, so only the text and not its case is checked.
            assertEquals("north", rows.getJSONArray("values").getString(0).toLowerCase());
            String url = result("{\"id\":6,\"method\":\"Page.getResourceTree\"}").getJSONObject("frameTree")
                    .getJSONArray("resources").getJSONObject(0).getString("url");
            // The content is expected with a space after the colon, unlike the compact text
            // written, so the inspector returns it re-formatted.
            assertTrue(result("{\"id\":7,\"method\":\"Page.getResourceContent\",\"params\":{\"url\":\"" + url + "\"}}")
                    .getString("content").contains("\"code\": \"p1\""));
        } finally {
            UIFlyCodeEngine.closeEngine();
        }
    }

    @Test
    public void resourceTreeOfAMissingFolderIsEmpty() throws Exception {
        // Sets the folder on the ResourceInspector singleton directly, with no engine opened. A
        // missing folder gives an empty list, not an error.
        ResourceInspector.getInstance().setDirPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none").getAbsolutePath());
        assertEquals(0, result("{\"id\":8,\"method\":\"Page.getResourceTree\"}").getJSONObject("frameTree")
                .getJSONArray("resources").length());
    }

    private static JSONObject result(String request) throws Exception {
        // A reply may hold several messages; the last is taken as the answer and its result object
        // returned.
        List<String> replies = FlyCodeInspectorProtocol.reply(request);
        return new JSONObject(replies.get(replies.size() - 1)).getJSONObject("result");
    }
}
