/*
 * Holds process-wide setup. On creation it keeps itself as a static instance, initializes the
 * database, local-data and ads helpers with the application context, records the screen size, and
 * configures update checks and crash reporting. It closes the ad connection on termination.
 */
package com.seldato.iview;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.waps.AppConnect;

import com.seldato.iview.utils.AdsUtils;
import com.seldato.iview.utils.DBUtil;
import com.seldato.iview.utils.LocalData;
import com.seldato.iview.utils.WebUtil;
import com.umeng.update.UmengUpdateAgent;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static MyApplication mInstance;
    private int mScreenWidth;
    private int mScreenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        DBUtil.init(getApplicationContext());
        LocalData.init(getApplicationContext());
        AdsUtils.init();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        AppConnect.getInstance(this).setCrashReport(true);
    }

    @Override
    public void onTerminate() {
        AppConnect.getInstance(this).close();
        super.onTerminate();
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * Connected but not on Wi-Fi shows a long data-usage warning, no connection shows the short
     * network-error toast, and Wi-Fi shows nothing.
     */
    public void checkNetStatus(Context context) {
        if (WebUtil.isConnected(context)) {
            if (!WebUtil.checkIsWifiActiv(context)) {
                Toast.makeText(context, "请注意，您正在使用流量浏览图片！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
        }
    }
}
