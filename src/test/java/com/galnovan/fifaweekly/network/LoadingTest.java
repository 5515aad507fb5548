/*
 * Robolectric tests of loading content from a CdnServer backed by MockWebServer. They cover the
 * no-connection retry, conditional requests with ETags, reloads from storage while offline, and
 * storing article images and covers. They also cover one failed issue or image not stopping the
 * rest, updates fired by an alarm, and pruning of old issues at start. Some tests replace the
 * default CDN tree with generated issues written into a TemporaryFolder.
 */
package com.galnovan.fifaweekly.network;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import com.galnovan.fifaweekly.App;
import com.galnovan.fifaweekly.AppTestBase;
import com.galnovan.fifaweekly.R;
import com.galnovan.fifaweekly.helper.ImageLoaderHelper;
import com.galnovan.fifaweekly.models.Issue;
import com.galnovan.fifaweekly.utils.DataManager;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import cdn.CdnServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoadingTest extends AppTestBase {
    /**
     * Absolute URLs in the generated JSON and the keys of stored ETags are built on this base.
     */
    private static final String CDN = "http://cdn.weeklymag.example/";
    /**
     * This path is relative to the working directory. The file becomes the single image of a
     * generated CDN and is compared byte for byte.
     */
    private static final String PICTURE = "stubs/cdn/resources/image/2026-51/derby-2.png";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** A CDN of count issues, newest (gen-(count-1)) first, each with one article and one image. */
    private File writeCdn(File root, int count) throws Exception {
        // For count 3 the loop writes gen-2, gen-1, gen-0, with a comma after each but the last,
        // which closes the array. Count must be at least 1, or the index stays just "[".
        StringBuilder index = new StringBuilder("[");
        for (int i = count - 1; i >= 0; i--) {
            // Every issue's cover and its one asset share the same @1x and @2x URL.
            String picture = "\"urls\": {\"@1x\": \"" + CDN + "pic.png\", \"@2x\": \"" + CDN + "pic.png\"}";
            index.append("{\"issueID\": \"gen-").append(i).append("\", \"url\": \"").append(CDN).append("issues/en/gen-").append(i)
                    .append(".json\", \"cover\": {\"issueName\": \"Issue ").append(i).append("\", \"asset\": {").append(picture)
                    .append("}, \"mainContent\": {\"headline\": \"Headline ").append(i).append("\", \"subHeadline\": \"Sub\"}}}")
                    .append(i > 0 ? "," : "]");
            // Each issue file holds one article and one asset stored at
            // resources/image/gen-<i>/pic.png.
            write(root, "issues/en/gen-" + i + ".json", "{\"articles\": [{\"id\": \"a" + i + "\", \"headline\": \"A\", \"rubric\": \"R\", "
                    + "\"bodyHtml\": \"<p>A</p>\"}], \"assets\": [{\"id\": \"p\", \"path\": \"resources/image/gen-" + i + "/pic.png\", "
                    + picture + "}]}");
        }
        write(root, "index/en.json", index.toString());
        // REPLACE_EXISTING lets writeCdn run again on the same root, as
        // timedUpdateShowsTheNewIssue does.
        Files.copy(Paths.get(PICTURE), new File(root, "pic.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return root;
    }

    /** Puts a CDN of count generated issues in place of the stubs/cdn one. */
    private File serveGeneratedCdn(int count) throws Exception {
        File root = writeCdn(folder.newFolder(), count);
        cdn.shutdown();
        cdn = new CdnServer(root).start();
        return root;
    }

    private File stored(String path) {
        return new File(activity.getExternalFilesDir(null), path);
    }

    @Test
    public void noConnectionViewRetriesOnceTheCdnIsUp() throws Exception {
        // The CDN is down before start so the no-connection view appears. The new default server
        // then lets a click on that view retry.
        cdn.shutdown();
        startHome();
        View noConnection = activity.findViewById(R.id.view_no_connection);
        waitFor(() -> noConnection.getVisibility() == View.VISIBLE);

        cdn = new CdnServer().start();
        noConnection.performClick();
        waitForIssues(3);
        waitFor(() -> activity.findViewById(R.id.pb_loader).getVisibility() == View.GONE);
        assertEquals(View.GONE, noConnection.getVisibility());
    }

    @Test
    public void etagsAndTheDiskCacheServeLaterLoads() throws Exception {
        startWithArticles();
        String indexUrl = CDN + "index/en.json";
        String eTag = DataManager.INSTANCE.getETagIfAny(indexUrl).getIfNoneMatch();
        Issue loaded = DataManager.INSTANCE.getIssueHashMap().get("en-2026-51");

        // A stop and start reloads the index. The wait ends once the map holds a new Issue object
        // for that id.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> DataManager.INSTANCE.getIssueHashMap().get("en-2026-51") != loaded);
        // reduce keeps the last matching request, the one made by the reload.
        RecordedRequest again = cdn.requests.stream().filter(r -> r.getPath().equals("/index/en.json")).reduce((a, b) -> b).get();
        assertEquals(eTag, again.getHeader("If-None-Match"));
        assertNotNull(again.getHeader("If-Modified-Since"));
        assertEquals("Winter break derby", DataManager.INSTANCE.getIssueHashMap().get("en-2026-51").getCover().getMainContent().getHeadline());
        assertEquals(View.GONE, activity.findViewById(R.id.view_no_connection).getVisibility());

        waitForQuiet();
        // With the in-memory map cleared and the CDN shut down, the ETag and the articles can only
        // come from storage.
        controller.pause().stop().destroy();
        DataManager.INSTANCE.getIssueHashMap().clear();
        cdn.shutdown();
        startWithArticles();
        assertEquals(eTag, DataManager.INSTANCE.getETagIfAny(indexUrl).getIfNoneMatch());
        assertEquals("The derby in numbers", DataManager.INSTANCE.getIssueHashMap().get("en-2026-51").getArticles().get(0).getHeadline());
    }

    @Test
    public void articlesAssetsAndCoversAreStored() throws Exception {
        startWithArticles();
        File retina = stored("resources/image/2026-51/derby-1.png");
        File fallback = stored("resources/image/2026-51/derby-2.png");
        waitFor(() -> retina.exists() && fallback.exists());
        waitFor(() -> DataManager.INSTANCE.getIssueHashMap().values().stream().allMatch(issue ->
                ImageLoaderHelper.INSTANCE.isFileInDiscCache(issue.getCover().getAsset().getUrls().get("@2x"))));

        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cdn/resources/image/2026-51/derby-1@2x.png")), Files.readAllBytes(retina.toPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get(PICTURE)), Files.readAllBytes(fallback.toPath()));
        // These are article counts in the issue map's own iteration order.
        assertEquals(Arrays.asList(2, 3, 2), Arrays.asList(DataManager.INSTANCE.getIssueHashMap().values().stream()
                .map(issue -> issue.getArticles().size()).toArray()));
    }

    @Test
    public void anIssueWhoseArticlesCannotBeFetchedLeavesTheOthersLoading() throws Exception {
        File root = writeCdn(folder.newFolder(), 3);
        cdn.shutdown();
        // Requests for gen-1.json drop the connection. All other paths are served from the
        // generated root.
        cdn = new CdnServer(root) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().endsWith("gen-1.json")
                        ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) : super.dispatch(request);
            }
        }.start();
        startHome();
        waitFor(() -> stored("resources/image/gen-0/pic.png").exists() && stored("resources/image/gen-2/pic.png").exists());
        // The other two issues still store their images, and the failed issue is left with no
        // articles.
        assertTrue(DataManager.INSTANCE.getIssueHashMap().get("gen-1").getArticles().isEmpty());
    }

    @Test
    public void anImageWithoutAUrlLeavesTheNextOnesDownloading() throws Exception {
        File root = serveGeneratedCdn(1);
        // The first asset has an empty urls map. The second must still download, and x.png is
        // never written.
        write(root, "issues/en/gen-0.json", "{\"articles\": [], \"assets\": [{\"id\": \"x\", \"path\": \"resources/image/gen-0/x.png\", "
                + "\"urls\": {}}, {\"id\": \"p\", \"path\": \"resources/image/gen-0/pic.png\", \"urls\": {\"@1x\": \"" + CDN + "pic.png\"}}]}");
        startHome();
        waitFor(() -> stored("resources/image/gen-0/pic.png").exists());
        assertFalse(stored("resources/image/gen-0/x.png").exists());
    }

    @Test
    public void timedUpdateShowsTheNewIssue() throws Exception {
        File root = serveGeneratedCdn(2);
        startHome();
        waitForIssues(2);

        // This rewrites the same root the server reads from, so three issues appear on the next
        // fetch. The scheduled alarm is fired by hand.
        writeCdn(root, 3);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        waitForIssues(3);
        // The new newest issue is listed first, headline upper-cased.
        assertEquals("HEADLINE 2 | Sub", shownIssues().get(0));
        waitFor(() -> !DataManager.INSTANCE.getIssueHashMap().get("gen-2").getArticles().isEmpty());
        // After the update another alarm is scheduled.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void startDropsImagesAndEtagsOfIssuesPastTheTwelfth() throws Exception {
        // Fourteen issues run from gen-13 (newest) down to gen-0.
        serveGeneratedCdn(14);
        startHome();
        waitFor(() -> stored("resources/image/gen-0/pic.png").exists() && stored("resources/image/gen-13/pic.png").exists());
        assertNotNull(DataManager.INSTANCE.getETagIfAny(CDN + "issues/en/gen-0.json"));

        controller.pause().stop().destroy();
        cdn.shutdown();
        // On a restart with the CDN down, only the newest twelve (gen-13 to gen-2) keep their
        // images and ETags. gen-1 and gen-0 lose both.
        startHome();
        waitFor(() -> !stored("resources/image/gen-0/pic.png").exists());
        assertFalse(stored("resources/image/gen-1/pic.png").exists());
        assertTrue(stored("resources/image/gen-2/pic.png").exists());
        assertNull(DataManager.INSTANCE.getETagIfAny(CDN + "issues/en/gen-1.json"));
        assertNotNull(DataManager.INSTANCE.getETagIfAny(CDN + "issues/en/gen-2.json"));
    }
}
