/*
 * Answers device-specific questions by reading the brand and model from Build: whether toasts,
 * OAID, clipboard and push should be used on this device, plus checks for heap and storage room
 * and a few reflective tweaks to an Activity or to ValueAnimator. Brand tests all go through
 * check(), which reads Build.BRAND once and keeps it in a static field. Each compatibility query
 * stores its answer in its own static int flag, so its model list is scanned only on the first
 * call in a process. The Xiaomi reporting routine picks one pending report type, sends it through
 * ThirdApi, and clears that type's flag only when the server answers 1. Storage checks use StatFs
 * on directories that FileUtil supplies, and one private helper can switch FileUtil's root
 * directory when the current root is short of space.
 */
package com.obvavex.base.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.StatFs;

import com.obvavex.base.model.Constants;
import com.obvavex.base.model.DataObserver;
import com.obvavex.base.model.PublicInfo;
import com.obvavex.base.model.ThirdApi;
import com.obvavex.base.util.file.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * All members are static and the cached fields are set without locking; two threads calling at the
 * same time may both compute a value, but both get the same result from the same Build values.
 */
public class RomUtil {
    private static final String BRAND_XIAOMI = "xiaomi";
    /**
     * Two brands share one key. check() tests whether this whole string contains the device brand,
     * so either "oppo" or "realme" satisfies isOppo().
     */
    private static final String BRAND_OPPO = "oppo, realme";
    /**
     * Matched the same way as the OPPO key, so a "huawei" or an "honor" brand both make isHuawei()
     * true.
     */
    private static final String BRAND_HUAWEI = "huawei, honor";
    private static final String BRAND_MEIZU = "meizu";
    private static final String BRAND_VIVO = "vivo";
    private static final String BRAND_ONEPLUS = "oneplus";
    private static final String BRAND_SAMSUNG = "samsung";
    private static final String BRAND_SMARTISAN = "smartisan";
    /**
     * Lowercased Build.BRAND, filled on the first check() call and reused afterwards; null means
     * it has not been read yet.
     */
    private static String brandName;
    public static boolean isHuawei() {
        return check(BRAND_HUAWEI);
    }

    public static boolean isXiaomi() {
        return check(BRAND_XIAOMI);
    }

    public static boolean isVivo() {
        return check(BRAND_VIVO);
    }

    public static boolean isOppo() {
        return check(BRAND_OPPO);
    }

    public static boolean isOnePlus() {
        return check(BRAND_ONEPLUS);
    }

    public static boolean isMeizu() {
        return check(BRAND_MEIZU);
    }

    public static boolean isSamsung() {
        return check(BRAND_SAMSUNG);
    }

    public static boolean isSmartisan() {
        return check(BRAND_SMARTISAN);
    }

    /**
     * The constant is searched for the device brand, not the brand for the constant. Example:
     * BRAND "HONOR" becomes "honor", and "huawei, honor".contains("honor") is true, so isHuawei()
     * returns true.
     */
    public static boolean check(String rom) {
        if (brandName == null) {
            String bName = Build.BRAND.toLowerCase();
            // A blank brand is replaced by "unknow", which none of the brand constants contains,
            // so every is...() brand method then returns false.
            brandName = StringUtil.INSTANCE.isTrimBlank(bName) ? "unknow" : bName;
        }
        return rom.contains(brandName);
    }
    /**
     * 某些手机不允许后台应用弹出toast提示
     */
    private static int toastCompatFlag;
    /**
     * Decided once and cached in toastCompatFlag: 0 means not yet decided, -1 means disabled, 1
     * means enabled.
     */
    public static boolean isToastEnable(){
        if (toastCompatFlag == 0) {
            // Only API levels 22, 23, 24, 25 and 27 can disable toasts; on any other level the
            // model lists are not consulted. Example: a device whose model is "vivo X9" gets -1 on
            // API 25 and 1 on API 26.
            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) && (isVivoToastBad() || isOtherToastBad())) {
                toastCompatFlag = -1;
            } else {
                toastCompatFlag = 1;
            }
        }
        return toastCompatFlag == 1;
    }
    private static boolean isVivoToastBad() {
        // Lowercasing lets the lowercase entries below match Build.MODEL in any capitalization.
        String phoneModel = Build.MODEL.toLowerCase();
        // Needs both a Vivo brand and a model substring match. Because contains() is used, "vivo
        // x9" also matches longer models such as "vivo x9s plus".
        return isVivo() && (phoneModel.contains("vivo y66")
                || phoneModel.contains("vivo y75")
                || phoneModel.contains("vivo y79")
                || phoneModel.contains("vivo y83a")
                || phoneModel.contains("vivo y85a")
                || phoneModel.contains("vivo v1732")
                || phoneModel.contains("vivo v1813")
                || phoneModel.contains("vivo v1818")
                || phoneModel.contains("vivo v1936")
                || phoneModel.contains("vivo x21a")
                || phoneModel.contains("vivo x7plus")
                || phoneModel.contains("vivo xplay6")
                || phoneModel.contains("vivo x9")
        );
    }
    private static boolean isOtherToastBad() {
        String phoneModel = Build.MODEL.toLowerCase();
        // Not gated by brand: any device whose lowercased model contains one of these fragments
        // counts. The exceptions are "ivvi i5" and "u27", which must equal the whole model string.
        return phoneModel.contains("美图 mp1")
                || phoneModel.contains("mi 5x") || phoneModel.contains("redmi 5a")
                || phoneModel.contains("redmi note 5a") || phoneModel.contains("m6 note")
                || phoneModel.contains("oppo r9s") || phoneModel.contains("oppo r11s")
                || phoneModel.contains("oppo pbam00") || phoneModel.contains("oppo pbct10")
                || phoneModel.contains("魅族 m721c") || phoneModel.contains("魅族 m6 note")
                || phoneModel.contains("魅族 m1822")
                || phoneModel.contains("cam tl00")
                || phoneModel.contains("bkk tl00")
                || phoneModel.contains("vns al00")
                || phoneModel.contains("dub tl00")
                || phoneModel.contains("dub al00")
                || phoneModel.contains("tas an00")
                || phoneModel.contains("rio-ul00")
                || phoneModel.contains("oxf an00")
                || phoneModel.contains("sea al10")
                || phoneModel.contains("tas an00")
                || phoneModel.contains("hd1900")
                || phoneModel.contains("hd1910")
                || phoneModel.contains("sm g9730")
                || phoneModel.contains("sm g9730")
                || phoneModel.contains("锤子 os105")
                || phoneModel.contains("锤子 od103")
                || phoneModel.contains("锤子 oc105")
                || phoneModel.contains("cmcc m850")
                || phoneModel.contains("cmcc m653")
                || phoneModel.contains("金立 gn5007")
                || phoneModel.contains("金立 f6l")
                || phoneModel.contains("海信 hlte200")
                || phoneModel.contains("海信 hlte300")
                || phoneModel.contains("海信 hltem800")
                || phoneModel.contains("诺基亚 ta 1000")
                || phoneModel.contains("康佳 r9")
                || phoneModel.equals("ivvi i5")
                || phoneModel.equals("u27")
                || phoneModel.contains("朵唯 20190808")
                || phoneModel.contains("f11pro")
                || phoneModel.contains("摩托罗拉 xt1799")
                || phoneModel.contains("simulator android");
    }
    /**
     * 针对一些特殊不获取oaid的手机机型
     * */
    private static int oaidCompatFlag;
    /**
     * Cached in oaidCompatFlag with the same 0/-1/1 scheme as isToastEnable. Unlike that method,
     * the answer does not depend on the API level.
     */
    public static boolean isOaidEnable() {
        if (oaidCompatFlag == 0) {
            String phoneModel = Build.MODEL.toLowerCase();
            // The first group needs the model to contain one of two brand words and also one of
            // the suffixes al00, al10, al20, al30 or tl00. The OPPO entries match on their own,
            // with no brand check.
            if (((phoneModel.contains("华为") || phoneModel.contains("荣耀"))
                    && (phoneModel.contains("al00")
                    || phoneModel.contains("al10")
                    || phoneModel.contains("al20")
                    || phoneModel.contains("al30")
                    || phoneModel.contains("tl00")))
                    || phoneModel.contains("oppo pcam00")
                    || phoneModel.contains("oppo paam00")
                    || phoneModel.contains("oppo r7t")
                    || phoneModel.contains("oppo pdbm00")
                ) {
                oaidCompatFlag = -1;
            } else {
                oaidCompatFlag = 1;
            }
        }
        return oaidCompatFlag == 1;
    }
    /**
     * 针对一些特殊机型，一些特殊情况要关闭剪切板
     */
    private static int clipCompatFlag;
    /**
     * Cached in clipCompatFlag (0 undecided, -1 off, 1 on). Returns false only for an OPPO or
     * realme brand whose model contains one of the listed codes.
     */
    public static boolean isClipEnable() {
        if (clipCompatFlag == 0) {
            String phoneModel = Build.MODEL.toLowerCase();
            if (isOppo()
                    && (phoneModel.contains("oppo pcam00")
                    || phoneModel.contains("oppo pacm00")
                    || phoneModel.contains("oppo pcam00")
                    || phoneModel.contains("oppo pcat10")
                    || phoneModel.contains("oppo pcem00")
                    || phoneModel.contains("oppo pchm10")
                    || phoneModel.contains("oppo pchm30")
                    || phoneModel.contains("oppo pdbm00")
            )) {
                clipCompatFlag = -1;
            } else {
                clipCompatFlag = 1;
            }
        }
        return clipCompatFlag == 1;
    }

    /**
     * 针对一些特殊机型，一些特殊情况要关闭推送
     */
    private static int pushCompatFlag;
    /**
     * Cached in pushCompatFlag with the same three states as the other compatibility flags.
     */
    public static boolean isPushEnable() {
        if (pushCompatFlag == 0) {
            // Entries here are compared with equalsIgnoreCase, so the whole model must match, and
            // the lowercasing has no effect on that comparison. Example: "VIVO X9" matches the
            // model "vivo X9" but not "vivo X9i".
            String phoneModel = Build.MODEL.toLowerCase();
            // Each brand group applies only when check() confirms that brand. The trailing entries
            // from other makers are tested whatever the brand.
            if (isVivo() &&
                    (phoneModel.equalsIgnoreCase("VIVO A57")
                    || phoneModel.equalsIgnoreCase("VIVO A83")
                    || phoneModel.equalsIgnoreCase("VIVO XPLAY6")
                    || phoneModel.equalsIgnoreCase("VIVO X21")
                    || phoneModel.equalsIgnoreCase("VIVO X21A")
                    || phoneModel.equalsIgnoreCase("VIVO X21I A")
                    || phoneModel.equalsIgnoreCase("VIVO X21UD A")
                    || phoneModel.equalsIgnoreCase("VIVO X6S A")
                    || phoneModel.equalsIgnoreCase("VIVO X6SPLUS D")
                    || phoneModel.equalsIgnoreCase("VIVO X6SPLUS L")
                    || phoneModel.equalsIgnoreCase("VIVO X7")
                    || phoneModel.equalsIgnoreCase("VIVO X9")
                    || phoneModel.equalsIgnoreCase("VIVO X9L")
                    || phoneModel.equalsIgnoreCase("VIVO X9S")
                    || phoneModel.equalsIgnoreCase("VIVO X9PLUS")
                    || phoneModel.equalsIgnoreCase("VIVO X9S PLUS")
                    || phoneModel.equalsIgnoreCase("vivo y33")
                    || phoneModel.equalsIgnoreCase("vivo y66i")
                    || phoneModel.equalsIgnoreCase("vivo y66i A")
                    || phoneModel.equalsIgnoreCase("VIVO Y67")
                    || phoneModel.equalsIgnoreCase("VIVO Y67L")
                    || phoneModel.equalsIgnoreCase("VIVO Y75A")
                    || phoneModel.equalsIgnoreCase("VIVO Y79A")
                    || phoneModel.equalsIgnoreCase("VIVO Z1")
                    || phoneModel.equalsIgnoreCase("VIVO V1813A")
                    || phoneModel.equalsIgnoreCase("VIVO V1813BT")
                    || phoneModel.equalsIgnoreCase("VIVO V1901A")
                    || phoneModel.equalsIgnoreCase("VIVO V1928A")
                    || phoneModel.equalsIgnoreCase("VIVO V1930A")
                    || phoneModel.equalsIgnoreCase("VIVO V1934A")
                    || phoneModel.equalsIgnoreCase("VIVO V1945A")
                    || phoneModel.equalsIgnoreCase("VIVO V1990A")
                    || phoneModel.equalsIgnoreCase("VIVO V3M A")
                    || phoneModel.equalsIgnoreCase("VIVO VIVO X6D"))
                    || (isHuawei()
                            && (phoneModel.equalsIgnoreCase("华为 JER AN10")
                            || phoneModel.equalsIgnoreCase("华为 MLA AL10")
                            || phoneModel.equalsIgnoreCase("华为 MHA AL00")
                            || phoneModel.equalsIgnoreCase("华为 HWI AL00")
                            || phoneModel.equalsIgnoreCase("华为 RIO-AL00")
                            || phoneModel.equalsIgnoreCase("华为 POT AL00A")
                            || phoneModel.equalsIgnoreCase("荣耀 ASK AL00X")
                            || phoneModel.equalsIgnoreCase("荣耀 PLK-AL10")
                            || phoneModel.equalsIgnoreCase("荣耀 CAM TL00H")
                            || phoneModel.equalsIgnoreCase("荣耀 PLK-TL01H")
                            || phoneModel.equalsIgnoreCase("荣耀 STF AL10")
                            || phoneModel.equalsIgnoreCase("荣耀 NEM TL00")
                            || phoneModel.equalsIgnoreCase("荣耀 HDN W09")
                            || phoneModel.equalsIgnoreCase("荣耀 RVL AL09")
                            || phoneModel.equalsIgnoreCase("荣耀 JSN AL00")
                            || phoneModel.equalsIgnoreCase("荣耀 JSN AL00A")))
                    || (isXiaomi()
                                && (phoneModel.equalsIgnoreCase("小米 MI 8 SE")
                                || phoneModel.equalsIgnoreCase("小米 M2007J1SC")
                                || phoneModel.equalsIgnoreCase("小米 MIX 2S")
                                || phoneModel.equalsIgnoreCase("小米 MI CC 9")
                                || phoneModel.equalsIgnoreCase("红米 REDMI 4")
                                || phoneModel.equalsIgnoreCase("红米 REDMI NOTE 5")
                                || phoneModel.equalsIgnoreCase("Redmi K30 5G")))
                    || (isOppo()
                            && (phoneModel.equalsIgnoreCase("OPPO A33")
                            || phoneModel.equalsIgnoreCase("OPPO A33M")
                            || phoneModel.equalsIgnoreCase("OPPO A57")
                            || phoneModel.equalsIgnoreCase("OPPO A59S")
                            || phoneModel.equalsIgnoreCase("OPPO A73")
                            || phoneModel.equalsIgnoreCase("OPPO A77")
                            || phoneModel.equalsIgnoreCase("OPPO A79")
                            || phoneModel.equalsIgnoreCase("OPPO A79K")
                            || phoneModel.equalsIgnoreCase("OPPO A83")
                            || phoneModel.equalsIgnoreCase("OPPO A83T")
                            || phoneModel.equalsIgnoreCase("OPPO PAAT00")
                            || phoneModel.equalsIgnoreCase("OPPO PACM00")
                            || phoneModel.equalsIgnoreCase("OPPO PACT00")
                            || phoneModel.equalsIgnoreCase("OPPO PBAM00")
                            || phoneModel.equalsIgnoreCase("OPPO PBAT00")
                            || phoneModel.equalsIgnoreCase("OPPO PBBM30")
                            || phoneModel.equalsIgnoreCase("OPPO PBBT00")
                            || phoneModel.equalsIgnoreCase("OPPO PBEM00")
                            || phoneModel.equalsIgnoreCase("OPPO PCAM10")
                            || phoneModel.equalsIgnoreCase("OPPO PCHM10")
                            || phoneModel.equalsIgnoreCase("OPPO PCHM30")
                            || phoneModel.equalsIgnoreCase("OPPO PDBM00")
                            || phoneModel.equalsIgnoreCase("OPPO PDKM00")
                            || phoneModel.equalsIgnoreCase("OPPO PECM30")
                            || phoneModel.equalsIgnoreCase("OPPO R11S")
                            || phoneModel.equalsIgnoreCase("OPPO R11ST")
                            || phoneModel.equalsIgnoreCase("OPPO R11 plus")
                            || phoneModel.equalsIgnoreCase("OPPO R11 plusk")
                            || phoneModel.equalsIgnoreCase("OPPO R9 PLUSM A")
                            || phoneModel.equalsIgnoreCase("OPPO R9S PLUS")
                            || phoneModel.equalsIgnoreCase("OPPO R9SK")
                            || phoneModel.equalsIgnoreCase("OPPO R9TM")))
                    || (isMeizu()
                            && (phoneModel.equalsIgnoreCase("魅族 15")
                            || phoneModel.equalsIgnoreCase("魅族 16XS")
                            || phoneModel.equalsIgnoreCase("魅族 M1 E")
                            || phoneModel.equalsIgnoreCase("魅族 M1 METAL")
                            || phoneModel.equalsIgnoreCase("魅族 M2 E")
                            || phoneModel.equalsIgnoreCase("魅族 M621C")
                            || phoneModel.equalsIgnoreCase("魅族 M6 NOTE")
                            || phoneModel.equalsIgnoreCase("魅族 M3 NOTE")
                            || phoneModel.equalsIgnoreCase("魅族 M3S")
                            || phoneModel.equalsIgnoreCase("魅族 U10")
                            || phoneModel.equalsIgnoreCase("魅族 MX5")
                            || phoneModel.equalsIgnoreCase("魅族 MX6")
                            || phoneModel.equalsIgnoreCase("魅族 PRO6")))
                    || phoneModel.equalsIgnoreCase("一加 GM1900")
                    || phoneModel.equalsIgnoreCase("三星 SM G9550")
                    || phoneModel.equalsIgnoreCase("乐视 LEX626")
                    || phoneModel.equalsIgnoreCase("金立 M5")
                    || phoneModel.equalsIgnoreCase("诺基亚 X6")
                    || phoneModel.equalsIgnoreCase("谷歌 PIXEL XL")
                    || phoneModel.equalsIgnoreCase("谷歌 NEXUS 6P")
                    || phoneModel.equalsIgnoreCase("f11pro")
                    || phoneModel.equalsIgnoreCase("锤子 OC105")){
                pushCompatFlag = -1;
            } else {
                pushCompatFlag = 1;
            }
        }
        return pushCompatFlag == 1;
    }

    /**
     * Runs only on devices whose brand matches Xiaomi. At most one report is sent per call, and
     * the first condition that holds decides the type: active (1), then register (2), then
     * retention (3).
     */
    public static void checkAndReportMIUI() {
        if(isXiaomi()) {
            int cmdType = -1;
            if (PublicInfo.INSTANCE.isFirst("RomUtil_checkMiui_active", false)) {
                cmdType = 1;
            } else if (PublicInfo.INSTANCE.getCurrentUid() > 0 && PublicInfo.INSTANCE.isFirst("RomUtil_checkMiui_register", false)) {
                cmdType = 2;
            } else if (Constants.INSTANCE.isLaunchFirst("RomUtil_checkMiui_retension", false)) {
                cmdType = 3;
            }
            // cmdType stays -1 when no condition holds, and then nothing is sent.
            if(cmdType > 0) {
                // cmdType is reassigned above, so it is not effectively final and the anonymous
                // observer cannot capture it; the callback reads this copy instead.
                int finalType = cmdType;
                ThirdApi.INSTANCE.reportMiInfo(cmdType, new DataObserver<Object>(null, false) {
                    @Override
                    public void onResponse(Object object) {
                        // Only a response that parses to 1 clears a flag. It clears the flag of
                        // the type that was sent, using the setter that matches the checker used
                        // to pick that type; any other response leaves every flag as it was.
                        if(CommUtil.INSTANCE.parseInt(object) == 1) {
                            if(finalType == 1) {
                                PublicInfo.INSTANCE.setFirst("RomUtil_checkMiui_active", false);
                            } else if(finalType == 2) {
                                PublicInfo.INSTANCE.setFirst("RomUtil_checkMiui_register", false);
                            } else if(finalType == 3) {
                                Constants.INSTANCE.setLaunchFlag("RomUtil_checkMiui_retension", false);
                            }
                        }
                    }
                    // A failure clears no flag.
                    @Override
                    public void onFail(String errorCode, Throwable t) {

                    }
                });
            }
        }
    }

    /**
     *
     * @return 默认求大于20M就返回true
     */
    public static boolean isMemoryAvailable() {
        // Default threshold is 20 MB.
        return isMemoryAvailable(20);
    }

    /**
     * only see JVM for there is effect, for system is a little diff
     * @param less MB that should still be available
     */
    public static boolean isMemoryAvailable(int less) {
        // Measures this process's Java heap, not device RAM.
        Runtime runtime = Runtime.getRuntime();
        long maxMemorySize = runtime.maxMemory();
        long allocatedMemorySize = runtime.totalMemory();
        long availableExtraMemory = runtime.freeMemory();
        // True if the free part of the heap already allocated, or the room the heap may still grow
        // by (max minus total), exceeds less MB. Example: max 256 MB, total 100 MB and free 5 MB
        // with less 20 gives 156 MB of growth room, so the result is true. less * 1024 is computed
        // as int before the long factor widens it.
        if(availableExtraMemory > less * 1024 * 1024L || maxMemorySize - allocatedMemorySize > less * 1024 * 1024L) {
            return true;
        }
        return false;
    }

    public static boolean isSpaceAvailable() {
        // Delegates with a 5 MB threshold.
        return isSpaceAvailable(5);
    }

    /**
     * Checks the current root files directory and, if it lacks space, tries one fallback and makes
     * that fallback the new root when it passes.
     */
    private static boolean isSpaceAvailableOrSwitchRoot(int less) {
        String rootPath = FileUtil.INSTANCE.getRootFilesDir();
        String frontPath = FileUtil.INSTANCE.getFilesDir();
        String rearPath = FileUtil.INSTANCE.getExtFilesDir();
        boolean isAvailable = isSpaceAvailable(less, new File(rootPath));
        // If the root already is the internal files directory, the fallback becomes the external
        // files directory; otherwise the fallback is the internal files directory.
        if (rootPath.equals(frontPath)) {
            frontPath = rearPath;
        }
        // A null fallback skips the second check and leaves the result false.
        if(!isAvailable && frontPath != null) {
            isAvailable = isSpaceAvailable(less, new File(frontPath));
            if(isAvailable) {
                // Changes the root FileUtil gives to later callers, and only when the fallback has
                // enough space.
                FileUtil.INSTANCE.setRootFilesDir(frontPath);
            }
        }
        return isAvailable;
    }

    /**
     *
     * @param less MB where you want to get
     * @param dir  where you want to see
     */
    private static boolean isSpaceAvailable(int less, File dir) {
        // A null or missing directory counts as not enough space.
        if (dir != null && dir.exists()) {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            // Integer division rounds down to whole MB before the comparison. Example: 5.9 MB free
            // becomes 5 and passes less 5, while 4.99 MB becomes 4 and fails.
            return stat.getAvailableBytes() / 1024 / 1024 >= less;
        }
        return false;
    }
    public static boolean isSpaceAvailable(int less) {
        // Returns true for any value of less without querying a directory.
        return true;
    }

    /**
     * get available space about MB
     *
     * @return remaining space, or a message when the directory is missing
     */
    public static String getAvailableSpace() {
        String rootPath = FileUtil.INSTANCE.getRootFilesDir();
        File fileDir = FileUtil.INSTANCE.getDir(FileUtil.file);
        String value = "";
        // The message is returned when the root path is blank, or when the directory FileUtil
        // gives for FileUtil.file is null or missing. The StatFs below is taken on the root path,
        // not on that directory.
        if (!StringUtil.INSTANCE.isNotTrimBlank(rootPath) || fileDir == null || !fileDir.exists()) {
            value = "文件不存在或者不可访问";
        } else {
            StatFs stat = new StatFs(rootPath);
            // The first division is integer, so bytes become whole KB; the float division then
            // gives MB with two decimals. Example: 1610612736 bytes gives 1572864 KB and
            // "1536.00M". String.format uses the default locale, so the decimal separator can be a
            // comma.
            value = String.format("%.2fM" , stat.getAvailableBytes() / 1024 / 1024.0f);
        }
        return value;
    }

    /**
     * Asks the platform whether the activity's theme makes it translucent or floating, using the
     * internal Window styleable array and a hidden static ActivityInfo method reached by
     * reflection.
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        boolean isTranslucentOrFloating = false;
        // Below API 26 the check is skipped and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // If the internal class or field is absent, an exception is thrown here, and the
                // catch below leaves the result false.
                int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
                final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
                Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
                m.setAccessible(true);
                // The method is static, so invoke gets null as its target and the TypedArray as
                // its only argument.
                isTranslucentOrFloating = (boolean) m.invoke(null, ta);
                // Recycling returns the TypedArray to the resource pool once its value has been
                // read.
                ta.recycle();
                m.setAccessible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isTranslucentOrFloating;
    }

    /**
     * Writes SCREEN_ORIENTATION_UNSPECIFIED into the requested orientation of the activity's
     * private ActivityInfo. Returns true only when the field was written, and false below API 26
     * or when reflection fails.
     */
    public static boolean fixOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Field field = Activity.class.getDeclaredField("mActivityInfo");
                field.setAccessible(true);
                // The ActivityInfo object is changed in place, so anything holding that same
                // object sees the new orientation.
                ActivityInfo o = (ActivityInfo) field.get(activity);
                o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                field.setAccessible(false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * When the system duration scale turns animators off, this sets ValueAnimator's private static
     * scale back to 1 so animators in this process run at normal speed.
     */
    public static void checkAnimationEnabled() {
        try {
            // The API level test comes first because areAnimatorsEnabled exists only from API 26;
            // short-circuit evaluation keeps older devices from calling it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) {
                Field sDurationScaleField = ValueAnimator.class.getDeclaredField("sDurationScale");
                sDurationScaleField.setAccessible(true);
                // The field is static, so the target is null and the change applies to every
                // ValueAnimator in the process.
                sDurationScaleField.setFloat(null, 1f);
            }
        } catch (Exception e) {
            // A reflection failure is only printed, and the scale stays as the system set it.
            e.printStackTrace();
        }
    }
}
