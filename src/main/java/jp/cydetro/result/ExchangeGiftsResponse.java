/*
 * Response envelope whose data field carries a list of exchange gifts.
 */
package jp.cydetro.result;

import java.util.ArrayList;

public class ExchangeGiftsResponse extends MyResponse {

    public ArrayList<ExchangeGift> data;

}
