/*
 * Feedback form dialog: the user picks a category from a spinner and types text, and confirming
 * turns both into an email draft handed to a mail app the user chooses. The constructor's feedback
 * type picks which category list fills the spinner. The content and username are kept only to be
 * appended to the email body. A validator group guards the confirm button, so nothing is sent
 * unless validation passes; cancel just dismisses the dialog.
 */
package id.pelvetia.com.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import id.pelvetia.com.R;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.util.DateUtils;
import id.pelvetia.com.validation.FieldValidator;
import id.pelvetia.com.validation.ValidatorGroup;
import id.pelvetia.com.validator.NotEmptyValidator;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FeedbackDialog extends Dialog {
    Context context;
    Spinner spinner;
    EditText feedbackEdit;
    ValidatorGroup validatorGroup;
    private Button confirmButton;
    private Button cancelButton;
    private TextView titleView;
    private TextView messageView;
    private String content = "";
    private String username = "";

    public FeedbackDialog(Context context, int feedbackType, String content, String username) {
        super(context);
        init(context, feedbackType, content, username);
    }

    private void init(final Context context, int feedbackType, String content, String username) {
        this.content = content;
        this.username = username;
        this.context = context;
        getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        // requestFeature has to come before setContentView. The layout supplies its own title view
        // in place of the platform title bar.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        titleView = (TextView) findViewById(R.id.tvTitle);
        spinner = (Spinner) findViewById(R.id.spn_feedback);
        // Zero selects the common category list; any other value selects the detailed list.
        if (feedbackType == 0) {
            spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.feed_back_common)));
        } else {
            spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, context.getResources().getStringArray(R.array.feed_back_detail)));
        }

        feedbackEdit = (EditText) findViewById(R.id.edit_feedback);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        validatorGroup = new ValidatorGroup();

        // The group holds a single field validator, attached to the feedback text.
        FieldValidator fv = new FieldValidator(feedbackEdit);
        fv.addValidator(new NotEmptyValidator(context));
        validatorGroup.add(fv);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When validation fails nothing happens here, and the dialog stays open.
                if (validatorGroup.validate()) {
                    String selectedValue = (String) spinner.getSelectedItem();
                    String message = "";
                    // Body order is the user's text, a blank gap and a dashed separator, then one
                    // labelled line each for category, content, username, device, Android version,
                    // app version with build code, and send time.
                    message += context.getResources().getString(R.string.top_email_content) + " " + feedbackEdit.getText().toString() + "\n\n\n\n\n\n\n" + "---------------" + "\n";
                    message += context.getResources().getString(R.string.error_type) + " " + selectedValue + "\n";
                    // Uses the default time zone and locale: two-digit hour, minute and second,
                    // then day/month and a four-digit year.
                    String timetosend = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date());
                    message += context.getResources().getString(R.string.content) + " " + FeedbackDialog.this.content + "\n";
                    message += context.getResources().getString(R.string.usernamefeedback) + " " + FeedbackDialog.this.username + "\n";
                    message += context.getResources().getString(R.string.devicename) + " " + DateUtils.getDeviceName() + "\n";
                    message += context.getResources().getString(R.string.android_version) + " " + DateUtils.getAndroidVersion() + "\n";
                    message += context.getResources().getString(R.string.version_app) + " " + AppUtils.getAppVersionName(context) + " build: " + AppUtils.getAppVersionCode(context) + "\n";
                    message += context.getResources().getString(R.string.timetosend) + " " + timetosend + "\n";
                    // Sends with the message/rfc822 type to target email apps. The recipient goes
                    // in as a one-element array because EXTRA_EMAIL takes a string array.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    String[] receiver = new String[]{"support@store.example"};
                    intent.putExtra(Intent.EXTRA_EMAIL, receiver);
                    // The subject carries the username and the app's version name and build code.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "[Feedback] From: " + FeedbackDialog.this.username + " [Storefront v" + AppUtils.getAppVersionName(context) + " build: " + AppUtils.getAppVersionCode(context) + "]");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    intent.setType("message/rfc822");
                    context.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
                    // The dialog closes as soon as the chooser is launched; it does not wait for
                    // the email to be sent.
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public final void setTitle(int titleId) {
        // A zero id hides the title view. A non-zero id sets its text but does not make a hidden
        // title visible again.
        if (titleId != 0) {
            titleView.setText(context.getResources().getString(titleId));
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void setMessage(int message) {
        messageView.setText(context.getResources().getString(message));
    }
}
