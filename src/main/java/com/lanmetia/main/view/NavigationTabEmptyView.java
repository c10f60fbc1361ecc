/*
 * Scroll view that inflates a headline, body text and picture, fills them from its XML attributes,
 * and offers setters to change each one later.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.devspark.robototextview.widget.RobotoTextView;
import com.lanmetia.main.R;

public class NavigationTabEmptyView extends ScrollView {

    private final TextView headlineView;
    private final TextView textView;
    private final ImageView pictureView;

    public NavigationTabEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.navigation_tab_empty_view, this);

        // The results are cast to RobotoTextView, so the layout must use that class for both text
        // views.
        headlineView = (RobotoTextView)findViewById(R.id.headline);
        textView = (RobotoTextView)findViewById(R.id.text);
        pictureView = (ImageView)findViewById(R.id.picture);

        // Attributes are read by index in the styleable array: 0 is the headline, 1 the text and 2
        // the picture. An absent attribute gives null, which clears that view. The array is
        // recycled in finally even if a setter throws.
        final TypedArray theme = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NavigationTabEmptyView, 0, 0);
        try {
            setPictureDrawable(theme.getDrawable(2));
            setHeadline(theme.getString(0));
            setText(theme.getString(1));
        } finally {
            theme.recycle();
        }
    }

    public void setPictureDrawable(Drawable drawable) {
        pictureView.setImageDrawable(drawable);
    }

    public void setHeadline(String str) {
        headlineView.setText(str);
    }

    public void setText(String str) {
        textView.setText(str);
    }

}
