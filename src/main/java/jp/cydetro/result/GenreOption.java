/*
 * Serializable bean holding a genre option's numeric id and display title.
 */
package jp.cydetro.result;

import java.io.Serializable;

public class GenreOption extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String title;

}
