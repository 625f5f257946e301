/*
 * Robolectric tests, with native graphics so text and bitmaps get real sizes, of the auto-sizing
 * text view, the square layout and the image loader. Each test takes its context from a freshly
 * set-up activity. The image test serves the app's coin PNG from a local HTTP server and waits for
 * it to replace the placeholder.
 */
package com.garbevan.guessdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private static final int EXACTLY = View.MeasureSpec.EXACTLY;

    @Test
    public void autoSizeShrinksLongTextToFitItsBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoResizeTextView view = new AutoResizeTextView(activity, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(120, 60));
        view.setTextSizeFull(30, 1);
        view.measure(View.MeasureSpec.makeMeasureSpec(120, EXACTLY), View.MeasureSpec.makeMeasureSpec(60, EXACTLY));
        view.layout(0, 0, 120, 60);

        // A one-character text already fits, so it is expected to keep the starting size of 30.
        view.setTextAutoSize("1");
        assertEquals(30, view.getTextSize(), 0.01);

        String text = "Поддержите проект вашей оценкой и отзывом на Google Play!";
        view.setTextAutoSize(text);
        assertTrue(view.getTextSize() < 30);
        // The paint is copied so measuring does not touch the view's own paint. A StaticLayout at
        // the view's 120-pixel width then proves the shrunk text wraps within the 60-pixel height.
        TextPaint paint = new TextPaint(view.getPaint());
        StaticLayout layout = new StaticLayout(text, paint, 120, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        assertTrue(layout.getHeight() <= 60);

        // With the cap lowered to 20, even short text that fitted at 30 must come out at 20.
        view.setMaxTextSize(20);
        view.setTextAutoSize("1");
        assertEquals(20, view.getTextSize(), 0.01);
    }

    @Test
    public void squareLayoutTakesItsWidthFromItsHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SquareLayoutHorisontal square = new SquareLayoutHorisontal(activity);
        // Offered 200 wide and 50 high, both exact, the layout must take 50 for both sides.
        square.measure(View.MeasureSpec.makeMeasureSpec(200, EXACTLY), View.MeasureSpec.makeMeasureSpec(50, EXACTLY));
        assertEquals(50, square.getMeasuredWidth());
        assertEquals(50, square.getMeasuredHeight());
    }

    @Test
    public void imageLoaderShowsPlaceholderThenTheFetchedImage() throws Exception {
        // The path is relative, so the test expects to run from the module directory.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/coin.png"));
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/coin.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ImageView view = new ImageView(activity);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/coin.png";
            new ImageLoader(activity).DisplayImage(url, R.drawable.progress, view);
            // Checked right away, so the placeholder must already be set when DisplayImage
            // returns.
            assertEquals(R.drawable.progress, shadowOf(view.getDrawable()).getCreatedFromResId());

            // The wait ends once the view holds a bitmap drawable not created from the placeholder
            // resource, that is, the fetched image.
            Ui.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                    && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.progress);
            assertEquals(64, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            // Inside finally, so the server stops at once even when an assertion fails.
            server.stop(0);
        }
    }
}
