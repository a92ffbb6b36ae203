/*
 * Builds and shows standard platform alert dialogs: notices, confirmations, list choices, a prompt
 * for a file that already exists, and an app-permissions dialog with an optional attachment
 * preview. Each method creates a fresh builder, sets the title, message and buttons from resource
 * ids or strings, and shows the dialog at once. No state is kept between calls except the context
 * passed to the constructor. Most button presses go to the caller's listener, which tells the
 * buttons apart by its which argument.
 */
package id.pelvetia.com.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import id.pelvetia.com.R;

public final class AppDialogs {
    private Context context;

    public AppDialogs(Context context) {
        this.context = context;
    }

    /**
     * A zero point count shows the fixed gift message. Otherwise messagePos must name a format
     * string with one integer placeholder: a resource reading "You got %d points" with giftPoint 5
     * gives "You got 5 points".
     */
    public final void showGiftDialog(int messagePos, int giftPoint,
                                       DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        if (giftPoint == 0) {
            builder.setMessage(R.string.gift_message);
        } else {
            builder.setMessage(String.format(
                    context.getResources().getString(messagePos), giftPoint));
        }
        builder.setPositiveButton(android.R.string.ok, listener);
        builder.show();
    }


    /**
     * Both buttons share one listener, which receives BUTTON_POSITIVE or BUTTON_NEGATIVE as which.
     */
    public final void showConfirm(int message,
                                  DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        builder.setNegativeButton(android.R.string.cancel, onClickListener);
        builder.show();
    }

    public final void showFileExistsDialog(String type, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Type matching ignores case. App-like types get an install button and message, book-like
        // types get an open button and message, and any other type gets no message and no positive
        // button.
        if (type.equalsIgnoreCase("apps") || type.equalsIgnoreCase("games") || type.equalsIgnoreCase("home")) {
            builder.setPositiveButton(R.string.install, listener);
            builder.setMessage(R.string.install_already_exist_file);
        } else if (type.equalsIgnoreCase("books") || type.equalsIgnoreCase("comics")) {
            builder.setMessage(R.string.open_already_exist_file);
            builder.setPositiveButton(R.string.open, listener);
        }
        // Delete and close are added for every type, and all of them report to the same listener.
        builder.setNegativeButton(R.string.delete_file, listener);
        builder.setNeutralButton(R.string.close, listener);
        builder.show();
    }

    public final void showMessageWithButton(int messagePos, int okButton,
                                  DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messagePos);
        builder.setPositiveButton(okButton, okListener);
        builder.setCancelable(true);
        builder.show();
    }

    public final void showMessage(int messagePos,
                                  DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messagePos);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.show();
    }

    public final void showMessage(String message,
                                  DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, okListener);
        builder.show();
    }

    public final void showChoiceDialog(int messagePos, String[] listId, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messagePos);
        // Tapping a row calls the listener with that row's position as which, and the list dialog
        // then closes itself.
        builder.setItems(listId, okListener);
        builder.show();
    }

    /**
     * messageId becomes the title and titleId becomes the message, rendered from HTML markup. The
     * edit text is the dialog body, and both buttons report to one listener.
     */
    private static void showEditDialog(Context context, EditText editText,
                                       int messageId, int titleId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messageId);
        builder.setMessage(Html.fromHtml(context.getResources().getString(titleId)));
        builder.setView(editText);
        builder.setPositiveButton(R.string.unzip, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    /**
     * Uses the same arrangement as showEditDialog, but with a checkbox as the body instead of an
     * edit text.
     */
    private void showCheckBoxDialog(Context context, CheckBox checkBox,
                                    int messageId, int titleId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messageId);
        builder.setMessage(Html.fromHtml(context.getResources().getString(titleId)));
        builder.setView(checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        builder.setPositiveButton(R.string.unzip, listener);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    /**
     * Shows any view under a title, with only a cancel button.
     */
    private static void showViewDialog(Context context, View view,
                                       int messageId, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(messageId);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel, listener);
        builder.show();
    }

    /**
     * Inflates its own layout from the context argument rather than the stored one. A type of 0
     * hides the attachment row; any other value shows it with an image loaded from url and the
     * given name.
     */
    public final void showPermissionDialog(int type, Context context, String permission, String url, String name, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_permissions);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.permission_dialog, null);
        WebView permissions = (WebView) layout.findViewById(R.id.permissions);
        View view = layout.findViewById(R.id.layout_attach);
        ImageView attach_image = (ImageView) view.findViewById(R.id.attach_icon);
        TextView attach_name = (TextView) view.findViewById(R.id.attach_name);
        // A null permission, or the literal text "null", falls back to the no-permission string.
        // The two-character sequence backslash-n is turned into an HTML line break before the
        // WebView renders the text as UTF-8 HTML.
        permissions.loadDataWithBaseURL(null, ((permission == null || permission.equalsIgnoreCase("null")) ? context.getResources().getString(R.string.no_permission) : permission).replace("\\n", "<br/>"), "text/html", "UTF-8", null);
        if (type == 0) {
            view.setVisibility(View.GONE);
        } else {
            AQuery aQuery = new AQuery(attach_image);
            view.setVisibility(View.VISIBLE);
            // Skips the memory cache but uses the file cache, passes 0 as the target width, and
            // falls back to the launcher icon if the image cannot be loaded.
            aQuery.id(attach_image).image(url, false, true, 0, R.drawable.ic_launcher);
            attach_name.setText(name);
        }
        builder.setView(layout);
        builder.setPositiveButton(R.string.accept, listener);
        // Cancel only dismisses the dialog and never reaches the caller's listener; only accept
        // does.
        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
