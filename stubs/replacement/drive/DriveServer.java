// Replacement of Google Drive's REST endpoints for local use: a small server on 127.0.0.1 that
// answers the calls the app's Drive client makes (files list by query, folder/file create,
// multipart upload) and keeps the folders and uploaded files on disk.
package replacement.drive;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Storage: storageDir/index.json lists every folder and file (id, name, mimeType, parent);
 * the bytes of a file live in storageDir/&lt;parent folder id&gt;/&lt;name&gt;. Items without a parent
 * go to "root". Uploading a name that already exists in a folder replaces that file.
 */
public class DriveServer {

    public static final String FOLDER_MIME = "application/vnd.google-apps.folder";

    static class Item {
        String id;
        String name;
        String mimeType;
        String parent;
    }

    private final HttpServer server;
    private final File storageDir;
    private final File indexFile;
    private final List<Item> items;
    private final Gson gson = new Gson();

    private DriveServer(int port, File storageDir) throws IOException {
        this.storageDir = storageDir;
        storageDir.mkdirs();
        indexFile = new File(storageDir, "index.json");
        if (indexFile.exists()) {
            items = gson.fromJson(new String(Files.readAllBytes(indexFile.toPath()), StandardCharsets.UTF_8),
                    new TypeToken<List<Item>>() { }.getType());
        } else {
            items = new ArrayList<>();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DriveServer start(int port, File storageDir) throws IOException {
        return new DriveServer(port, storageDir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Ids of the folders with this name. */
    public synchronized List<String> folderIdsNamed(String name) {
        List<String> ids = new ArrayList<>();
        for (Item it : items) {
            if (FOLDER_MIME.equals(it.mimeType) && name.equals(it.name)) {
                ids.add(it.id);
            }
        }
        return ids;
    }

    /** Where the file uploaded as name into folderId is kept. */
    public File storedFile(String folderId, String name) {
        return new File(new File(storageDir, folderId), name);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") && path.equals("/drive/v3/files")) {
                answer(ex, 200, list(queryParam(ex, "q")));
            } else if (method.equals("POST") && path.equals("/drive/v3/files")) {
                JsonObject meta = gson.fromJson(new String(readBody(ex), StandardCharsets.UTF_8), JsonObject.class);
                answer(ex, 200, create(meta, null));
            } else if (method.equals("POST") && path.equals("/upload/drive/v3/files")
                    && "multipart".equals(queryParam(ex, "uploadType"))) {
                // Only uploadType=multipart is served; media and resumable uploads, which Drive
                // also accepts, fall to the 404 branch here.
                answer(ex, 200, upload(ex.getRequestHeaders().getFirst("Content-Type"), readBody(ex)));
            } else {
                answer(ex, 404, error(404, "Not found: " + method + " " + path));
            }
        } catch (Exception e) {
            answer(ex, 400, error(400, String.valueOf(e)));
        }
    }

    private static final Pattern NAME = Pattern.compile("name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern MIME = Pattern.compile("mimeType\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern PARENT = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");

    /** Answers a query made of name = '..', mimeType = '..', trashed = false and '..' in parents. */
    private synchronized JsonObject list(String q) {
        // Drive evaluates its whole query language, but here only the first name =, mimeType = and
        // in parents clauses count; trashed, or, not and contains are ignored, so name contains
        // 'x' matches every item.
        String name = null, mime = null, parent = null;
        if (q != null) {
            Matcher m = NAME.matcher(q);
            if (m.find()) name = unescape(m.group(1));
            m = MIME.matcher(q);
            if (m.find()) mime = unescape(m.group(1));
            m = PARENT.matcher(q);
            if (m.find()) parent = unescape(m.group(1));
        }
        JsonArray files = new JsonArray();
        for (Item it : items) {
            if ((name == null || name.equals(it.name)) && (mime == null || mime.equals(it.mimeType))
                    && (parent == null || parent.equals(it.parent))) {
                files.add(toJson(it));
            }
        }
        // Every match comes back in one page with no nextPageToken, and pageSize, orderBy and
        // fields are not read.
        JsonObject res = new JsonObject();
        res.addProperty("kind", "drive#fileList");
        res.add("files", files);
        return res;
    }

    private synchronized JsonObject create(JsonObject meta, byte[] content) throws IOException {
        Item it = new Item();
        it.name = meta.has("name") ? meta.get("name").getAsString() : "Untitled";
        it.mimeType = meta.has("mimeType") ? meta.get("mimeType").getAsString() : null;
        it.parent = meta.has("parents") && meta.getAsJsonArray("parents").size() > 0
                ? meta.getAsJsonArray("parents").get(0).getAsString() : "root";
        if (FOLDER_MIME.equals(it.mimeType)) {
            it.id = UUID.randomUUID().toString().replace("-", "");
            new File(storageDir, it.id).mkdirs();
        } else {
            // Drive keeps several files with one name in a folder; here an older file of that name
            // is dropped from the index and its bytes are overwritten.
            for (Item old : new ArrayList<>(items)) {
                if (!FOLDER_MIME.equals(old.mimeType) && it.parent.equals(old.parent) && it.name.equals(old.name)) {
                    items.remove(old);
                }
            }
            it.id = UUID.randomUUID().toString().replace("-", "");
            File f = storedFile(it.parent, it.name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content != null ? content : new byte[0]);
        }
        items.add(it);
        Files.write(indexFile.toPath(), gson.toJson(items).getBytes(StandardCharsets.UTF_8));
        return toJson(it);
    }

    /** multipart/related body: first part the JSON metadata, second part the file's bytes. */
    private JsonObject upload(String contentType, byte[] body) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) throw new IOException("multipart without boundary");
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and turned back into bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] pieces = all.split("--" + Pattern.quote(m.group(1)));
        List<String> parts = new ArrayList<>();
        for (String p : pieces) {
            if (p.startsWith("\r\n")) {
                int cuerpo = p.indexOf("\r\n\r\n");
                String contenido = p.substring(cuerpo + 4);
                if (contenido.endsWith("\r\n")) contenido = contenido.substring(0, contenido.length() - 2);
                parts.add(contenido);
            }
        }
        if (parts.size() < 2) throw new IOException("multipart needs metadata and media");
        JsonObject meta = gson.fromJson(new String(parts.get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
                JsonObject.class);
        return create(meta, parts.get(1).getBytes(StandardCharsets.ISO_8859_1));
    }

    private static JsonObject toJson(Item it) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", "drive#file");
        o.addProperty("id", it.id);
        o.addProperty("name", it.name);
        o.addProperty("mimeType", it.mimeType);
        // Parents are always sent, while Drive leaves them out unless the fields parameter asks
        // for them.
        JsonArray parents = new JsonArray();
        parents.add(it.parent);
        o.add("parents", parents);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject res = new JsonObject();
        res.add("error", e);
        return res;
    }

    private static String unescape(String s) {
        return s.replaceAll("\\\\(.)", "$1");
    }

    private static String queryParam(HttpExchange ex, String key) {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return null;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8).equals(key)) {
                return URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void answer(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] b = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** Arguments: port (0 = a free one) and the storage folder. */
    public static void main(String[] args) throws IOException {
        DriveServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Drive replacement on http://127.0.0.1:" + s.getPort() + "/ (storage " + args[1] + ")");
    }
}
