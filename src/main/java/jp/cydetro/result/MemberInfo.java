/*
 * Bean for member details: nickname, title, certified flag and current point count.
 */
package jp.cydetro.result;

public class MemberInfo extends BaseBean {

    public String nickname;
    public String title;
    public boolean certified_flag;
    public int current_point;

}
