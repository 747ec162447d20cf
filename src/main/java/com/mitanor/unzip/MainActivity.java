/*
 * Shows the resource-preparation screen and starts a worker thread that runs
 * AssetsCopyUtils.unzip. The unzip listener's callbacks become Messages posted to a main-looper
 * Handler, which updates the tip text, the progress bar and the install button. On success the
 * handler calls install, which hands every file in the app's external files directory whose name
 * contains ".apk" to FileUtils.install. The install button repeats that step. A second back press
 * within two seconds finishes the activity.
 */
package com.mitanor.unzip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.welberex.FarmFrenzy3.R;
import com.mitanor.unzip.listener.CopyAssetsListener;
import com.mitanor.unzip.utils.AssetsCopyUtils;
import com.mitanor.unzip.utils.FileUtils;

import java.io.File;

public class MainActivity extends Activity {
    /**
     * start
     */
    private static final int WHAT_UNZIP_START = 1;
    /**
     * progress
     */
    public static final int WHAT_UNZIP_PROGRESS = 2;
    /**
     * success
     */
    public static final int WHAT_UNZIP_SUCCESS = 3;
    /**
     * fail
     */
    public static final int WHAT_UNZIP_FAILED = 4;


    private TextView mCopyTip;
    private TextView mInstallSpace;
    private ProgressBar mCopyProgressBar;
    private TextView mInstallBtn;
    private TextView mCustomerService;
    private TextView mAppVersion;


    /**
     * Bound to the main looper, so views are only touched on the UI thread even though the
     * listener callbacks arrive on the worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Disables and grays the install button and shows msg.obj. onError also posts this
                // code with its own text, so after a failure the button stays disabled.
                case WHAT_UNZIP_START:
                    mInstallBtn.setClickable(false);
                    mInstallBtn.setBackground(getResources().getDrawable(R.drawable.bf_install_btn_gray));
                    mCopyTip.setText(msg.obj.toString());
                    break;
                // arg1 carries the 0 to 100 value computed in unzip.
                case WHAT_UNZIP_PROGRESS:
                    mCopyProgressBar.setProgress(msg.arg1);
                    break;
                // arg2 carries 100 to fill the bar, then install runs at once, just as a button
                // press would.
                case WHAT_UNZIP_SUCCESS:
                    mInstallBtn.setClickable(true);
                    mInstallBtn.setBackground(getResources().getDrawable(R.drawable.bf_install_btn_green));
                    mCopyProgressBar.setProgress(msg.arg2);
                    mCopyTip.setText(msg.obj.toString());
                    install();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake so the device does not sleep during a long copy.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // initView must come first, because initData dereferences the view fields it sets.
        initView();
        initData();
    }

    private void initView() {
        mCopyTip = findViewById(R.id.cop_tip);
        mInstallSpace = findViewById(R.id.install_space);
        mCopyProgressBar = findViewById(R.id.progress_bar);
        mInstallBtn = findViewById(R.id.app_install);
        mCustomerService = findViewById(R.id.customer_service);
        mAppVersion = findViewById(R.id.app_version);
    }

    private void initData() {
        try {
            // If the package lookup fails, the trace is only printed and the version view keeps
            // its layout text. A null versionName would show as "vnull" through string
            // concatenation.
            mAppVersion.setText("版 本：  v" + getVersionName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String gameSize = getString(R.string.game_size);
        // getSDFreeSpace uses the StatFs long getters added in API 18, so the free-space line is
        // only written from that level up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mInstallSpace.setText(gameSize + "/当前剩余" + FileUtils.getSDFreeSpace());
        }

        mCustomerService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomerService();
            }
        });

        mInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                install();
            }
        });

        // The unzip runs off the main thread. Each callback only builds a Message and posts it, so
        // all view work stays in the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AssetsCopyUtils.unzip(MainActivity.this, new CopyAssetsListener() {

                    @Override
                    public void onStart() {
                        // obtainMessage takes a pooled Message already targeted at this handler.
                        Message message = handler.obtainMessage();
                        message.what = WHAT_UNZIP_START;
                        message.obj = "资源拷贝中，请勿退出！";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onProgress(int progress) {
                        Message message = handler.obtainMessage();
                        message.what = WHAT_UNZIP_PROGRESS;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess() {
                        Message message = handler.obtainMessage();
                        message.what = WHAT_UNZIP_SUCCESS;
                        message.arg2 = 100;
                        message.obj = "资源准备完毕，请安装程序。";
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onError(Exception e) {
                        Message message = handler.obtainMessage();
                            message.what = WHAT_UNZIP_START;
                            message.obj = "数据异常，请联系客服！";
                            handler.sendMessage(message);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        }).start();
    }

    /**
     * The external files directory must exist and be listable, since File.list returns null
     * otherwise. Each name containing ".apk" anywhere gets its own installer launch, in the order
     * list returns them.
     */
    private void install() {
        String appPrivateFilePath = FileUtils.getAppPrivateFilePath(this);
        File file = new File(appPrivateFilePath);
        String[] list = file.list();

        for (int j = 0; j < list.length; j++) {
            if (list[j].contains(".apk")) {
                FileUtils.install(this, appPrivateFilePath + File.separator + list[j]);
            }
        }
    }


    /**
     * Pins the stock browser activity; a device without that component opens the page in its
     * own browser.
     */
    private void openCustomerService() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse("https://h5.support.example/apps/kefu?from=android");
        intent.setData(content_url);
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(intent.setComponent(null));
        }
    }

    /**
     * Time of the last back press that showed the toast. Its initial 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms is
        // 1500 ms later, not over 2000, so the activity finishes. Returning true consumes the key
        // either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads versionName from the package's own PackageInfo with no flags.
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
        return packageInfo.versionName;
    }

}
