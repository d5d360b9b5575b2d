/*
 * Turns text that matches regular expressions into clickable spans. Each rule, added by addRule or
 * addColoredRule, holds a pattern, an optional style and an optional listener. buildLinkedText
 * copies the text and covers every match of every rule, rule by rule, with a LinkSpan. linkify
 * puts that text on a TextView and installs LinkMovementMethod so that taps reach the spans. When
 * tapped, a span reads its own range back from the view's text and passes the matched string to
 * its rule's listener.
 */
package io.takers.android.ui.fragments.pager;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyBuilder
{

	ArrayList<LinkRule> rules = new ArrayList<>();

	public LinkifyBuilder()
	{
	}

	public LinkifyBuilder addRule(Pattern pattern, LinkStyle style, OnLinkClickListener listener)
	{
		rules.add(new LinkRule(pattern, style, listener));
		return this;
	}

	public void linkify(TextView textView)
	{
		textView.setText(buildLinkedText(textView.getText()));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public SpannableStringBuilder buildLinkedText(CharSequence text)
	{
		SpannableStringBuilder sp = new SpannableStringBuilder(text);
		for (LinkRule rule : rules)
		{
			// Spans add no characters, so later rules match the same text; where matches of two
			// rules overlap, both spans are set.
			Matcher m = rule.pattern.matcher(sp);
			while (m.find())
			{
				sp.setSpan(new LinkSpan(rule), m.start(), m.end(), 0);
			}
		}
		return sp;
	}


	public class LinkRule
	{

		public LinkStyle style;
		public Pattern pattern;
		public OnLinkClickListener listener;

		public LinkRule(Pattern pattern, LinkStyle style, OnLinkClickListener listener)
		{
			this.pattern = pattern;
			this.style = style;
			this.listener = listener;
		}

	}

	public class LinkSpan extends ClickableSpan
	{

		LinkRule rule;

		public LinkSpan(LinkRule rule)
		{
			this.rule = rule;
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// The style sets fields such as linkColor before ClickableSpan's own updateDrawState,
			// which colours the text with ds.linkColor and underlines it.
			if (rule.style != null)
				rule.style.applyStyle(ds);
			super.updateDrawState(ds);
		}

		@Override
		public void onClick(View widget)
		{
			if (rule.listener != null)
			{
				TextView v = (TextView) widget;
				Spanned spanned = (Spanned) v.getText();
				// The range is looked up at click time. The cast holds because linkify set spanned
				// text on the view.
				CharSequence matchedText = spanned.subSequence(spanned.getSpanStart(this), spanned.getSpanEnd(this));
				rule.listener.onLinkClick(matchedText.toString());
			}
			// Redraws the view after the click.
			widget.invalidate();
		}

	}

	public interface OnLinkClickListener
	{
		abstract public void onLinkClick(String text);
	}

	public static abstract class LinkStyle
	{

		public int linkColor;

		public LinkStyle(int linkColor)
		{
			this.linkColor = linkColor;
		}

		abstract void applyStyle(TextPaint ds);

	}

	public LinkifyBuilder addColoredRule(Pattern pattern, int linkColor, OnLinkClickListener listener)
	{
		addRule(pattern, new LinkStyle(linkColor)
		{
			@Override
			public void applyStyle(TextPaint ds)
			{
				// Uses the linkColor passed to addColoredRule, which the anonymous style captures.
				ds.linkColor = linkColor;
			}
		}, listener);
		return this;
	}

}
