/*
 * Shows a one-button message dialog built from the dialog_mesg layout, posting all view work to
 * the activity's UI thread so it can be called from any thread, such as a network callback. Both
 * static variants build the dialog the same way. The second also finishes the activity when the
 * dialog is closed with the button or cancelled. Exceptions inside the posted work are swallowed,
 * so a failed inflate or lookup simply shows nothing.
 */
package free.unblock.vpnpro.ui.purchase;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.utils.LogHelper;

public class AlertHelper {

    /**
     * runOnUiThread runs the work at once when already on the UI thread and otherwise queues it,
     * so this returns before the dialog is necessarily visible; the outer catch only sees failures
     * of the posting call itself, such as a null activity.
     */
    public static void showMessageDialog(final Activity activity, final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogHelper.logLong("payResults showAlertDialog 1111");
                        // A null parent is fine here because the builder installs the inflated
                        // view as the dialog's content.
                        View dialogView = LayoutInflater.from(activity)
                                .inflate(R.layout.dialog_mesg, null);

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

                        builder.setCancelable(true);
                        builder.setView(dialogView);
                        // The button only dismisses; since the dialog is cancelable, back or an
                        // outside tap also closes it with no further effect.
                        builder.setPositiveButton(R.string.alertdialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Relies on the layout holding a TextView with id msg; if it is absent the
                        // cast or setText throws into the empty catch and no dialog appears.
                        TextView textMsg = (TextView) dialogView.findViewById(R.id.msg);
                        textMsg.setText(message);
                        builder.create().show();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as showMessageDialog, but any way of closing it also ends the activity.
     */
    public static void showMessageDialogFinish(final Activity activity, final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogHelper.logLong("payResults showAlertDialog 1111");
                        View dialogView = LayoutInflater.from(activity)
                                .inflate(R.layout.dialog_mesg, null);

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

                        builder.setCancelable(true);
                        builder.setView(dialogView);
                        builder.setPositiveButton(R.string.alertdialog_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        });
                        // Cancelling through back or an outside tap does not run the button
                        // listener, and dismiss does not fire onCancel, so each close path calls
                        // finish exactly once.
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                activity.finish();
                            }
                        });

                        TextView textMsg = (TextView) dialogView.findViewById(R.id.msg);
                        textMsg.setText(message);
                        builder.create().show();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
