// Stand-in for the Qiniu bucket's download domain (faceimg.qiniudn.com): GET /<key> answers the stored picture,
// first the ones put by uploads, then the files in stubs/server/seed/img. A key followed by -<style> (a Qiniu
// image style) answers the key's picture unprocessed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Pictures implements HttpHandler {
    public static final String HOST = "faceimg.qiniudn.com";
    private static final Path SEED = Paths.get("stubs/server/seed/img");
    private final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    public void put(String key, byte[] data) {
        stored.put(key, data);
    }

    public byte[] get(String key) throws IOException {
        byte[] data = stored.get(key);
        Path file = SEED.resolve(key);
        if (data == null && Files.isRegularFile(file)) {
            data = Files.readAllBytes(file);
        }
        return data == null && key.contains("-") ? get(key.substring(0, key.lastIndexOf('-'))) : data;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] data = ex.getRequestMethod().equals("GET") ? get(ex.getRequestURI().getPath().substring(1)) : null;
        if (data == null) {
            StandInServer.send(ex, 404, "text/plain", "no such picture");
        } else {
            // Every picture goes out as image/jpeg whatever its bytes, while Qiniu answers with
            // the type it stored for the file.
            StandInServer.send(ex, 200, "image/jpeg", data);
        }
    }
}
