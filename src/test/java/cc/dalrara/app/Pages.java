package cc.dalrara.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import cc.dalrara.app.ui.acts.WebView;
import cc.dalrara.app.ui.acts.WebView_;
import cc.dalrara.app.utils.WVJBWebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's page and talks to it through the bridge, as the page's script would. */
public class Pages {

    /** The page, with the permissions it asks for at start granted, and the others given. */
    public static WebView_ open(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(WebView_.class, new Intent().putExtra("url", "http://localhost/")).setup().get();
    }

    /** WebViewJavascriptBridge.send(message) of the page. */
    public static void send(String message) {
        ((WVJBWebViewClient) shadowOf(WebView.wv_web).getJavascriptInterface("WVJBInterface")).send(message, "");
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's handler that the app called last. */
    public static String lastCall() {
        return shadowOf(WebView.wv_web).getLastEvaluatedJavascript();
    }

    /** A server on this machine with a plain PNG image of that size at /image.png and text at /broken.png; stop it after. */
    public static HttpServer serveImage(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.createContext("/broken.png", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[]{'t', 'e', 'x', 't'});
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String imageAddress(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
    }

    public static String call(String handler, String json) {
        return "WebViewJavascriptBridge._handle(\"" + handler + "\"," + json + ")";
    }
}
