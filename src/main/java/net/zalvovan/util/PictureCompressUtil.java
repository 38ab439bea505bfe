/*
 * Compresses one or more image files into a fixed folder on external storage and reports the
 * comma-joined output paths. The caller passes matching comma-separated source and target lists. A
 * background thread compresses each pair through NativeUtil. The result then goes to the
 * registered listener on the WebView's thread.
 */
package net.zalvovan.util;

import android.app.Activity;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

public class PictureCompressUtil {
    private static Activity activity;
    private static final String TAG = "PictureCompressUtil";
    private final String externalStorageDirectory =
            Environment.getExternalStorageDirectory().getPath() + "/picture/compress/";
    private PictureCompressListener pictureCompressListener;
    /**
     * Splits both path lists. It also joins the result.
     */
    private String separator = ",";
    /**
     * Holds the comma-joined result of the last loop that ran to its final index, on this
     * instance.
     */
    private String paths = "";


    /**
     * Only the first source is checked for existence. If it is missing, nothing runs and the
     * listener is never called.
     */
    public void compress(final WebView webview, final String toFilePath, final String fromFilePath) {
        File directoryFile = new File(externalStorageDirectory);
        if (!directoryFile.exists()) {
        	directoryFile.mkdirs();
        }
    	String filepath = fromFilePath.split(separator)[0];
    	// "_doc/" paths are relative to the app's private document directory
    	if(filepath.startsWith("file:/")) {
    		filepath = filepath.substring(6);
    	} else if(filepath.startsWith("_doc/")) {
    		// substring(1) removes only the underscore, so "_doc/a.jpg" ends as
    		// ".../apps/H5A39BA0A/doc/a.jpg".
    		filepath = Environment.getDataDirectory().getPath() + "/apps/H5A39BA0A/" + filepath.substring(1);
    	}
        File file = new File(filepath);
        if (file.exists()) {
            new Thread() {
                @Override
                public void run() {
                    String[] fromFilePaths = fromFilePath.split(separator);
                    String path = "";
                    for (int i = 0; i < fromFilePaths.length; i++) {
                        // Target entry i pairs with source entry i. A shorter target list throws
                        // on this worker thread.
                        String topath = externalStorageDirectory + toFilePath.split(separator)[i];
                        String frompath = fromFilePath.split(separator)[i];
                        if(frompath.startsWith("file:/")) {
                    		frompath = frompath.substring(6);
                    	} else if(frompath.startsWith("_doc/")) {
                    		frompath = Environment.getDataDirectory().getPath() + "/apps/H5A39BA0A/" + frompath.substring(1);
                    	}
                        File file = new File(topath);
                        // Targets that resolve outside the folder, such as "../x.jpg", are skipped
                        // and left out of the result.
                        if (isInsideCompressDirectory(file)) {
                            NativeUtil.compressBitmap(frompath, file.getPath());
                            // Each entry carries a leading comma that is stripped later, so ",a,b"
                            // becomes "a,b".
                            path += "," + file.getPath();
                        }
                        if(i == fromFilePaths.length-1) {
                            paths = path.isEmpty() ? "" : path.substring(1);
                        }
                    }
                    // This call's own result: another compress on this instance may replace paths.
                    final String result = path.isEmpty() ? "" : path.substring(1);
                    if (pictureCompressListener != null) {
                        // Posting runs onResult on the WebView's UI thread.
                        webview.post(new Runnable() {
                            @Override
                            public void run() {
                                pictureCompressListener.onResult(result);
                            }
                        });
                    }
                }
            }.start();
        }
    }

    private boolean isInsideCompressDirectory(File file) {
        try {
            // The trailing separator keeps a sibling folder such as "compress2" from passing the
            // prefix test.
            String base = new File(externalStorageDirectory).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Static, so one Activity is shared by all instances.
     */
    public static void setActivity(Activity aty) {
        activity = aty;
    }

    public void setPictureCompressListener(PictureCompressListener pictureCompressListener) {
        this.pictureCompressListener = pictureCompressListener;
    }

    public interface PictureCompressListener {
        public void onResult(String paths);
    }

}
