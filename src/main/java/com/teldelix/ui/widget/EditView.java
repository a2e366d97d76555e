package com.teldelix.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teldelix.activity.AddWishActivity;

/**
 * A gift's picture on the wish wall. Its tag holds the gift's JSON text; a tap makes a wish for
 * that gift (AddWishActivity with the JSON as extra "data"). Untagged, a tap does nothing.
 */
public class EditView extends ImageView implements View.OnClickListener {

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (getTag() != null) {
			Intent intent = new Intent(getContext(), AddWishActivity.class);
			intent.putExtra("data", getTag().toString());
			getContext().startActivity(intent);
		}
	}
}
