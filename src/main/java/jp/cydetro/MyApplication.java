/*
 * Application class that installs MultiDex as soon as the base context is attached, which happens
 * before onCreate, and creates the notification channels once per process in onCreate.
 */
package jp.cydetro;

import android.content.Context;
import android.support.multidex.MultiDex;

import jp.melrovio.commons.BaseApplication;
import jp.cydetro.utility.NotificationUtil;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        // 通知チャンネルを作成
        NotificationUtil.createChannels();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
