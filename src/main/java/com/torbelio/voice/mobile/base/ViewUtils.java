/*
 * Static UI helpers built on the Application that ApiApplication stores: view lookup and
 * inflation, an APK install intent, an activity launch, Picasso image loading from local files,
 * and text and visibility setters. Several helpers return without effect when given a null view,
 * file or path.
 */
package com.torbelio.voice.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import com.torbelio.voice.mobile.base.api.ApiApplication;
import com.torbelio.voice.mobile.ui.ActCommentWeb;

import java.io.File;
import java.util.List;

public class ViewUtils {
    private static final String TAG = "ApiUtil";

    /**
     * Returns the Application stored in ApiApplication.onCreate, so this is null before that has
     * run.
     */
    public static Context getContext() {
        return ApiApplication.getInstance();
    }

    public static Handler getMainHandler() {
        return ApiApplication.getMainHandler();
    }

    public static <T extends View> T findViewById(Activity activity, int resId) {
        return activity.findViewById(resId);
    }

    public static <T extends View> T findChildViewById(View container, int resId) {
        return container.findViewById(resId);
    }

    /**
     * Inflates with the application context and no parent, so the layout params on the XML root
     * element are not applied.
     */
    public static View inflateView(int resId) {
        return View.inflate(getContext(), resId, null);
    }

    /**
     * Asks the system to open an APK in the package installer, and does nothing if the file is
     * missing. NEW_TASK is set on both paths so that a non-Activity context can start the intent.
     */
    public static void openApkFile(Context context, String filePath) {
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkfile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public static <T> void iterateList(String tag, List<T> list) {
        if (list == null) {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            list.get(i);
        }
    }

    public static void openCommentWeb(Activity activity) {
        Intent intent = new Intent(activity, ActCommentWeb.class);
        activity.startActivity(intent);
    }

    /**
     * 加载SD卡文件中的图片
     */
    public static <T extends ImageView> void loadImage(T iv, File file, int width, int height) {
        if (file == null) {
            return;
        }
        Picasso.with(getContext())
                .load(file)
                .resize(width, height)
                .into(iv);
    }

    /**
     * 加载SD卡文件中的图片
     */
    public static <T extends ImageView> void loadImageWithTag(T iv, File file, Object tag) {
        if (file != null && file.exists()) {
            Picasso.with(getContext())
                    .load(file)
                    .resize(300, 210)
                    .tag(tag)
                    .into(iv);
        }
    }

    /**
     * 加载SD卡文件中的图片
     */
    public static <T extends ImageView> void loadImageFromPath(T iv, String imagePath, int width, int height) {
        if (iv == null) {
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        File file = new File(imagePath);
        loadImage(iv, file, width, height);
    }

    /**
     * 给TextView设置文字，如果文本资源Id <=0，则文字为空
     */
    public static void setTextOrEmpty(TextView tv, int resid) {
        if (tv == null) {
            return;
        }
        if (resid > 0) {
            tv.setText(resid);
        } else {
            tv.setText("");
        }
    }

    /**
     * 设置View是否显示(VISIBLE or GONE)
     */
    public static <T extends View> void setVisible(T view, boolean isVisible) {
        if (view == null) {
            return;
        }
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
