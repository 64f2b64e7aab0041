/*
 * Holds a point amount and a price value, listed inside ExchangeGift.
 */
package jp.cydetro.result;

public class Price {

    public int point;
    public int price;

}
