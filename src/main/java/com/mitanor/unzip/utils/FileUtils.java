/*
 * Static helpers for the unzip screen. They resolve and create the app's external files and OBB
 * directories and report free external storage as a readable size. They also launch the system
 * package installer for an APK, passing a FileProvider URI on API 24 and later and a file URI
 * before that.
 */
package com.mitanor.unzip.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class FileUtils {
    /**
     * Resolved once when the class loads; AssetsCopyUtils writes non-APK entries beneath it.
     */
    public static String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Returns "" when getExternalFilesDir yields null, so a caller's joined path becomes just
     * File.separator plus the file name.
     */
    public static String getAppPrivateFilePath(Context context) {
        File file = context.getExternalFilesDir("");
        if (file == null) {
            return "";
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        // "sdcard/Android/data/<包名>/files/"
        return file.getAbsolutePath();
    }

    /**
     * Creates the OBB directory if it is missing and returns its absolute path.
     */
    public static String getObbPath(Context context) {
        File dir = context.getObbDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();

    }

    /**
     * Bytes available to the app are block size times available blocks. Example: 4096 × 1,000,000
     * = 4,096,000,000 bytes, which byteTransform turns into "3.8G ".
     */
    public static String getSDFreeSpace() {
        File path = Environment.getExternalStorageDirectory(); // 取得sdcard文件路径
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize;
        long availableBlocks;
        blockSize = stat.getBlockSizeLong();
        availableBlocks = stat.getAvailableBlocksLong();
        return byteTransform(blockSize * availableBlocks);
    }
    /**
     * byte转换为KB，MB，GB
     *
     * @param size 字节数
     * @return 带单位的大小
     */
    public static String byteTransform(long size) {
        StringBuilder builder = new StringBuilder();
        DecimalFormat format = new DecimalFormat("0.0");

        // 1024 * 1024 * 1024 is 1,073,741,824, which still fits in an int. Because size is a long,
        // the division is done in long.
        if (size / (1024 * 1024 * 1024) >= 1) {
            builder.append(format.format(size / (1024f * 1024f * 1024f))).append("G ");
        } else if (size / (1024 * 1024) >= 1) {
            builder.append(format.format(size / (1024f * 1024f))).append("M ");

        } else if (size / 1024 >= 1) {
            builder.append(format.format(size / 1024f)).append("K ");

        } else {
            builder.append(size).append("B ");
        }
        return builder.toString();
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer. Any exception,
     * including a FileProvider path error, is caught, printed and shown as a long toast.
     */
    public static void install(Context context, String filePath) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   // 24
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            Uri apkUri = getUriForFile(context, new File(filePath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Each package whose activity resolves this intent is explicitly granted read and
            // write access to the content URI, on top of the read flag set on the intent.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(intent);
        } catch (Exception exp) {
            exp.printStackTrace();
            Toast.makeText(context, "安装失败,请联系客服", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The authority is the package name plus ".FileProvider" and must match a provider declared in
     * the manifest. The file must also lie under one of that provider's configured paths, or
     * FileProvider.getUriForFile throws IllegalArgumentException.
     */
    public static Uri getUriForFile(Context context, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.i("BfUtils", "getUriForFile: " + context.getPackageName() + ".FileProvider");
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
