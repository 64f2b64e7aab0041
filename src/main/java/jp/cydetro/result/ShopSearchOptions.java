/*
 * Holds area and genre search options; both lists start empty rather than null.
 */
package jp.cydetro.result;

import java.util.ArrayList;

public class ShopSearchOptions extends BaseBean {

    public ArrayList<AreaOption> area_options = new ArrayList<>();
    public ArrayList<GenreTypeOption> genre_options = new ArrayList<>();

}
