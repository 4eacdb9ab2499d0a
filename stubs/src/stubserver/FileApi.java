/*
 * Stand-in server, files:
 *   /upLoadFile    multipart: file (the file), path (the uploader's user id)
 *                  -> filePath "/upLoadFile/<storeName>" (the 12-character prefix the app strips)
 *   /downLoadFile  storeName -> the stored bytes (404 when unknown)
 * Files are kept in a temporary folder made at each start.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

class FileApi {

    static final String PREFIX = "/upLoadFile/";

    private final StubServer server;
    private int seq;

    FileApi(StubServer s) {
        server = s;
        s.route("/upLoadFile", this::upload);
        s.route("/downLoadFile", this::download);
    }

    private Object upload(StubServer.Req r) throws IOException {
        StubServer.Part part = r.files.get("file");
        if (part == null) {
            return StubServer.fail("030001", "没有上传文件");
        }
        String ext = "";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0 && part.fileName.length() - dot <= 6) {
            ext = part.fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
        }
        String owner = r.p("path").replaceAll("[^A-Za-z0-9-]", "");
        String storeName = (owner.isEmpty() ? "anon" : owner) + "_" + System.currentTimeMillis() + "_" + (++seq) + ext;
        Files.write(new File(server.fileDir, storeName).toPath(), part.data);
        StubServer.log("stored " + part.data.length + " bytes as " + storeName);
        return StubServer.ok("respContent", "上传成功", "filePath", PREFIX + storeName, "storeName", storeName);
    }

    private Object download(StubServer.Req r) throws IOException {
        // The filePath handed out carries PREFIX; a caller that does not strip it names the same file.
        String storeName = r.p("storeName").replaceFirst("^" + PREFIX, "");
        File f = new File(server.fileDir, storeName);
        if (storeName.isEmpty() || storeName.contains("/") || storeName.contains("\\") || !f.isFile()) {
            Map<String, Object> m = StubServer.fail("030002", "文件不存在: " + storeName);
            return new StubServer.Raw(404, "application/json;charset=UTF-8",
                    Json.write(m).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        return new StubServer.Raw(200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }
}
