// Stand-in for the news-portal server: one request, its fields, files and session.
package newsportal;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Request {
    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final NewsPortalServer server;
    private final String session;
    private final Map<String, String> fields = new HashMap<>();
    final Map<String, List<Upload>> files = new HashMap<>();

    Request(NewsPortalServer server, HttpExchange ex) throws IOException {
        this.server = server;
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = "" + ex.getRequestHeaders().getFirst("Content-Type");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        String id = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("SESSIONID") && server.sessions.containsKey(kv[1])) {
                    id = kv[1];
                }
            }
        }
        if (id == null) {
            id = NewsPortalServer.newGuid();
            server.sessions.put(id, "");
            ex.getResponseHeaders().add("Set-Cookie", "SESSIONID=" + id + "; Path=/");
        }
        session = id;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Body fields win over query fields of the same name (the query has only the paging). */
    private void parseForm(String text) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(delimiter)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            if (fileName != null) {
                if (!files.containsKey(name)) {
                    files.put(name, new ArrayList<Upload>());
                }
                files.get(name).add(new Upload(fileName, bytes));
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf("; " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }

    /** The trimmed field, or "" when it is missing. */
    String text(String name) {
        String v = fields.get(name);
        return v == null ? "" : v.trim();
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    /** The trimmed field; fails with msg when it is blank. */
    String need(String name, String msg) throws NewsPortalServer.Fail {
        String v = text(name);
        if (v.isEmpty()) {
            throw new NewsPortalServer.Fail(msg);
        }
        return v;
    }

    int number(String name, int otherwise) {
        try {
            return Integer.parseInt(text(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The session's user, or null. */
    JsonObject user() {
        return server.data.users.get(server.sessions.get(session));
    }

    JsonObject needUser() throws NewsPortalServer.Fail {
        JsonObject u = user();
        if (u == null) {
            throw new NewsPortalServer.Fail(-1, "请先登录");
        }
        return u;
    }

    /** The session's user, else the user named by the Guid field (the profile pages send it). */
    JsonObject userOrGuid() throws NewsPortalServer.Fail {
        JsonObject u = user();
        if (u == null) {
            u = server.data.users.get(text("Guid"));
        }
        if (u == null) {
            throw new NewsPortalServer.Fail(-1, "请先登录");
        }
        return u;
    }

    void login(JsonObject user) {
        server.sessions.put(session, user == null ? "" : PortalData.str(user, "Guid"));
    }
}
