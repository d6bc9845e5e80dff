// Stand-in for the Douyin OpenSDK's DouYinOpenApi (not served here).
// The SDK is only a client of another app's service: this stand-in hands each request to the Douyin app
// (package com.ss.android.ugc.aweme) with an explicit intent to its launch activity, the request's fields
// as extras, started from the caller's activity. Each call returns whether that could be done
// (false when there is no activity, or no Douyin app resolves).
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.model.OpenRecord;

public class DouYinOpenApi {

    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    /** Int extra of Douyin's answer to callerLocalEntry: 0 on success, an error code otherwise. */
    public static final String EXTRA_ERROR_CODE = "error_code";

    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    /** Opens Douyin's recording page with the mini-program card attached. */
    public boolean openRecordPage(OpenRecord.Request request) {
        Intent intent = douyinIntent();
        if (intent == null) return false;
        intent.putExtra("request_type", "open_record");
        putMicroApp(intent, request.mMicroAppInfo);
        intent.putExtra("caller_local_entry", request.callerLocalEntry);
        return send(intent);
    }

    /** Shares the request's videos to Douyin with the mini-program card attached. */
    public boolean share(Share.Request request) {
        Intent intent = douyinIntent();
        if (intent == null) return false;
        intent.putExtra("request_type", "share");
        if (request.mMediaContent != null && request.mMediaContent.mMediaObject != null) {
            intent.putStringArrayListExtra("video_paths", request.mMediaContent.mMediaObject.mVideoPaths);
        }
        putMicroApp(intent, request.mMicroAppInfo);
        intent.putExtra("caller_local_entry", request.callerLocalEntry);
        return send(intent);
    }

    private Intent douyinIntent() {
        if (activity == null) return null;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(DOUYIN_PACKAGE);
        if (launch == null) return null;
        // the caller's package, so that Douyin can answer to callerLocalEntry
        launch.putExtra("caller_package", activity.getPackageName());
        return launch;
    }

    private static void putMicroApp(Intent intent, MicroAppInfo info) {
        if (info == null) return;
        intent.putExtra("micro_app_title", info.getAppTitle());
        intent.putExtra("micro_app_description", info.getDescription());
        intent.putExtra("micro_app_id", info.getAppId());
        intent.putExtra("micro_app_url", info.getAppUrl());
    }

    private boolean send(Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
