/*
 * Button that can show an icon from FontUtil.Icons, chosen by name through a styled XML attribute
 * and applied with FontUtil.set while the view is built.
 */
package jp.cydetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import jp.melrovio.commons.utility.FontUtil;
import jp.cydetro.R;

public class IconButton extends AppCompatButton {

    private FontUtil.Icons mIcon;

    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        // The two shorter constructors lead here with the iconButtonStyle theme attribute as the
        // default style, so theme-wide styling reaches buttons created without an explicit style.
        this(context, attrs, R.attr.iconButtonStyle);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
            String iconType = a.getString(R.styleable.IconButton_iconName);
            // the icon attribute may be absent or hold an unknown name
            if (iconType != null) {
                try {
                    // valueOf needs the exact constant name. A name in the wrong case, or an
                    // unknown one, throws and leaves mIcon null, so the button shows no icon.
                    mIcon = FontUtil.Icons.valueOf(iconType);
                } catch (IllegalArgumentException ignore) {
                }
            }
            a.recycle();
        }
        setIcon(mIcon);
    }

    private void setIcon(FontUtil.Icons icon) {
        if (icon != null) {
            FontUtil.set(this, icon);
        }
    }
}
