/*
 * Checks that CheckFormUtil refuses an empty field that takes part in a check, and reports it by
 * showing that field's message in an alert dialog. The dialog is read back through Robolectric's
 * latest-dialog record.
 */
package net.norbenix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckFormUtilTest {

    @Test
    public void emptyRequiredFieldIsRefusedWithItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView title = new TextView(activity);
        TextView remark = new TextView(activity);
        CheckFormUtil check = new CheckFormUtil(activity);
        check.addText(title, "请输入标题", true);
        // The title is registered with true and the remark with false. An empty remark passes
        // checkWellFormed(false) and fails checkWellFormed(true), so the flag decides whether the
        // field is checked on a draft.
        check.addText(remark, "请输入备注", false);

        // A draft skips the optional field; the required one is filled.
        title.setText("占道经营");
        assertTrue(check.checkWellFormed(false));
        // A passing check shows no dialog. The record is still empty because this is the first
        // check in the test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Publishing checks every field: the empty remark is refused with its message.
        assertFalse(check.checkWellFormed(true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's message is exactly the text that was given to addText for the refused view.
        assertEquals("请输入备注", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
