/*
 * Shows a single date line inflated from a layout, formatting DateTime values through
 * DateFormatter.formatLongDate before passing them to setText.
 */
package com.lanmetia.main.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.session.DateFormatter;

public class TimelineDateDividerView extends RelativeLayout {

	private TextView dateView;

	public TimelineDateDividerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.timeline_date_divider_view, this);

		dateView = (TextView)findViewById(R.id.divider_date);
	}

	public void setDate(@NonNull org.joda.time.DateTime date) {
		setText(DateFormatter.formatLongDate(date));
	}

	public void setText(CharSequence text) {
		// Null or empty text removes the date view from the layout instead of leaving a blank
		// line; any other text makes it visible again.
		if (TextUtils.isEmpty(text)) {
			dateView.setVisibility(View.GONE);
		}
		else {
			dateView.setVisibility(View.VISIBLE);
			dateView.setText(text);
		}
	}

}
