/*
 * Static helpers that build and show Android dialogs and a snackbar for any screen given a
 * Context. Each helper wraps its work in a try/catch that swallows exceptions, so a dialog that
 * fails to build shows nothing and the caller is not told. Several OK buttons send broadcasts
 * whose action is an activity's class name and rely on receivers registered for those actions.
 * Both progress helpers share the one static progressDialog field, so showing either replaces the
 * other, and either hide method dismisses whichever is current.
 */
package com.teltelio.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.teltelio.ArkkSoftWebViewActivity;
import com.teltelio.Class.User;
import com.teltelio.GuestActivity;
import com.teltelio.GuestPortActivity;
import com.teltelio.GuestStationInfoActivity;
import com.teltelio.LoginActivity;
import com.teltelio.MainActivity;
import com.teltelio.R;
import com.teltelio.RequestRFIDActivity;

public class Alert {
    /**
     * Holds the last progress or connecting dialog shown; the reference stays set after dismiss,
     * so it may point to a dialog already closed.
     */
    public static AlertDialog progressDialog;

    /**
     * OK closes this alert and then opens needHelpAlert, giving a two-step report flow; a null
     * title leaves the dialog untitled.
     */
    public static void alertWithReportIssue(final Context context, String title, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            needHelpAlert(context);
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps don't close it; only OK does,
     * and OK does nothing else.
     */
    public static void alertOkButton(final Context context, String title, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    /**
     * OK sends a broadcast whose action is the context's runtime class name, for example an
     * Activity subclass's full name, so a receiver registered for that action can react.
     */
    public static void alertOkButtonWithFinishActivity(final Context context, String title, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            context.sendBroadcast(new Intent(context.getClass().getName()));
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    public static void alertOkButtonWithLogout(final Context context, String title, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            if (title != null) {
                alertDialog.setTitle(title);
            }
            alertDialog.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // User.clear runs before the broadcast, so it has finished by the time
                            // any receiver reacts.
                            User.clear(context);
                            context.sendBroadcast(new Intent(context.getClass().getName()));
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    /**
     * Inflates a custom layout and writes orderId into its text view; OK notifies both the calling
     * screen and the RFID request screen through class-name broadcasts.
     */
    public static void alertRFIDRequestSuccess(final Context context, String orderId) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the dialog supplies the parent, so layout params on the XML root
            // element are not applied.
            View dialogView = inflater.inflate(R.layout.layout_rfid_order_dialog, null, false);
            TextView textView = dialogView.findViewById(R.id.textViewOrderId);
            textView.setText(orderId);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setCancelable(false).setView(dialogView).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    context.sendBroadcast(new Intent(context.getClass().getName()));
                    context.sendBroadcast(new Intent(RequestRFIDActivity.class.getName()));
                }
            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * OK broadcasts to the calling screen and to three guest screens so each can respond; Cancel
     * only closes the dialog.
     */
    public static void alertGuestToLogin(final Context context, String message) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            context.sendBroadcast(new Intent(context.getClass().getName()));
                            context.sendBroadcast(new Intent(GuestPortActivity.class.getName()));
                            context.sendBroadcast(new Intent(GuestStationInfoActivity.class.getName()));
                            context.sendBroadcast(new Intent(GuestActivity.class.getName()));
                        }
                    }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).show();
        } catch (Exception e) {

        }
    }

    /**
     * The dialog is non-cancelable and has a single button, so the user cannot get past it except
     * through Update now.
     */
    public static void alertForceToUpdateApp(final Context context) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setCancelable(false)
                    .setMessage(String.format(context.getString(R.string.new_version_of_s_available_on_store), context.getString(R.string.app_name)))
                    .setPositiveButton(context.getString(R.string.update_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // This inner catch covers a failure while sending the broadcasts or
                            // starting the market: intent, such as no installed app able to open
                            // that URI; the click then ends silently.
                            try {
                                // Both close broadcasts carry action=CLOSE_APP as an extra and go
                                // out before the store is opened.
                                context.sendBroadcast(new Intent(MainActivity.class.getName()).putExtra("action", AppConfig.CLOSE_APP));
                                context.sendBroadcast(new Intent(LoginActivity.class.getName()).putExtra("action", AppConfig.CLOSE_APP));
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            } catch (Exception e) {

                            }
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    /**
     * The snackbar is indefinite, so it stays until its OK action is tapped; allowing 10 lines
     * keeps long messages from being cut off.
     */
    public static void snackbarOk(View view, String msg) {
        try {
            Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE);
            TextView textView = snackBar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(10);
            snackBar.setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackBar.dismiss();
                }
            }).show();
        } catch (Exception e) {
        }
    }

    public static void showProgress(Context context) {
        // Dismissing first means at most one progress dialog is shown, and the static field never
        // loses track of a visible dialog.
        hideProgress();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_progress_dialog, null);
            // Because it is non-cancelable, only hideProgress or hideConnectingProgress closes it;
            // show() returns the dialog, and the field then stores it.
            progressDialog = builder.setView(view).setCancelable(false).show();
        } catch (Exception e) {

        }
    }

    public static void hideProgress() {
        try {
            // The field is null only before the first show; after that it still refers to the last
            // dialog shown.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Works like showProgress but uses a full-screen style and the connecting layout, stored in
     * the same field, so it also replaces a plain progress dialog.
     */
    public static void showConnectingProgress(Context context) {
        hideConnectingProgress();
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullscreenAlertDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_charger_connecting_progress, null);
            progressDialog = builder.setView(view).setCancelable(false).show();
        } catch (Exception e) {

        }
    }

    /**
     * Does the same as hideProgress, because both read the shared field; it dismisses whichever
     * progress dialog is current.
     */
    public static void hideConnectingProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public static void alertPayDue(final Context context) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setMessage(context.getString(R.string.please_pay_due_amount)).setCancelable(false)
                    .setPositiveButton(context.getString(R.string.pay_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Opens the web view screen with the user's card number as
                            // identification and pay_due_amount as the action.
                            context.startActivity(new Intent(context, ArkkSoftWebViewActivity.class).putExtra("identification", User.additionalInfo.cardNumber).putExtra("action", "pay_due_amount"));
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    public static void alertAddCard(final Context context) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setMessage(context.getString(R.string.to_continue_please_add_card)).setCancelable(false)
                    .setPositiveButton(context.getString(R.string.add_new_card), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Same flow as alertPayDue, but the action extra is add_card.
                            context.startActivity(new Intent(context, ArkkSoftWebViewActivity.class).putExtra("identification", User.additionalInfo.cardNumber).putExtra("action", "add_card"));
                        }
                    }).show();
        } catch (Exception e) {

        }
    }

    /**
     * Uses a plain Dialog with a custom layout instead of AlertDialog.Builder, so its buttons come
     * from the layout and are wired by id.
     */
    public static void needHelpAlert(final Context context) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.layout_report_charger_issue);
            dialog.setCancelable(false);
            Button buttonCall = dialog.findViewById(R.id.buttonCall);
            Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
            buttonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Call first tries the phone dialer with the support number; if starting
                        // it throws, for example when no dialer app exists, the number is copied
                        // to the clipboard and a toast confirms it.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + context.getString(R.string.customer_support_number)));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("tel", context.getString(R.string.customer_support_number));
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.number_copied), Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes after a Call tap whether the dialer opened or the number
                    // was copied.
                    dialog.dismiss();
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // The size is set after show(), widening the window to full width while its height
            // wraps the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {

        }
    }
}
