package com.torbero.seer.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text cut to its max lines with an ellipsis at the end; {@link #toggle()} switches between the
 * cut text and the full one.
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "\u2026";

	private CharSequence fullText = "";
	/** Set by setMaxLines, which TextView's constructor may call before the fields are set. */
	private int maxLines;
	private boolean expanded;
	/** The text width the shown text was cut for; 0 when it must be cut again. */
	private int cutWidth;

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		// Zero forces the next measure to cut the text again.
		cutWidth = 0;
		// While expanded the limit stays unlimited; the new one applies on collapse.
		if (!expanded) {
			super.setMaxLines(maxLines);
		}
	}

	public void setFullText(String text) {
		fullText = text;
		cutWidth = 0;
		setText(text);
	}

	/** Switches between the cut and the full text; answers whether the text is now cut. */
	public boolean toggle() {
		expanded = !expanded;
		super.setMaxLines(expanded ? Integer.MAX_VALUE : maxLines);
		cutWidth = 0;
		// Shows the full text; when collapsed, the next measure cuts it, since cutWidth is 0.
		setText(fullText);
		return !expanded;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// An UNSPECIFIED width gives nothing to cut against, and comparing with cutWidth stops the
		// setText here from cutting again on every measure.
		if (!expanded && maxLines > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& width > 0 && width != cutWidth) {
			cutWidth = width;
			setText(cut(width));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** The full text, or its start with an ellipsis that fits in maxLines lines of this width. */
	private CharSequence cut(int width) {
		if (lineCount(fullText, width) <= maxLines) {
			return fullText;
		}
		String text = fullText.toString();
		int end = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
				.getLineEnd(maxLines - 1);
		while (end > 0) {
			String candidate = text.substring(0, end).trim() + ELLIPSIS;
			if (lineCount(candidate, width) <= maxLines) {
				return candidate;
			}
			end--;
		}
		// Reached only when not even the first character plus an ellipsis fits.
		return ELLIPSIS;
	}

	private int lineCount(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getLineCount();
	}
}
