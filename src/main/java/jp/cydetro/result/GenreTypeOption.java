/*
 * Serializable genre type with an id and title, plus a sub list that nests its GenreOption
 * entries.
 */
package jp.cydetro.result;

import java.io.Serializable;
import java.util.ArrayList;

public class GenreTypeOption extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String title;
    public ArrayList<GenreOption> sub;

}
