/*
 * Response envelope whose data field carries a single ShopCoupon.
 */
package jp.cydetro.result;

public class ShopCouponResponse extends MyResponse {

    public ShopCoupon data;

}
