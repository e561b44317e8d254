/*
 * Robolectric tests that drive the fact-sheet, downloaded-files and creditor-information pages
 * through view clicks. They check the results against the server's JSON and PDF files read from
 * disk, against the download list kept in GeneralPreferences, and against the intents and toasts
 * the activity produces. Every test starts from cleared static state, an English user who has
 * agreed, a fresh handshake and a running MainActivity. Downloads finish asynchronously, so tests
 * poll the stored download list through waitForList before they assert on files or icons.
 */
package com.weltatix.investor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltatix.investor.fragments.FragmentCreditorInformation;
import com.weltatix.investor.fragments.FragmentDownloadedFiles;
import com.weltatix.investor.fragments.FragmentFactSheet;
import com.weltatix.investor.network.CustomDownloadManager;
import com.weltatix.investor.objects.InfoObject;
import com.weltatix.investor.objects.SplashActivity;
import com.weltatix.investor.utils.GeneralPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Downloading, opening, sharing and deleting PDFs; the creditor information page. */
@RunWith(RobolectricTestRunner.class)
public class PdfFilesTest {

    private MainActivity main;
    /**
     * The "info" array of the English fact-sheet data. The tests assume row i of the fact-sheet
     * list shows entry i of this array.
     */
    private JSONArray sheets;

    /**
     * The order matters: resetApp clears state left by earlier tests, the agreement must be stored
     * before MainActivity starts, and handshake registers a valid UID that the downloads need.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        TestSupport.agreed("en");
        TestSupport.handshake();
        main = TestSupport.startMain();
        sheets = server("fact-sheet");
    }

    @Test
    public void downloadIconSavesThePdfAndTheRowOpensIt() throws Exception {
        // Row 0 shows the first sheet, which the tests treat as the newest.
        View row = factSheets().getChildAt(0);
        click(row, R.id.presentation_download);
        waitForList(1);

        JSONObject newest = sheets.getJSONObject(0);
        // A download is saved in the Files folder under the sheet's title plus ".pdf", not under
        // its url.
        File saved = new File(TestSupport.filesFolder(), newest.getString("title") + ".pdf");
        // Compares the saved file byte for byte with the server's PDF named by the sheet's url
        // field.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/pdf/" + newest.getString("url"))),
                Files.readAllBytes(saved.toPath()));
        assertEquals(newest.getString("url"), downloaded().getJSONObject(0).getString("url"));
        // icon() reads the resource id the drawable was created from, so this shows the row
        // switched to the downloaded state.
        assertEquals(R.drawable.downloaded_icon, icon(row, R.id.presentation_download));

        // Once the file is saved, tapping the row itself opens it through a content URI of the
        // app's provider rather than a file path.
        row.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content://com.weltatix.investor.provider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/Files/" + saved.getName()));
    }

    @Test
    public void anExpiredHandshakeFailsTheDownloadAndShakesHandsAgain() throws Exception {
        View row = factSheets().getChildAt(1);
        // Replaces the UID the handshake registered with one the server has never seen, and keeps
        // it so the test can show the app replaced it.
        SplashActivity.generateNewUID();
        String expired = SplashActivity.getUID();
        click(row, R.id.presentation_download);
        TestSupport.waitForIdleNetwork();

        assertEquals(main.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloaded().length());
        assertEquals(R.drawable.download_icon, icon(row, R.id.presentation_download));
        // After the failed download the app holds a new UID, which lets the second click below
        // succeed.
        assertNotEquals(expired, SplashActivity.getUID());

        click(row, R.id.presentation_download);
        waitForList(1);
    }

    @Test
    public void shareIconSendsTheShortLinkOrToastsWhenOffline() throws Exception {
        ListView list = factSheets();
        // Sharing builds a chooser whose text carries a short link, checked in assertShared.
        click(list.getChildAt(0), R.id.presentation_share_pdf);
        assertShared(sheets.getJSONObject(0).getString("title"));

        // Once every request fails to connect, no link can be fetched, so the share ends in an
        // error toast instead of a chooser.
        TestSupport.goOffline();
        click(list.getChildAt(0), R.id.presentation_share_pdf);
        TestSupport.waitForIdleNetwork();
        assertEquals(main.getString(R.string.share_pdf_link_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedFilesAreListedNewestFirstAndOpenShareAndDelete() throws Exception {
        ListView list = factSheets();
        // Row 2 is downloaded before row 0. If the downloaded list kept download order, sheet 2
        // would come first, so the assertions below show the list puts sheet 0 first.
        click(list.getChildAt(2), R.id.presentation_download);
        waitForList(1);
        click(list.getChildAt(0), R.id.presentation_download);
        waitForList(2);

        list = (ListView) TestSupport.open(main, new FragmentDownloadedFiles()).getView().findViewById(R.id.downloaded_items);
        String newest = sheets.getJSONObject(0).getString("title");
        assertEquals(newest, name(list, 0));
        assertEquals(sheets.getJSONObject(2).getString("title"), name(list, 1));

        // Each row of the downloaded list has its own read, share and delete buttons.
        click(list.getChildAt(0), R.id.downloaded_read_button);
        assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith(newest + ".pdf"));
        click(list.getChildAt(0), R.id.downloaded_share_button);
        assertShared(newest);

        File file = new File(TestSupport.filesFolder(), newest + ".pdf");
        assertTrue(file.exists());
        // Deleting removes the file, the adapter row and the stored entry. Only sheet 2's entry
        // may remain.
        click(list.getChildAt(0), R.id.downloaded_delete_button);
        assertEquals(main.getString(R.string.deletion_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, downloaded().length());
        assertEquals(sheets.getJSONObject(2).getString("url"), downloaded().getJSONObject(0).getString("url"));
    }

    @Test
    public void creditorPageShowsItsDescriptionAndDownloadsOpensAndSharesItsPdf() throws Exception {
        View view = TestSupport.open(main, new FragmentCreditorInformation()).getView();
        JSONObject creditor = server("creditor-information").getJSONObject(0);
        assertEquals(creditor.getString("description"),
                ((TextView) view.findViewById(R.id.creditor_description)).getText().toString());

        // The download icon only saves the file; the null check below shows it starts no activity.
        click(view, R.id.creditor_download_icon);
        waitForList(1);
        assertEquals(R.drawable.downloaded_icon, icon(view, R.id.creditor_download_icon));
        assertNull(shadowOf(main).getNextStartedActivity());
        // The download button opens the file the icon saved.
        click(view, R.id.creditor_download_button);
        assertEquals(creditor.getString("title") + ".pdf",
                shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());

        click(view, R.id.creditor_share_icon);
        assertShared(creditor.getString("title"));
    }

    @Test
    public void aRowReusedWhileItsPdfDownloadsShowsTheItemItNowHolds() throws Exception {
        ListView list = factSheets();
        // Builds a row outside the ListView's children, so the test owns it and can recycle it by
        // hand.
        View row = list.getAdapter().getView(0, null, list);
        click(row, R.id.presentation_download);
        // Recycles the same row for position 1 while position 0's download is still running.
        list.getAdapter().getView(1, row, list);
        waitForList(1);
        // When position 0's download finishes, the recycled row must keep showing position 1's
        // state, which is not downloaded.
        assertEquals(R.drawable.download_icon, icon(row, R.id.presentation_download));
    }

    @Test
    public void creditorPageStoredWithoutAnItemStaysEmptyOffline() throws Exception {
        // Stores an empty creditor array. Offline, the page can only use this stored copy and must
        // show an empty description instead of failing.
        new GeneralPreferences(main).saveValue("creditor-information", "[]", 0);
        TestSupport.goOffline();
        View view = TestSupport.open(main, new FragmentCreditorInformation()).getView();
        assertEquals("", ((TextView) view.findViewById(R.id.creditor_description)).getText().toString());
    }

    @Test
    public void theDownloadedListKeepsOneEntryPerUrl() throws Exception {
        GeneralPreferences preferences = new GeneralPreferences(main);
        InfoObject first = InfoObject.getFromJSONObject(sheets.getJSONObject(0));
        InfoObject second = InfoObject.getFromJSONObject(sheets.getJSONObject(1));
        // updateFilesList with false returns true for each add, including the repeated url below,
        // yet only two entries are kept.
        assertTrue(preferences.updateFilesList(first, false));
        assertTrue(preferences.updateFilesList(second, false));
        assertTrue(preferences.updateFilesList(InfoObject.getFromJSONObject(sheets.getJSONObject(0)), false));
        assertEquals(2, downloaded().length());

        // Points the entry at a file that does not exist, so deleteFile has nothing to remove and
        // returns false.
        first.setDirectory(new File(TestSupport.filesFolder(), "gone.pdf"));
        CustomDownloadManager manager = CustomDownloadManager.getInstance(main);
        assertFalse(manager.deleteFile(first));
        // Even so, the entry for the first url is no longer listed as downloaded, while the second
        // stays.
        assertFalse(manager.isDownloaded(first.getUrl()));
        assertTrue(manager.isDownloaded(second.getUrl()));
        // The first entry is already gone, so this call with true is expected to return false.
        assertFalse(preferences.updateFilesList(first, true));
    }

    /**
     * Each call opens a new FragmentFactSheet and waits for its data, so views from an earlier
     * call are no longer the shown list.
     */
    private ListView factSheets() throws Exception {
        return (ListView) TestSupport.open(main, new FragmentFactSheet()).getView().findViewById(R.id.list_of_fact_sheets);
    }

    /**
     * Waits for the chooser because the link in the shared text arrives through a network request.
     */
    private void assertShared(String title) throws Exception {
        Intent chooser = TestSupport.waitForStartedActivity(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a newline, then the link.
        String[] text = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(title, text[0]);
        // The line is passed as the failure message so a wrong link shows up in the report.
        assertTrue(text[1], text[1].startsWith("https://ws.airline-investor.example/s/"));
    }

    private void waitForList(int size) throws Exception {
        TestSupport.waitUntil(() -> downloaded().length() == size);
        // The extra 100 ms lets the view update that follows the save run before callers check
        // icons.
        TestSupport.settle(100);
    }

    private static JSONArray downloaded() throws Exception {
        // Reads preferences afresh on each call and parses the stored string as a JSON array.
        return new JSONArray(new GeneralPreferences(TestSupport.app()).getDownloadedFileList());
    }

    private static JSONArray server(String type) throws Exception {
        // Reads the file from disk rather than over HTTP, e.g. type "fact-sheet" reads
        // stubs/server/data/info/en/fact-sheet.json.
        return new JSONObject(Files.readString(Paths.get("stubs/server/data/info/en/" + type + ".json"))).getJSONArray("info");
    }

    private static void click(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    private static int icon(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String name(ListView list, int position) {
        // Reads a laid-out child of the list, so position must be within the rows on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.downloaded_file_name)).getText().toString();
    }
}
