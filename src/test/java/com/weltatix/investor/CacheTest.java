/*
 * Robolectric tests for the per-language data cache in GeneralPreferences and its versions, the
 * service codes of ServiceMessages, the image cache and the PNG cleanup at launch. Each test
 * starts from TestSupport.resetApp(). Expected lists are read from the JSON files under
 * stubs/server/data/info and compared as sorted title lists, so item order does not matter. Tests
 * that go offline check that data is served from what was stored earlier.
 */
package com.weltatix.investor;

import android.graphics.Bitmap;
import android.widget.ListView;

import com.android.volley.Request;
import com.weltatix.investor.fragments.FragmentFactSheet;
import com.weltatix.investor.network.MemoryCache;
import com.weltatix.investor.network.SingletonRequest;
import com.weltatix.investor.network.WSUtil;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.Constants;
import com.weltatix.investor.utils.Error;
import com.weltatix.investor.utils.GeneralPreferences;
import com.weltatix.investor.utils.ServiceMessages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The image cache, the data cache per language and its versions; service codes. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Used as the preference key, as the type segment of the service URL and as the name of the
     * expected JSON file.
     */
    private static final String FACT_SHEET = "fact-sheet";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void pageDataIsStoredAndShownAgainWithoutTheServer() throws Exception {
        TestSupport.agreed("en");
        MainActivity main = TestSupport.startMain();
        // Online, the first start shows the English fact sheets, stores them under the language
        // key together with the served version, and marks them downloaded.
        assertEquals(titles(info("en")), rows(main));
        GeneralPreferences preferences = new GeneralPreferences(main);
        assertEquals(titles(info("en")), titles(new JSONArray(preferences.getValueByKey(FACT_SHEET))));
        assertEquals(server("en", FACT_SHEET).getLong("version"), preferences.getVersion(FACT_SHEET));
        assertTrue(main.isDataDownloaded(FACT_SHEET));

        TestSupport.goOffline();
        // The listener records every request the queue finishes; an empty list after showing the
        // page proves the rows came from storage, not from the network.
        final List<Request<?>> sent = new ArrayList<>();
        SingletonRequest.getInstance(main).getRequestQueue().addRequestFinishedListener(sent::add);
        assertEquals(titles(info("en")), rows(main));
        assertEquals(0, sent.size());

        // After a reset while offline the data is no longer marked downloaded, yet the English
        // rows must still appear.
        main.finish();
        TestSupport.resetApp();
        TestSupport.goOffline();
        main = TestSupport.startMain();
        assertFalse(main.isDataDownloaded(FACT_SHEET));
        assertEquals(titles(info("en")), rows(main));
    }

    @Test
    public void eachLanguageKeepsItsOwnDataAndVersion() throws Exception {
        GeneralPreferences preferences = TestSupport.agreed("tr");
        MainActivity main = TestSupport.startMain();
        assertEquals(titles(info("tr")), rows(main));

        // Switching to English reads other keys, so nothing is stored there yet: the default value
        // and version 0.
        preferences.setLanguage("en");
        assertEquals(Constants.DEFAULT_PREFERENCE_VALUE, preferences.getValueByKey(FACT_SHEET));
        assertEquals(0, preferences.getVersion(FACT_SHEET));
        assertFalse(main.isDataDownloaded(FACT_SHEET));
        assertEquals(titles(info("en")), rows(main));

        // Switching back shows the Turkish list and version kept untouched by the English
        // download.
        preferences.setLanguage("tr");
        assertEquals(titles(info("tr")), titles(new JSONArray(preferences.getValueByKey(FACT_SHEET))));
        assertEquals(server("tr", FACT_SHEET).getLong("version"), preferences.getVersion(FACT_SHEET));
    }

    @Test
    public void upToDateKeepsTheStoredListAndBadUrlsStoreNothing() throws Exception {
        GeneralPreferences preferences = TestSupport.agreed("en");
        String base = "https://investor-api.example/investorapp-ws/info/";
        // Version 0 in the URL forces a full download; the stored version then goes into the next
        // URL.
        Object[] fresh = download(base + "en/fact-sheet/0", FACT_SHEET);
        assertEquals(false, fresh[1]);
        String stored = preferences.getValueByKey(FACT_SHEET);
        long version = preferences.getVersion(FACT_SHEET);

        // With the current version the callback gets no error, the message "up-to-date" and the
        // stored list, and the stored list and version stay as they were.
        Object[] upToDate = download(base + "en/fact-sheet/" + version, FACT_SHEET);
        assertEquals(false, upToDate[1]);
        assertEquals("up-to-date", upToDate[2]);
        assertEquals(stored, upToDate[0].toString());
        assertEquals(stored, preferences.getValueByKey(FACT_SHEET));
        assertEquals(version, preferences.getVersion(FACT_SHEET));

        // An unknown type reports an error with no list and stores nothing under its key.
        Object[] unknownType = download(base + "en/no-such-type/0", "no-such-type");
        assertNull(unknownType[0]);
        assertEquals(true, unknownType[1]);
        assertEquals("invalid type", unknownType[2]);
        assertEquals(Constants.DEFAULT_PREFERENCE_VALUE, preferences.getValueByKey("no-such-type"));
    }

    @Test
    public void serviceCodesTellSuccessOrFailure() {
        ServiceMessages messages = new ServiceMessages();
        for (String code : new String[]{"100", "101", "102", "199"}) {
            assertTrue(code, messages.getErrorMessage(code).getStatus());
        }
        // The empty code also counts as failure and still has a non-empty message.
        for (String code : new String[]{"201", "301", "302", "303", "399", "500", ""}) {
            Error error = messages.getErrorMessage(code);
            assertFalse(code, error.getStatus());
            assertFalse(code, error.getMessage().isEmpty());
        }
    }

    @Test
    public void anImageIsFetchedOnceKeptAsPngAndReadBackOffline() throws Exception {
        String url = "https://www4.investor-ws.example/investorapp-ws/image/slider-1";
        Bitmap fetched = TestSupport.image(url);
        assertNotNull(fetched);
        // The image is written to the files folder as slider-1.png; the first four bytes are read
        // as ISO-8859-1 so each byte maps to exactly one char.
        byte[] png = Files.readAllBytes(new File(TestSupport.filesFolder(), "slider-1.png").toPath());
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));

        TestSupport.goOffline();
        Bitmap cached = TestSupport.image(url);
        assertNotNull(cached);
        assertEquals(fetched.getWidth(), cached.getWidth());

        // A fresh MemoryCache still returns the bitmap, and the same instance on each get.
        MemoryCache memory = new MemoryCache(TestSupport.app());
        assertNotNull(memory.get(url));
        assertSame(memory.get(url), memory.get(url));
    }

    @Test
    public void launchDeletesThePngsOnlyWhenTheyTotalOver20MiB() throws Exception {
        // Storing the user-agreement list with the version from the test data is the setup after
        // which this launch is expected to reach MainActivity.
        TestSupport.agreed("en").saveValue("user-agreement", "[]", server("en", "user-agreement").getLong("version"));
        File folder = TestSupport.filesFolder();
        folder.mkdirs();
        // Only the PNGs count: 10 MiB + 10 MiB is exactly 20 MiB, not over it, so clearCache keeps
        // both and ignores the 30 MiB PDF.
        File pdf = sized(new File(folder, "report.pdf"), 30L << 20);
        File first = sized(new File(folder, "a.png"), 10L << 20);
        File second = sized(new File(folder, "b.png"), 10L << 20);
        MemoryCache.clearCache(TestSupport.app());
        assertTrue(first.exists() && second.exists());

        // One more byte makes 20 MiB + 1, so the launch deletes every PNG while the PDF stays.
        File third = sized(new File(folder, "c.png"), 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStartedActivity(splash).getComponent().getClassName());
        assertFalse(first.exists() || second.exists() || third.exists());
        assertTrue(pdf.exists());
    }

    private static List<String> rows(MainActivity main) throws Exception {
        ListView list = (ListView) TestSupport.open(main, new FragmentFactSheet()).getView().findViewById(R.id.list_of_fact_sheets);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((InfoObject) list.getAdapter().getItem(i)).getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static JSONArray info(String language) throws Exception {
        return server(language, FACT_SHEET).getJSONArray("info");
    }

    private static JSONObject server(String language, String type) throws Exception {
        return new JSONObject(Files.readString(Paths.get("stubs/server/data/info/" + language + "/" + type + ".json")));
    }

    private static List<String> titles(JSONArray items) throws Exception {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getString("title"));
        }
        Collections.sort(titles);
        return titles;
    }

    private static Object[] download(String url, String key) throws Exception {
        Object[] result = new Object[4];
        // The array lets the lambda store results; result[3] marks completion, because list and
        // message may be null.
        new WSUtil().downloadJSONArray(url, TestSupport.app(), key, (list, hasError, message) -> {
            result[0] = list;
            result[1] = hasError;
            result[2] = message;
            result[3] = true;
        });
        TestSupport.waitUntil(() -> result[3] != null);
        return result;
    }

    private static File sized(File file, long length) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its exact size without writing the contents.
            out.setLength(length);
        }
        return file;
    }
}
