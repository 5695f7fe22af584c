/*
 * Shows a warning dialog through CustomDialog.createWarningDialog and checks that the latest
 * dialog is showing the given title and content strings, with the plain Application class set in
 * place of the app's own.
 */
package com.garlero.ssound.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garlero.ssound.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomDialogTest {

    @Test
    public void warningDialogShowsTitleAndContent() {
        Context context = RuntimeEnvironment.getApplication();
        // The cast picks the overload that takes a View.OnClickListener, since a bare null would
        // fit more than one.
        CustomDialog.createWarningDialog(context, R.string.dialog_title_warning,
                R.string.text_meeting_quit, R.string.sure, (android.view.View.OnClickListener) null,
                R.string.cancel, null);

        // The dialog is fetched through ShadowDialog, which tracks the most recently shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tv_warning_dialog_title);
        TextView content = dialog.findViewById(R.id.tv_warning_dialog_content);
        assertEquals(context.getString(R.string.dialog_title_warning), title.getText().toString());
        assertEquals(context.getString(R.string.text_meeting_quit), content.getText().toString());
    }
}
