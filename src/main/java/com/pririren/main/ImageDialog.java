package com.pririren.main;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows a post's image at full size.
 */
public class ImageDialog extends Dialog {

	public ImageDialog(Context context, String imageUrl) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView image = new ImageView(context);
		image.setAdjustViewBounds(true);
		setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ImageLoader.getInstance().displayImage(imageUrl, image);
	}
}
