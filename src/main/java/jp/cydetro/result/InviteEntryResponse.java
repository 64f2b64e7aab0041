/*
 * Response envelope whose data field carries a single InviteEntry.
 */
package jp.cydetro.result;

public class InviteEntryResponse extends MyResponse {

    public InviteEntry data;

}
