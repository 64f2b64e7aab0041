/*
 * Response envelope whose data field carries a single Profile.
 */
package jp.cydetro.result;

public class ProfileResponse extends MyResponse {

    public Profile data;

}
