package cdn;

import com.squareup.okhttp.internal.http.HttpDate;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;

/**
 * Stand-in for the magazine's CDN: serves the files of a folder (stubs/cdn unless told otherwise)
 * on the CDN's host name, port 80, through OkHttp's MockWebServer. Each file carries an ETag and a
 * Last-Modified header, and a request whose If-None-Match matches gets 304.
 */
public class CdnServer extends Dispatcher {
    public static final String HOST = "cdn.weeklymag.example";

    private final MockWebServer server = new MockWebServer();
    private final File root;

    public CdnServer(File root) {
        this.root = root;
        server.setDispatcher(this);
    }

    public CdnServer() {
        this(new File("stubs/cdn"));
    }

    public CdnServer start() throws IOException {
        server.start(InetAddress.getByName(HOST), 80);
        return this;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The requests served so far, oldest first. */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        File file = new File(root, request.getPath().split("\\?")[0]);
        if (!file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        byte[] body;
        try {
            body = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String eTag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        MockResponse response = new MockResponse()
                .setHeader("ETag", eTag)
                .setHeader("Last-Modified", HttpDate.format(new Date(file.lastModified())));
        if (eTag.equals(request.getHeader("If-None-Match"))) {
            return response.setResponseCode(304);
        }
        return response
                .setHeader("Content-Type", file.getName().endsWith(".json") ? "application/json" : "image/png")
                .setBody(new Buffer().write(body));
    }
}
