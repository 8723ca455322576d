package de.telsalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import de.telsalix.db.DataManager;
import de.telsalix.db.dao.ResponsesDao;
import de.telsalix.domain.Response;
import de.telsalix.server.Server;
import de.telsalix.ui.fragment.BrowserFragment;
import de.telsalix.ui.fragment.QrCodeScannerFragment;
import de.telsalix.ui.fragment.news.NewsHomeFragment;

/** J26 (QR scan) and J29 (the stored copy of a feed shown offline). */
public class QrOfflineTest extends AppTest {
    private static final ProxySelector DEFAULT_PROXIES = ProxySelector.getDefault();

    @After
    public void networkBack() {
        ProxySelector.setDefault(DEFAULT_PROXIES);
    }

    /** J26: the scanner asks for the camera; refused, the settings hint shows; granted, a scanned code opens its news article. */
    @Test
    public void scannedCodeOpensTheNewsArticle() throws Exception {
        startApp();
        drawer(R.string.menu_scanner);
        answerCameraRequest(PackageManager.PERMISSION_DENIED);
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.notification_camera_permission)));
        assertFalse(content() instanceof QrCodeScannerFragment);

        drawer(R.string.menu_scanner);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerCameraRequest(PackageManager.PERMISSION_GRANTED);
        QrCodeScannerFragment scanner = (QrCodeScannerFragment) content();
        // Robolectric never creates the preview's surface: the holder's callbacks are told it is there.
        SurfaceView preview = scanner.requireView().findViewById(R.id.fragment_qr_code_scanner_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertSame(scanner, content());
        shadowOf(camera).invokePreviewCallback(frame(camera, Server.getNewsArticleUrl("news-101")));
        waitFor(() -> texts(content().requireView()).contains("Parliament passes hospital reform"));
    }

    /** QR routing: a web page opens in the browser, whose back walks its pages first; a blog article's code opens it. */
    @Test
    public void codesOpenWebPagesAndBlogArticles() {
        startApp();
        String page = Server.FEED_HOST + "datenschutz/";
        activity.processQrCodeData(page);
        idle();
        WebView web = content().requireView().findViewById(R.id.fragment_browser_web_content);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Robolectric's web view keeps no history: the test records each page it loads, as a device would.
        shadowOf(web).pushEntryToHistory(page);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Server.FEED_HOST + "register");
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        assertTrue(content() instanceof BrowserFragment);
        assertEquals(page, web.getUrl());
        activity.onBackPressed();
        assertTrue(content() instanceof NewsHomeFragment);

        activity.processQrCodeData(Server.getBlogArticleUrl("blog-1101"));
        waitFor(() -> texts(content().requireView()).contains("A Monday with twelve house calls"));
    }

    /** J29: the news home loaded once shows its items again when the network is down. */
    @Test
    public void feedLoadedOnceShowsOffline() throws Exception {
        startApp();
        waitFor(() -> texts(content().requireView()).contains("Parliament passes hospital reform"));
        Fragment online = content();
        networkDown();
        activity.findViewById(R.id.sidesheet_logo).performClick();
        waitFor(() -> content() != online && texts(content().requireView()).contains("Parliament passes hospital reform"));
    }

    /** A feed that arrives again replaces its stored copy. */
    @Test
    public void newerFeedReplacesTheStoredCopy() {
        startApp();
        ResponsesDao responses = DataManager.getInstance().getResponsesDao();
        String url = Server.FEED_ROOT + "impressum";
        responses.save(new Response(url, "<rss><channel><title>Old imprint</title></channel></rss>"));
        drawer(R.string.menu_about);
        waitFor(() -> responses.get(url).data.contains("Stand-in Medical Publishers"));
    }

    private void drawer(int entry) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        click(activity.findViewById(R.id.sidesheet_recycler), activity.getString(entry));
    }

    private void answerCameraRequest(int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }

    /** A preview frame (NV21: luminance first) showing the QR code of text on white, or white alone for null. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    nv21[(y + 50) * size.width + x + 50] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }

    /**
     * The network goes down: Android reports no network (what Server checks through NetworkUtils), every
     * connection fails (all of this JVM's HTTP goes to a proxy nobody listens on, as if no network were there;
     * restored after the test), and Volley's own disk cache is emptied, so the app's stored copy is all that can answer.
     */
    private void networkDown() {
        shadowOf(activity.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        for (File file : new File(activity.getCacheDir(), "volley").listFiles()) {
            file.delete();
        }
    }
}
