// Replacement of the app's server for tests and the start command: one parsed HTTP request
// (query string, url-encoded or multipart form fields, uploaded files, the user named by `token`).
package replacement;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Call {
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** HTTP method and the path relative to /api/ (e.g. "member/login"). */
    public final String method, path;
    private final ReplacementServer server;
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();
    private final Map<String, String> filePaths = new LinkedHashMap<>();

    Call(ReplacementServer server, String method, String path, String rawQuery, String contentType, byte[] body) {
        this.server = server;
        this.method = method;
        this.path = path;
        parseUrlEncoded(rawQuery);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, boundary(contentType));
        } else if (body.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A text field (query or body), or null when absent. */
    public String param(String name) { return params.get(name); }

    /** A text field, or "" when absent; trimmed. */
    public String text(String name) { String value = params.get(name); return value == null ? "" : value.trim(); }

    public Map<String, String> params() { return Collections.unmodifiableMap(params); }

    /** Bytes of an uploaded file part, or null. */
    public byte[] file(String field) { return files.get(field); }

    /** The client's name of an uploaded file, or null. */
    public String fileName(String field) { return fileNames.get(field); }

    /** Where the server stored an uploaded file (relative path such as "uploads/3.png", served by GET), or null. */
    public String filePath(String field) { return filePaths.get(field); }

    /** The user whose current token is the `token` param, or null. */
    public User user() { return server.userByToken(param("token")); }

    private void parseUrlEncoded(String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String value = piece.substring(9);
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1 ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    /** Splits the body on "\r\n--boundary"; each part is headers, blank line, content (bytes kept as sent). */
    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) return;
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break; // closing delimiter
            int lineEnd = indexOf(data, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = lineEnd < 0 ? -1 : indexOf(data, delim, lineEnd);
            if (next < 0) break;
            part(data, lineEnd + 2, next);
            pos = next;
        }
    }

    private void part(byte[] data, int start, int end) {
        int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headEnd < 0 || headEnd > end) return;
        String headers = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(data, headEnd + 4, end);
        String name = null, fileName = null, partType = "";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                Matcher nameMatch = NAME.matcher(line);
                if (nameMatch.find()) name = nameMatch.group(1);
                Matcher fileNameMatch = FILENAME.matcher(line);
                if (fileNameMatch.find()) fileName = fileNameMatch.group(1);
            } else if (lower.startsWith("content-type:")) {
                partType = lower.substring(13).trim();
            }
        }
        if (name == null) return;
        if (fileName == null) {
            params.put(name, new String(content, StandardCharsets.UTF_8));
        } else if (content.length > 0 || !fileName.isEmpty()) {
            files.put(name, content);
            fileNames.put(name, fileName);
            filePaths.put(name, server.storeUpload(content, extension(fileName, partType)));
        }
    }

    private static String extension(String fileName, String partType) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
        if (!ext.isEmpty() && ext.matches("[a-z0-9]{1,5}")) return ext;
        if (partType.startsWith("image/")) {
            String sub = partType.substring(6).split(";")[0].trim();
            return sub.equals("jpeg") ? "jpg" : sub;
        }
        return "bin";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
