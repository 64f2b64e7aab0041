/*
 * Gives subclasses a toString built by reflection over their fields, printed in commons-lang
 * short-prefix style.
 */
package jp.cydetro.result;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class BaseBean {

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
