/*
 * Runs the update check of the options screen against a local HTTP server that serves a stub
 * version list. The server's URL is written into AppBase.Sys_ServerUrl. The test covers three
 * cases in order: a list with the same version, a list with a newer one that leads to a download
 * intent, and a stopped server.
 */
package tzone.lbs;

import android.content.Intent;
import android.widget.TextView;

import com.obvania.location.AppBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    private HttpServer server;
    /**
     * The handler reads this field on each request, so the test can change the advertised version
     * between checks without restarting the server.
     */
    private String versionList;

    @Before
    public void setUp() throws Exception {
        TestData.storage();
        // The stub of the update server, served from this machine.
        versionList = new String(Files.readAllBytes(Paths.get("stubs/update-server/version.xml")), StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back when building the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/android/version.xml", exchange -> {
            byte[] body = versionList.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        AppBase.Sys_ServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/android/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void checkUpdate(OptionsActivity screen, String toast) throws InterruptedException {
        // Clearing earlier toasts makes the await below wait for the one this click produces.
        ShadowToast.reset();
        screen.findViewById(R.id.btnUpdate).performClick();
        // await idles the main looper while waiting, so a toast posted after a background request
        // can appear.
        TestData.await(5000, () -> ShadowToast.getLatestToast() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateCheckAgainstTheServer() throws Exception {
        OptionsActivity screen = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // The app reports v1.0, and the stub lists id="1.0", so the first check must find no
        // update.
        assertEquals("v1.0", ((TextView) screen.findViewById(R.id.txtVersion)).getText().toString());

        checkUpdate(screen, "已经是最新版本");

        // With the stub now listing 1.1 the server is newer, so the screen shows lan_3 and starts
        // a download.
        versionList = versionList.replace("id=\"1.0\"", "id=\"1.1\"");
        checkUpdate(screen, screen.getString(R.string.lan_3));
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppBase.Sys_ServerUrl + "ips_android.apk", download.getDataString());
        // An implicit view intent, so any app that handles the link can open the APK URL.
        assertNull("no stock browser here: any app that views the link", download.getComponent());

        // With the server down the request fails, giving the connection-error toast.
        server.stop(0);
        checkUpdate(screen, "无法连接服务器！");
    }
}
