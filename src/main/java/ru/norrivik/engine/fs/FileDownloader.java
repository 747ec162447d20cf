/*
 * Downloads a list of URLs one after another into the data folder, reporting through a
 * DownloadAdapter. Each file is written under a ".tmp" name and renamed to its final name only
 * after the whole body has been read. runDownload runs this on a new thread, so every callback
 * comes from that thread. The first exception stops the remaining files and is passed to onError,
 * and onAfterDownload is called only when every file succeeded.
 */
package ru.norrivik.engine.fs;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {

    /**
     * Call order is onPreDownload(total), then for each file onNextFile(name, index counted from
     * 1) followed by onProgress values between 0 and 1, and finally onAfterDownload or onError.
     */
    public interface DownloadAdapter {
        public void onError(Exception e);
        public void onPreDownload(int total);
        public void onNextFile(String resName, int currentIdx);
        public void onProgress(float progress);
        public void onAfterDownload();
    }
    
    static final int BUFFER_SIZE=8192;
    
    private DownloadAdapter adapter;
    
    public void setAdapter(DownloadAdapter adap) {
        adapter = adap;
    }
    
    public void download(String urls[]) {
        // Without an adapter, nothing is downloaded.
        if (adapter == null)
            return;
        try {
            adapter.onPreDownload(urls.length);
            for (int i = 0; i < urls.length; i++) {
                String url = urls[i];
                // The local name is the text after the last '/', so a URL ending in
                // "/files/levels.pack" saves as "levels.pack".
                String resName = url.substring(url.lastIndexOf('/') + 1);
                Log.v("engine", "downloading " + resName);
                Log.v("engine", "from " + url);
                adapter.onNextFile(resName, i + 1);
                downloadFile(new URL(url), resName);
                Log.v("engine", "downloading " + resName + " done");
            }
            adapter.onAfterDownload();
        } catch (Exception e) {
            adapter.onError(e);
        }
    }
    
    private void downloadFile(URL url, String resFileName) throws IOException,
            FileNotFoundException {
        URLConnection cn = url.openConnection();
        // The cast requires an HTTP or HTTPS URL, and for any other scheme the resulting exception
        // reaches onError in download.
        final HttpURLConnection conn = (HttpURLConnection) cn;
        conn.setInstanceFollowRedirects(true);
        // Reading the status code sends the request.
        int statusCode = conn.getResponseCode();
        Log.v("engine", conn.getResponseMessage());
        Log.v("engine", "code:" + statusCode);
        if (statusCode == 302 || statusCode == 301 || statusCode == 303
                || statusCode == 307) {
            // a redirect that was not followed, such as one to another protocol, fails the download
            Log.v("engine", conn.getResponseMessage());
            throw new IOException("Redirect not followed: " + statusCode);
        } else {
            // For example, with a data folder ".../data/hd/", "levels.pack" is written to
            // ".../data/hd/levels.pack.tmp" and later renamed to ".../data/hd/levels.pack".
            String destinationFileName = FileSystem.getDestinationFileName(resFileName);
            String tmpFileName = destinationFileName + ".tmp";
            final File fout = new File(tmpFileName);

            // This is -1 when the server sends no length.
            int len = cn.getContentLength();
            BufferedInputStream in = new BufferedInputStream(cn.getInputStream(), BUFFER_SIZE);
            fout.createNewFile();
            // write the files to the disk
            FileOutputStream fos = new FileOutputStream(fout);
            // Wrap the download cache by a BufferedOutputStream for improve
            // I/O efficiency and do not need to directly access the disk.
            BufferedOutputStream bout = new BufferedOutputStream(fos,
                    BUFFER_SIZE);
            byte[] data = new byte[BUFFER_SIZE];
            int downloaded = 0;
            int x = 0;
            try {
                while ((x = in.read(data, 0, BUFFER_SIZE)) >= 0) {
                    bout.write(data, 0, x);
                    // For example, with len 1000, after 250 bytes onProgress receives 0.25.
                    downloaded += x;
                    // a server that sends no length (-1) gets no progress
                    if (len > 0)
                        adapter.onProgress((float)downloaded/len);
                }
            } finally {
                // close the stream
                bout.close();
                in.close();
                conn.disconnect();
            }
            // This rename is reached only after the loop ends normally. If an exception is thrown,
            // only the partial ".tmp" file is left and the final name is not created.
            fout.renameTo(new File(destinationFileName));
        }
    }
    
    /**
     * Returns at once, and each call gets its own downloader and thread.
     */
    public static void runDownload(final DownloadAdapter adapter, final String urls[]) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                FileDownloader fd = new FileDownloader();
                fd.setAdapter(adapter);
                fd.download(urls);
            }
        }).start();
    }
}
