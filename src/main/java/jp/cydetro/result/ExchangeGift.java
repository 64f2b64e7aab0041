/*
 * Bean for an exchangeable gift: numeric id, title and its list of prices.
 */
package jp.cydetro.result;

import java.util.ArrayList;

public class ExchangeGift extends BaseBean {

    public int id;
    public String title;
    public ArrayList<Price> prices;

}
