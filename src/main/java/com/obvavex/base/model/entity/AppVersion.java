/*
 * Holds update metadata for the app or a module and decides whether to prompt by comparing
 * versionCode with the fixed threshold 2023083100. The latest version and a module list are kept
 * as JSON strings in PublicInfo. Optional prompts are also gated by a per-version timestamp in
 * LocalInfo: the first isVersionBeyond call stamps it, and setVersionEnable(false) after one day
 * writes -1, which isVersionEnable reads as disabled.
 */
package com.obvavex.base.model.entity;

import com.google.gson.reflect.TypeToken;
import com.obvavex.base.model.LocalInfo;
import com.obvavex.base.model.PublicInfo;
import com.obvavex.base.util.JsonUtilKt;
import com.obvavex.base.util.StringUtil;

import java.util.List;

public class AppVersion implements IEntity {

    private long downloadId;//下载中appVersion对应的下载ID
    private String downloadUrl;
    private int versionCode;
    private boolean force;//是否强制更新
    private String versionName;
    private String updateInfo;//更新信息


    /**
     * Rebuilds the entity from the JSON written by saveToLocal; clear overwrites that JSON with an
     * empty string.
     */
    public static AppVersion getLastVersion() {
        String value = PublicInfo.INSTANCE.getAppLastVersion();
        return JsonUtilKt.toEntity(value, AppVersion.class);
    }

    public void saveToLocal() {
        String value = JsonUtilKt.toJson(this);
        PublicInfo.INSTANCE.setAppLastVersion(value);
    }

    public static List<AppVersion> getModuleVersions() {
        String value = PublicInfo.INSTANCE.getModuleVersions();
        // The TypeToken carries the generic List<AppVersion> type, which a plain class literal
        // cannot express.
        return JsonUtilKt.toAny(value, new TypeToken<List<AppVersion>>() {
        }.getType());
    }

    public static void saveModuleVersions(List<AppVersion> appVersions) {
        String value = JsonUtilKt.toJson(appVersions);
        PublicInfo.INSTANCE.setModuleVersions(value);
    }

    public void clear() {
        PublicInfo.INSTANCE.setAppLastVersion("");
    }

    /**
     * The key includes versionCode, so each new version starts with no stored timestamp and gets
     * its own one-day window.
     */
    private String getNewVersionFlag() {
        return "AppVersion_newVersion_startTime_" + versionCode;
    }

    private static final String todayEnableFlag = "AppVersion_isEnable_today_2023083100";

    public static boolean isTodayEnable() {
        return PublicInfo.INSTANCE.isTodayFirst(todayEnableFlag, false);
    }

    public boolean isVersionBeyond() {
        String flag = getNewVersionFlag();
        long saveValue = LocalInfo.INSTANCE.getLong(flag, 0L);
        // 0 is the default for an absent key, so the first call stamps the current time as this
        // version's start.
        if (saveValue == 0) {
            saveValue = System.currentTimeMillis();
            LocalInfo.INSTANCE.saveLong(flag, saveValue);
        }
        // 24*60*60*1000 = 86,400,000 ms; e.g. stamped at 0, a call at 90,000,000 returns true.
        return System.currentTimeMillis() - saveValue > 24 * 60 * 60 * 1000;//只提示1天
    }

    private boolean isVersionEnable() {
        // Only the -1 written by setVersionEnable makes this false; an absent key (0) or a
        // timestamp counts as enabled.
        return LocalInfo.INSTANCE.getLong(getNewVersionFlag(), 0L) >= 0;
    }

    public void setVersionEnable(boolean enable) {
        PublicInfo.INSTANCE.setTodayFirst(todayEnableFlag, enable);
        // Because of the && short-circuit, isVersionBeyond runs only when disabling; -1 is written
        // only after the day has passed.
        if (!enable && isVersionBeyond()) {
            LocalInfo.INSTANCE.saveLong(getNewVersionFlag(), -1);
        }
    }


    /**
     * 是否需要更新返回判断
     *
     * @return true需要升级false不升级
     */
    public boolean needUpdate() {
        return 2023083100 < versionCode;
    }

    public boolean needForceUpdate() {
        return 2023083100 < versionCode && isForce();
    }

    public boolean needOptionalUpdate() {
        return 2023083100 < versionCode && isTodayEnable() && isVersionEnable();
    }

    public String getUpdateTitle() {
        return "发现新版本：" + versionName;
    }

    public String getUpdateMessage() {
        return StringUtil.INSTANCE.isNotTrimBlank(updateInfo) ? updateInfo : "发现最新版本，是否立即更新？";
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
