/*
 * Checks FileDownloader against the local SdkServer's download path, which serves APK_SIZE bytes,
 * and against a MockWebServer that answers 404. The download helper installs a listener that
 * records start as the negated total and each loading value, and counts down a latch on failure or
 * completion. Each test therefore blocks up to 10 s for the end of the download. Files come from a
 * TemporaryFolder rule, and the size setting is removed after each test.
 */
package com.weldeno.moduel.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldeno.stub.InitApi;
import com.weldeno.stub.SdkServer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Range download: a partial file is resumed from its last byte (re-fetched), and progress covers the whole file; an
 * error answer writes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String url;

    @Before
    public void setUp() throws Exception {
        url = SdkServer.start() + "download/update.apk";
        // The server's download answer is 5000 bytes long.
        SdkServer.get().settings.put(InitApi.APK_SIZE, 5000);
    }

    @After
    public void tearDown() {
        SdkServer.get().settings.remove(InitApi.APK_SIZE);
    }

    private static List<Long> download(FileDownloader downloader, String url) throws Exception {
        final List<Long> progress = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        downloader.setListener(new DownloadListener() {
            @Override
            public void start(long max) {
                // Negated so the total stands apart from progress values in the same list: 5000 is
                // stored as -5000.
                progress.add(-max);
            }

            @Override
            public void loading(long p) {
                progress.add(p);
            }

            @Override
            public void failed(String message) {
                done.countDown();
            }

            @Override
            public void complete(String path) {
                done.countDown();
            }
        });
        downloader.download(url);
        // Fails the test if neither failed nor complete is called within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return progress;
    }

    @Test
    public void partialFileResumesFromItsLastByte() throws Exception {
        File apk = tmp.newFile("update.apk");
        byte[] kept = new byte[2000];
        Arrays.fill(kept, (byte) 0x7F);
        Files.write(apk.toPath(), kept);

        List<Long> progress = download(new FileDownloader(apk.getPath()), url);

        byte[] file = Files.readAllBytes(apk.toPath());
        assertEquals(5000, file.length);
        for (int i = 0; i < 5000; i++) {
            // bytes before the resume point stay as they were; from byte 1999 on they come from the server
            assertEquals("byte " + i, i < 1999 ? (byte) 0x7F : (byte) i, file[i]);
        }
        assertEquals(Long.valueOf(-5000), progress.get(0));
        // Progress is a percentage of the whole file: resuming at byte 1999 of 5000 gives 1999 ×
        // 100 / 5000 = 39.98, so the first value is at least 39.
        assertTrue(progress.get(1) >= 39);
        assertEquals(Long.valueOf(100), progress.get(progress.size() - 1));
    }

    @Test
    public void errorStatusWritesNothingIntoTheFile() throws Exception {
        MockWebServer server = new MockWebServer();
        // The error answer has a body, "not found", which must not land in the file.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
        File apk = tmp.newFile("missing.apk");

        download(new FileDownloader(apk.getPath()), server.url("/update.apk").toString());
        server.shutdown();

        assertEquals(0, apk.length());
    }

    @Test
    public void cancelDeletesThePartialFile() throws Exception {
        File apk = tmp.newFile("cancel.apk");
        Files.write(apk.toPath(), new byte[100]);
        FileDownloader downloader = new FileDownloader(apk.getPath());
        // The download has already finished; cancel deletes the file anyway.
        download(downloader, url);
        downloader.cancel();
        assertFalse(apk.exists());
    }
}
