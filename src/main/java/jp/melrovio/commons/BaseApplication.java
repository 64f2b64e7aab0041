package jp.melrovio.commons;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

/**
 * アプリケーションのベースクラス
 * <p>
 * Keeps the running instance in a static field so the utility classes (PrefUtil, FileUtil,
 * AssetsUtil, FontUtil, CipherUtil ...) can reach a Context without being handed one.
 */
public class BaseApplication extends Application {

    /** 実行中のアプリケーション */
    private static BaseApplication sInstance;

    /**
     * アプリケーションのインスタンスを取得する
     * <p>
     * Generic so that a subclass can be read back as itself, for example
     * {@code MyApplication app = MyApplication.getInstance();}. Returns null before the
     * application's base context is attached.
     *
     * @return アプリケーション
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseApplication> T getInstance() {
        // The cast is unchecked. Asking for a type the running application is not throws
        // ClassCastException at the caller's assignment.
        return (T) sInstance;
    }

    /**
     * アセットマネージャを取得する
     *
     * @return アセットマネージャ
     */
    public static AssetManager getAssetManager() {
        // Throws NullPointerException if called before attachBaseContext has run.
        return sInstance.getAssets();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so the base context is attached before the instance can be reached.
        super.attachBaseContext(base);
        // Set as soon as the base context exists, so that code a subclass runs in its own
        // attachBaseContext (after this super call) or in static initialisers triggered before
        // onCreate already finds the instance.
        sInstance = this;
    }
}
