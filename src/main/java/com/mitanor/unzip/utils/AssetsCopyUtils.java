/*
 * Streams a bundled asset archive through a ZipInputStream. File entries whose names contain
 * ".apk" are written to the app's external files directory, and all other files and folders go
 * under the external storage root. Progress and the outcome are reported to the listener. onStart
 * fires before the asset is opened, and onSuccess fires only after every entry is written and the
 * stream is closed. The work runs synchronously on the caller's thread, which in MainActivity is a
 * worker thread.
 */
package com.mitanor.unzip.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.mitanor.unzip.listener.CopyAssetsListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsCopyUtils {


    /**
     * 解压zip文件
     *
     * @param context         上下文
     * @param copyAssetsListener 文件拷贝监听
     */
    public static void unzip(final Context context, CopyAssetsListener copyAssetsListener) {
        // Called only so the OBB directory gets created; the returned path is dropped.
        FileUtils.getObbPath(context);
        AssetManager assetManager = context.getAssets();
        String sd_save_path = FileUtils.SD_CARD_PATH;

        // Fires before the asset opens, so the UI shows its tip even when opening fails and
        // onError follows.
        copyAssetsListener.onStart();
        try {
            InputStream dataSource = assetManager.open("mitanor.zip");
            Log.e("unzip>>>>", "dataSource.available()" + 0L);
            //解析压缩包文件
            ZipInputStream zin = new ZipInputStream(dataSource);
            //获取zip
            ZipEntry ze = zin.getNextEntry();
            // num sums getSize of each entry as it is reached, and total keeps the largest value
            // num has had. copy counts the bytes written across all entries.
            long total = 0;
            long num = 0;
            long copy = 0;
            //遍历所有目录和文件
            while (ze != null) {
                num += ze.getSize();
                if (total < num) {
                    total = num;
                }
                // Entry names are appended to the target directory unchanged. A nested file
                // therefore needs its parent directory to exist already, or FileOutputStream
                // throws FileNotFoundException and the whole unzip ends through onError.
                if (!ze.isDirectory()) {
                    //文件，新建
                    String path;
                    if (ze.getName().contains(".apk")) {
                        path = FileUtils.getAppPrivateFilePath(context) + File.separator + ze.getName();
                    }else {
                        path = sd_save_path + File.separator + ze.getName();
                    }
                    File file = new File(path);
                    // Opening the stream replaces any existing file at that path.
                    FileOutputStream out = new FileOutputStream(file);
                    //读取io流
                    byte[] buffer = new byte[1024];
                    int index;
                    try {
                        // zin.read returns only the current entry's bytes and -1 at its end, so
                        // each entry fills just its own file, 1024 bytes at a time.
                        while ((index = zin.read(buffer)) != -1) {
                            out.write(buffer, 0, index);
                            copy += index;
                            // Example: after entries of 400 and 600 bytes, total is 1000. Once 250
                            // bytes are copied, progress is 25. Entries of unknown size (-1), as in
                            // a streamed archive, leave total at 0 and the progress at 0.
                            int progress = total > 0 ? (int) ((copy * 100) / total) : 0;
                            // Fires once per buffer, so a large entry posts many progress
                            // messages.
                            copyAssetsListener.onProgress(progress);

                        }
                    } finally {
                        // Closes the file even when a read or write throws; the exception still
                        // reaches the outer catch.
                        out.close();
                    }
                } else {
                    //文件夹，进行拼接作为新的目录
                    //除去最后的/
                    String dirs = ze.getName().substring(0, ze.getName().length() - 1);
                    File decompressDir = new File((sd_save_path + File.separator + dirs));
                    decompressDir.mkdir();
                }

                //定位到下个文件或者目录
                ze = zin.getNextEntry();
            }
            // Closing the ZipInputStream also closes the asset stream it wraps.
            zin.close();

            copyAssetsListener.onSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            copyAssetsListener.onError(e);
        } catch (IOException e) {
            e.printStackTrace();
            copyAssetsListener.onError(e);
        }


    }


}
