package jp.melrovio.commons.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * アプリ情報ユーティリティクラスです。
 */
public class InfoUtil {

    /**
     * コンストラクタ
     */
    protected InfoUtil() {
    }

    /**
     * アプリのバージョンコードを取得する
     *
     * @param context コンテキスト
     * @return バージョンコード。取得できない場合は0
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(final Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is deprecated but still filled. A missing package info reads as 0, which
        // callers cannot tell apart from a real code of 0.
        return info != null ? info.versionCode : 0;
    }

    /**
     * アプリのバージョン名を取得する
     *
     * @param context コンテキスト
     * @return バージョン名。取得できない場合は空文字
     */
    public static String getAppVersion(final Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName is null when the manifest declares none; an empty string is returned
        // instead so callers can send it as is.
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * 自パッケージの情報を取得する
     *
     * @param context コンテキスト
     * @return パッケージ情報。取得できない場合はnull
     */
    private static PackageInfo getPackageInfo(final Context context) {
        try {
            // Flags 0 ask for no extra sections. versionName and versionCode are filled anyway.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            // Cannot happen for the app's own package; logged and treated as unknown.
            LogUtil.save(LogUtil.Level.ERR, "package info not found", e);
        }
        // Reached only after the exception has been logged.
        return null;
    }
}
