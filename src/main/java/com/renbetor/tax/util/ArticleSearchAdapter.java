/*
 * Overrides only setTitle, so row reuse and layout stay in ArticleAdapter.
 */
package com.renbetor.tax.util;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.List;

/**
 * 搜索结果适配器：行与ArticleAdapter相同，标题中的关键字标红。
 */
public class ArticleSearchAdapter extends ArticleAdapter {

	private String key;

	public ArticleSearchAdapter(Context context, List<ArticleInfo> list, String key) {
		super(context, list);
		this.key = key;
	}

	@Override
	protected void setTitle(TextView view, String title) {
		// A null or empty key shows the plain title. An empty key would otherwise match at every
		// index without the loop moving forward.
		if (title == null || key == null || key.length() == 0) {
			view.setText(title);
			return;
		}
		// 标题中每处关键字都加上颜色
		SpannableString span = new SpannableString(title);
		int start = title.indexOf(key);
		while (start >= 0) {
			span.setSpan(new ForegroundColorSpan(Color.RED), start, start + key.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The search resumes after each match, so matches never overlap. For key "aa" in
			// "aaa", only indices 0 to 1 are colored.
			start = title.indexOf(key, start + key.length());
		}
		view.setText(span);
	}
}
