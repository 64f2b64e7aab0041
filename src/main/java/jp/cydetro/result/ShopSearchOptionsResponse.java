/*
 * Response envelope whose data field carries the shop search options.
 */
package jp.cydetro.result;

public class ShopSearchOptionsResponse extends MyResponse {

    public ShopSearchOptions data;

}
