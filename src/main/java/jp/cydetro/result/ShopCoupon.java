/*
 * Serializable coupon bean: shop and coupon titles, picture, mission, comment and expiry text,
 * plus a limit flag with limit and use counts.
 */
package jp.cydetro.result;

import java.io.Serializable;

public class ShopCoupon extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String picture;
    public String shop_title;
    public String title;
    public String mission;
    public String comment;
    public String expire_date;
    public boolean limit_flag;
    public int limit_count;
    public int use_count;

}
