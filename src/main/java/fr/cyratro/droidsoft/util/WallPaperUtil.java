/*
 * Downloads an image from a URL on a worker thread and sets it as the system wallpaper. The result
 * goes back through a Handler made in changeWallPaper, which calls the listener's success method
 * for message 1 and onFailed for message 0. The Handler is built with no Looper argument, so
 * changeWallPaper must run on a thread that has a Looper, such as the main thread, and the
 * listener runs on that thread.
 */
package fr.cyratro.droidsoft.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WallPaperUtil {

    public static void changeWallPaper(final String imgUrl, final OnWallpaperChangeListener listener, Context mContext){
        new DownloadFileThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only codes 1 and 0 are sent by run(), and any other code is passed on without
                // calling the listener.
                if (msg.what == 1) {
                    listener.onWallPaperChangeSuccess();
                } else if (msg.what == 0) {
                    listener.onFailed();
                }
                super.handleMessage(msg);
            }
        }, imgUrl, mContext).start();
    }

    private static class DownloadFileThread extends Thread{

        private Handler handle;
        private String imgUrl;
        private Context mContext;

        public DownloadFileThread(Handler handle, String imgUrl, Context mContext){
            this.handle = handle;
            this.imgUrl = imgUrl;
            this.mContext = mContext;
        }

        @Override
        public void run() {
            InputStream is = null;
            try {
                is = (InputStream) new URL(imgUrl).getContent();
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
                // WallpaperManager reads the whole stream and applies it, which needs the
                // SET_WALLPAPER permission.
                wallpaperManager.setStream(is);
                handle.sendEmptyMessage(1);
            } catch (MalformedURLException e) {
                handle.sendEmptyMessage(0);
                e.printStackTrace();
            } catch (IOException e) {
                handle.sendEmptyMessage(0);
                e.printStackTrace();
            } finally {
                try {
                    // Close errors are ignored because the result message has already been sent.
                    if (is != null) is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public interface OnWallpaperChangeListener{
        public void onWallPaperChangeSuccess();
        public void onFailed();
    }

}
