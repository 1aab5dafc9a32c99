/*
 * Turns one DevTools JSON request into the list of JSON strings to send back. Any event messages
 * the method produces come first, and the reply with the request's id and a result object comes
 * last. Evaluation goes to FlyCodeJSRuntime, database calls go to DatabaseInspector and resource
 * calls go to ResourceInspector. A method not listed still gets a reply, with an empty result. A
 * JSONException anywhere ends the list with an error object that has no id, in place of the reply.
 */
package com.ixrenix.apaas;

import com.ixrenix.databaseinspector.DatabaseInspector;
import com.ixrenix.resourceinspector.ResourceInfo;
import com.ixrenix.resourceinspector.ResourceInspector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine side of the debugger (what the native inspector answered): each DevTools request
 * gets its reply, {"id", "result"}, after any events it causes. Runtime.evaluate runs in the
 * script engine; the Database domain shows the app's databases (DatabaseInspector) and the Page
 * resources are the app's files (ResourceInspector). Rhino keeps no breakpoints, so the Debugger
 * domain has nothing to report.
 */
final class FlyCodeInspectorProtocol {
    private FlyCodeInspectorProtocol() {
    }

    /**
     * Each normal return ends the list with either the reply or the error object, so a returned
     * list is never empty; an exception other than JSONException from an inspector call escapes
     * instead.
     */
    static List<String> reply(String message) {
        List<String> out = new ArrayList<>();
        try {
            JSONObject request = new JSONObject(message);
            JSONObject params = request.optJSONObject("params");
            // With no params object, the optString calls below read empty strings instead of
            // failing.
            if (params == null) params = new JSONObject();
            JSONObject result = new JSONObject();
            // A missing method reads as an empty string, which falls to the default case and
            // yields a reply with an empty result.
            switch (request.optString("method")) {
                case "Runtime.evaluate":
                    try {
                        Object value = FlyCodeJSRuntime.evaluateForInspector(params.optString("expression"));
                        JSONObject remote = new JSONObject();
                        // The DevTools type comes from the Java value FlyCodeJSRuntime returns;
                        // script null and undefined both arrive as null and report as undefined,
                        // while maps, lists and FCValue functions report as object.
                        remote.put("type", value == null ? "undefined" : value instanceof String ? "string"
                                : value instanceof Number ? "number" : value instanceof Boolean ? "boolean" : "object");
                        // wrap turns Java maps and collections into JSON values so a script object
                        // shows as nested JSON.
                        remote.put("value", JSONObject.wrap(value));
                        result.put("result", remote);
                    } catch (FlyCodeException e) {
                        // A script error goes inside the result as exceptionDetails, so the client
                        // still gets a normal reply for this id.
                        result.put("exceptionDetails", new JSONObject().put("text", e.getMessage()));
                    }
                    break;
                case "Database.enable":
                    // Each database becomes its own Database.addDatabase event ahead of the reply;
                    // the name is used both as id and as display name, so later databaseId params
                    // are these names.
                    for (String name : DatabaseInspector.getDatabases()) {
                        JSONObject database = new JSONObject().put("id", name).put("domain", "app").put("name", name).put("version", "");
                        out.add(new JSONObject().put("method", "Database.addDatabase")
                                .put("params", new JSONObject().put("database", database)).toString());
                    }
                    break;
                case "Database.getDatabaseTableNames":
                    result.put("tableNames", new JSONArray(DatabaseInspector.getDatabaseTableNames(params.optString("databaseId"))));
                    break;
                case "Database.executeSQL": {
                    Map<String, Object> rows = DatabaseInspector.executeSQL(params.optString("databaseId"), params.optString("query"));
                    // Without colNames in the map, columnNames and values are left out and the
                    // result stays empty.
                    if (rows.containsKey("colNames")) {
                        result.put("columnNames", new JSONArray((Object[]) rows.get("colNames")));
                        result.put("values", new JSONArray((Object[]) rows.get("data")));
                    }
                    break;
                }
                case "Page.getResourceTree": {
                    JSONArray resources = new JSONArray();
                    for (ResourceInfo info : ResourceInspector.getResourcesInfo()) {
                        resources.put(new JSONObject().put("url", info.getPath()).put("type", "Other").put("mimeType", info.getMime()));
                    }
                    // One fixed frame stands for the whole app, and every file is listed as a
                    // resource of it.
                    JSONObject frame = new JSONObject().put("id", "app").put("loaderId", "app").put("url", "file://")
                            .put("securityOrigin", "file://").put("mimeType", "text/html");
                    result.put("frameTree", new JSONObject().put("frame", frame).put("resources", resources));
                    break;
                }
                case "Page.getResourceContent": {
                    String url = params.optString("url");
                    String mime = new ResourceInfo(url).getMime();
                    // A text/plain or application/json file counts as text, while image/png or an
                    // unknown (null) mime counts as binary; the same flag tells the client whether
                    // content is base64.
                    boolean binary = mime == null || !(mime.startsWith("text/") || mime.equals("application/json"));
                    result.put("content", ResourceInspector.getResourceContent(url, mime, binary));
                    result.put("base64Encoded", binary);
                    break;
                }
                default:
                    break;
            }
            // optInt gives 0 when the request carries no id.
            out.add(new JSONObject().put("id", request.optInt("id")).put("result", result).toString());
        } catch (JSONException e) {
            // String.valueOf turns a null message into the text null, and quote escapes it into a
            // JSON string.
            out.add("{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}");
        }
        return out;
    }
}
