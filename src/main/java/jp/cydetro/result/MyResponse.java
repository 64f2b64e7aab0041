/*
 * Common response fields shared by every envelope; isLogin treats any code except 403 as logged
 * in.
 */
package jp.cydetro.result;

public class MyResponse {

    private static final int CODE_FORBIDDEN = 403;

    public int code;
    public String message;
    public String request_time;
    public String debug;

    public boolean isLogin() {
        return code != CODE_FORBIDDEN;
    }

}
