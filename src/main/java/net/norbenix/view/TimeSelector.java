package net.norbenix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time picker between a start and an end ("yyyy-MM-dd HH:mm"); the chosen time goes to
 * the ResultHandler in that format.
 */
public class TimeSelector {
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context context;
    private final ResultHandler handler;
    private final Date start;
    private final Date end;
    private final Date current;
    private String title;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate, String currentDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate, new Date(0));
        this.end = parse(endDate, new Date(Long.MAX_VALUE));
        this.current = parse(currentDate, new Date());
    }

    private static Date parse(String text, Date def) {
        try {
            return FORMAT.parse(text);
        } catch (ParseException | NullPointerException e) {
            return def;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show() {
        Calendar c = Calendar.getInstance();
        c.setTime(current);
        final DatePicker datePicker = new DatePicker(context);
        datePicker.setMinDate(start.getTime());
        datePicker.setMaxDate(end.getTime());
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        if (chosen.getTime().before(start)) chosen.setTime(start);
                        if (chosen.getTime().after(end)) chosen.setTime(end);
                        handler.handle(FORMAT.format(chosen.getTime()));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
