/*
 * Covers three small library helpers: a decimal input filter, a converter from integers to Chinese
 * numerals, and a date picker dialog bound to a TextView. The date test takes the dialog from
 * Robolectric's latest-dialog record and drives the picker and the positive button directly. It
 * then idles the main looper so that posted work finishes before the text is checked.
 */
package net.norbenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputFilter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilTest {

    @Test
    public void decimalFilterRejectsAThirdDecimal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText amount = new EditText(activity);
        amount.setFilters(new InputFilter[]{new DecimalInputFilter()});
        // Each append passes through the filter. 12.3 and 4 are accepted; the 5 would be a third
        // decimal and is dropped, leaving 12.34.
        amount.append("12.3");
        amount.append("4");
        amount.append("5");
        assertEquals("12.34", amount.getText().toString());
    }

    @Test
    public void numbersBecomeChineseNumerals() {
        assertEquals("十五", ChineseNumUtil.int2ChInt(15));
        assertEquals("一百", ChineseNumUtil.int2ChInt(100));
        // An inner zero run is written as a single 零, so 105 gives 一百零五. Trailing zeros, as in
        // 100, add nothing.
        assertEquals("一百零五", ChineseNumUtil.int2ChInt(105));
        assertEquals("一千二百三十四", ChineseNumUtil.int2ChInt(1234));
        // In 10010 the thousands and hundreds are zero, giving one 零 between 万 and 一十. Here the
        // tens keep their 一, unlike 15, which begins with a bare 十.
        assertEquals("一万零一十", ChineseNumUtil.int2ChInt(10010));
        assertEquals("一亿", ChineseNumUtil.int2ChInt(100000000));
        // 1200000005 is twelve 亿. The empty 万 group and the empty hundreds collapse into one 零
        // before 五.
        assertEquals("十二亿零五", ChineseNumUtil.int2ChInt(1200000005));
    }

    @Test
    public void dateDialogFillsItsTextView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView date = new TextView(activity);
        // The text has unpadded year, month and day parts joined by dashes, the same shape the
        // dialog writes back.
        date.setText("2024-3-5");
        final int[] selected = {0};
        new DateViewUtil(activity).showDate(date, true, new DateViewUtil.DateSelectListener() {
            @Override
            public void dateSelect() {
                selected[0]++;
            }
        });
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // The text's month is shown zero-based in the picker.
        assertEquals(2024, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(5, picker.getDayOfMonth());

        // January is month 0 in the picker, so the written text shows month 1: 2025-1-9.
        picker.updateDate(2025, 0, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-1-9", date.getText().toString());
        // One confirmed choice calls the listener exactly once and closes the dialog.
        assertEquals(1, selected[0]);
        assertFalse(dialog.isShowing());
    }
}
