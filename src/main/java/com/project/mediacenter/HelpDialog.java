/*
 * Builds an information dialog titled with the installed version name, or 1.0.0 when the package
 * cannot be found, and fills its text from the which selector; its single Close button has no
 * listener and only dismisses.
 */
package com.project.mediacenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.project.mediacenter.common.Define;

public class HelpDialog extends AlertDialog {

    public HelpDialog(Context context, int which) {

        super(context);
        View view = getLayoutInflater().inflate(R.layout.dialog_help, null);

        DialogInterface.OnClickListener listener_close = null;

        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.close),
                listener_close);

        String version = "1.0.0";

        // Reads through MyApp.getContext(), which ends the process if MyApp.initialize has not yet
        // stored the context, rather than through the constructor's context.
        try {
            version = MyApp.getContext()
                    .getPackageManager()
                    .getPackageInfo(MyApp.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        setTitle(version);
        setView(view);
        TextView tv = ((TextView) view.findViewById(R.id.ui_dialog_help_content));
        // The play screen help, the main screen help or the about text; any other value leaves the
        // layout's default text.
        if (which == Define.ID_HELP_PLAY_UI) {

            tv.setText(context.getResources().getString(R.string.help_dialog_play_ui_text));
        } else if (Define.ID_HELP_MAIN_UI == which) {
            tv.setText(context.getResources().getString(R.string.help_dialog_main_ui_text));
        } else if (Define.ID_HELP_ABOUT_UI == which) {
            tv.setText(context.getResources().getString(R.string.about_dialog_text));
        }

    }
}
