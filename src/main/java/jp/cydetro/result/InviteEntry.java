/*
 * Bean for an invite result: a URL, a message and a success flag.
 */
package jp.cydetro.result;

public class InviteEntry extends BaseBean {

    public String url;
    public String message;
    public boolean success;

}
