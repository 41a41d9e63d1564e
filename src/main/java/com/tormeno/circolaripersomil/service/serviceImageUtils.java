/*
 * Renders HTML with inline images into a TextView and wraps every image in a clickable span.
 * getSpannableHtmlWithImageGetter parses the markup, handing each img tag to a serviceImageGetter
 * bound to the label. setClickListenerOnHtmlImageGetter then takes that Spannable, adds the spans
 * and puts it on the label.
 */
package com.tormeno.circolaripersomil.service;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

public class serviceImageUtils {

	public static Spannable getSpannableHtmlWithImageGetter(TextView label, String strWithHTMLImage, Context mContext) {
		serviceImageGetter mImageGetter = new serviceImageGetter(mContext, label);
		Spannable html;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Legacy mode gives the same block spacing as the older call used below Android N.
			html = (Spannable) Html.fromHtml(strWithHTMLImage,Html.FROM_HTML_MODE_LEGACY, mImageGetter, null);
		} else {
			html = (Spannable) Html.fromHtml(strWithHTMLImage, mImageGetter, null);
		}
		return html;
	}

	public static void setClickListenerOnHtmlImageGetter(TextView label, Spannable span, Context mContext) {
		// make images clickable by getting all images previously inserted
		ImageSpan[] imageSpans = span.getSpans(0, span.length(), ImageSpan.class);
		// insert a clickable span for each image
		for (ImageSpan imageSpan : imageSpans)
			makeLinkClickable(span, imageSpan, mContext);
		label.setText(span);
		// Without LinkMovementMethod, taps on the TextView never reach the clickable spans.
		label.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private static void makeLinkClickable(Spannable strBuilder, final ImageSpan span, final Context mContext) {
		int start = strBuilder.getSpanStart(span);
		int end = strBuilder.getSpanEnd(span);
		int flags = strBuilder.getSpanFlags(span);
		// The clickable span reuses the image span's range and flags, so it covers exactly the
		// image and follows text edits the same way.
		strBuilder.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
			}
		}, start, end, flags);
	}

}
