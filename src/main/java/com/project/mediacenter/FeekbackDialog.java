/*
 * Builds a dialog with a text box whose OK button passes any non-empty text to Common.feedback and
 * then asks the host screen, when it is a MediaBrowserList, to show a confirmation message; Close
 * only dismisses.
 */
package com.project.mediacenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.project.mediacenter.common.Common;
import com.project.mediacenter.files.MediaBrowserList;

public class FeekbackDialog extends AlertDialog {

    public FeekbackDialog(Context context) {

        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_feekback, null);
        final EditText contentTxt = ((EditText) view.findViewById(R.id.txt_content));

        // Empty text does nothing here, but the dialog still closes, because AlertDialog buttons
        // dismiss the dialog once their listener returns.
        DialogInterface.OnClickListener listener_ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String info = contentTxt.getText().toString();
                if (info.length() != 0) {
                    Common.feedback(context, info);

                    // The cast throws ClassCastException when the dialog was opened from another
                    // kind of context; the catch swallows it, so the feedback is still sent but no
                    // message is shown.
                    try {
                        MediaBrowserList hostui = (MediaBrowserList) context;
                        hostui.showMsg(context.getResources().getString(R.string.ui_text_041));
                    } catch (Exception e) {

                    }

                }
            }
        };
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.ok), listener_ok);
        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.close),
                (OnClickListener) null);
        setIcon(R.drawable.icon);
        setTitle(context.getResources().getString(R.string.ui_text_038));
        setView(view);

    }
}
