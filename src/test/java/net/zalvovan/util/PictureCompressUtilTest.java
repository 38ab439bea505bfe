/*
 * Runs PictureCompressUtil.compress with a list of comma-separated target names and a matching
 * list of file URIs for one small PNG. The files are compressed off the test thread, and each
 * written path goes to the listener. The test checks that a.jpg is written as a JPEG of the same
 * width under picture/compress in external storage. It also checks that "../b.jpg" never turns
 * into a file one folder up.
 */
package net.zalvovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorrabex.canteen.MainActivity;
import com.lorrabex.canteen.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PictureCompressUtilTest {

    @Test
    public void picturesGoIntoTheCompressFolderAndNamesOutsideItAreSkipped() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the activity's content root is its WebView, which compress takes as
        // its page.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        File photo = new File(activity.getCacheDir(), "photo.png");
        // A 40 by 30 red image is saved as a PNG in the cache folder, and both URIs below point at
        // it.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        final List<String> results = new ArrayList<>();
        PictureCompressUtil util = new PictureCompressUtil();
        util.setPictureCompressListener(results::add);
        // Names and URIs are paired by position: a.jpg takes the first URI and ../b.jpg the
        // second.
        util.compress(page, "a.jpg,../b.jpg", "file://" + photo.getPath() + ",file://" + photo.getPath());
        // Compression finishes after compress returns, so the test waits until the listener has
        // reported at least one path.
        TestServer.waitFor(() -> !results.isEmpty());

        File compressed = new File(Environment.getExternalStorageDirectory(), "picture/compress/a.jpg");
        assertEquals(compressed.getPath(), results.get(0));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills in only the size fields and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), options);
        byte[] jpeg = Files.readAllBytes(compressed.toPath());
        // A JPEG file starts with the bytes FF D8. The first two bytes are joined into one number
        // to compare them.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));
        // The width stays at 40, so the 40 by 30 source is not scaled down.
        assertEquals(40, options.outWidth);
        // "../b.jpg" would end up at picture/b.jpg, outside the compress folder, so no file may
        // exist there.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "picture/b.jpg").exists());
    }
}
