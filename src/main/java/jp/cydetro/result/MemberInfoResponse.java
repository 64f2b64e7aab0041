/*
 * Response envelope whose data field carries a single MemberInfo.
 */
package jp.cydetro.result;

public class MemberInfoResponse extends MyResponse {

    public MemberInfo data;

}
