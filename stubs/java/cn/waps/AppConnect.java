package cn.waps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the Waps ad SDK (cn.waps), which no registry serves. Its ads are plain
 * placeholders that say they are ads; its player hands the video to the system's viewer.
 */
public class AppConnect {
    private static AppConnect sInstance;

    public static synchronized AppConnect getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppConnect();
        }
        return sInstance;
    }

    /**
     * The stand-in sends no crash reports.
     */
    public void setCrashReport(boolean report) {
    }

    public void close() {
    }

    public void showPopAd(Context context) {
        Toast.makeText(context, "广告（弹出广告位）", Toast.LENGTH_SHORT).show();
    }

    public void showBannerAd(Context context, LinearLayout layout) {
        TextView banner = new TextView(context);
        banner.setText("广告（横幅广告位）");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(255, 213, 79));
        banner.setPadding(0, 12, 0, 12);
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void showPlayer(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
