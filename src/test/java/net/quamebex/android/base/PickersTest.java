/*
 * Tests BaseActivity's dictionary lookup and date pickers through HostActivity, with the backend
 * from BackendTest. getDict fills a caller's map from name to code in the background. The date
 * picker opens at the date already in the field, writes a zero-padded yyyy-MM-dd on the positive
 * button and clears the field on the neutral one. The date-time picker writes the chosen time to
 * the minute.
 */
package net.quamebex.android.base;

import static net.quamebex.android.base.HostActivity.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;

import net.quamebex.android.app.BackendTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PickersTest extends BackendTest {

    @Test
    public void dictionaryFillsTheMapByName() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Map<String, String> levels = new HashMap<>();
        // The map is filled later on the main looper, so the test waits until it holds the
        // dictionary's three entries.
        host.getDict("CAC_CASE_LEVEL", levels);
        await(() -> levels.size() == 3);
        assertEquals("1", levels.get("一般"));
        assertEquals("3", levels.get("特急"));
    }

    @Test
    public void datePickerOpensAtTheFieldsDateWritesAPaddedDateAndClears() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.field.setText("2024-03-09");
        host.dateSelect(host.field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        assertEquals(2024, picker.getYear());
        // DatePicker months count from zero, so March in the field's text opens as 2.
        assertEquals(2, picker.getMonth());
        assertEquals(9, picker.getDayOfMonth());
        // Month 0 is January. Choosing day 5 is written as "2025-01-05", with both the month and
        // the day padded to two digits.
        picker.updateDate(2025, 0, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-01-05", host.field.getText().toString());

        // Reopening on the same field and pressing the neutral button empties the field.
        host.dateSelect(host.field);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", host.field.getText().toString());
    }

    @Test
    public void dateTimePickerWritesTheChosenMinute() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The minute is read before and after the click, and the written value must equal one of
        // them. This lets the test pass when a minute boundary falls in between.
        String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        host.dateTimeSelect(host.field);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Accepting without changing anything keeps the time the dialog opened with, which is the
        // current time.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        String written = host.field.getText().toString();
        assertTrue(written, written.equals(before) || written.equals(after));
    }
}
