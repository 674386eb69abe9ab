/*
 * An input filter that builds the text an edit would produce and accepts the edit only if that
 * text matches a decimal pattern; by default that is 5 digits before the point and 2 after.
 */
package net.norbenix.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class DecimalInputFilter implements InputFilter {
	
	private String mRegularExpression;
	
	public DecimalInputFilter() {
		
		this(5);
	}

	public DecimalInputFilter(int beforeDecimal) {
		
		this(beforeDecimal, 2);
	}

	public DecimalInputFilter(int beforeDecimal, int afterDecimal) {
		
		// With 5 and 2 this gives (\d{0,5}(\.\d{0,2})?). Because matches needs the whole string,
		// "12345.67", "1." and "" pass, but "123456" fails.
		mRegularExpression = String.format("(\\d{0,%d}(\\.\\d{0,%d})?)", beforeDecimal, afterDecimal);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		// 在光标位置插入要输入的内容
		StringBuilder sb = new StringBuilder(dest);
		boolean isTrunc = false;
		if (TextUtils.isEmpty(source)) {// 删除
			isTrunc = true;
			sb.delete(dstart, dend);
		} else {// 新增
			sb.insert(dstart, source);
		}

		// Returning null accepts the edit and "" blocks an insertion. For a refused deletion, "."
		// replaces the removed range: deleting the point from "12345.6" would give "123456", so
		// the point stays.
		return sb.toString().matches(mRegularExpression) ? null : isTrunc ? "." : "";
	}

}
