package jp.cydetro;

public class MyConst {

    /**
     * Sender ID passed to GoogleCloudMessaging.register.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public static final String URL_TOP = "file:///android_asset/top/top.html";
    public static final String URL_MY_PAGE = "cydetro://wv/mypage/main/";
    public static final String URL_EXCHANGE_HISTORY = "cydetro://wv/mypage/point_history/";
    public static final String URL_INVITE = "cydetro://wv/invite/main/";
    public static final String URL_ERROR = "file:///android_asset/error.html";

    /**
     * The API server; the system property "cydetro.api.base" points it elsewhere (runs and tests).
     */
    public static final String URL_API_BASE = System.getProperty("cydetro.api.base", "https://api.service.example");

}
