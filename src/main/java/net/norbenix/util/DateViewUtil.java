/*
 * Opens a date-picker dialog for a TextView, starting from the y-M-d date already in it or from
 * today if it is blank. It writes the picked date back in the same form and then calls the
 * optional listener. An optional neutral button blanks the field.
 */
package net.norbenix.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 日期显示
 */
public class DateViewUtil {

	private Context mContext;

	public interface DateSelectListener {
		void dateSelect();
	}

	public DateViewUtil(Context context) {
		mContext = context;
	}

	public void showDate(final View v, boolean hasClear, final DateSelectListener listener) {
		final TextView tv = (TextView) v;
		int year, month, day;
		// Text holding only spaces, as written by the clear button, trims to empty and starts the
		// picker at today. Otherwise the text must split into three numbers on "-"; the month is
		// reduced by one because DatePicker months start at 0.
		if (tv.getText().toString().trim().equals("")) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			year = Integer.parseInt(tv.getText().toString().split("-")[0]);
			month = Integer.parseInt(tv.getText().toString().split("-")[1]) - 1;
			day = Integer.parseInt(tv.getText().toString().split("-")[2]);
		}
		DatePickerDialog dateDialog = new DatePickerDialog(mContext, DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						if (view.isShown()) {
							// The month is written one-based and unpadded, such as y-3-5, which
							// the parsing above reads back.
							tv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
							if (null != listener) {
								listener.dateSelect();
							}
						}
					}
				}, year, month, day);
		if (hasClear) {
			// 为对话框设置清空按钮
			dateDialog.setButton3("清空", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					tv.setText("                    ");
				}
			});
		}
		dateDialog.show();

	}
}
