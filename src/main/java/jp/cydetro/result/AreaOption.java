/*
 * Serializable bean holding an area option's numeric id and display title.
 */
package jp.cydetro.result;

import java.io.Serializable;

public class AreaOption extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String title;

}
