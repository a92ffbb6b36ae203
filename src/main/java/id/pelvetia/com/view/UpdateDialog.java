package id.pelvetia.com.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.model.PelvetiaUpdateData;

/**
 * Tells that a new version of the store is out; update opens the store's own page. Closing it
 * also closes the popup activity that shows it.
 */
public class UpdateDialog extends CustomDialog {

    public UpdateDialog(final Context context, String title) {
        super(context, (byte) 0);
        setTitle(title);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    /**
     * One of the two is given: the data from the home screen's check or from the About screen's.
     */
    public final UpdateDialog setData(PelvetiaUpdateData homeData, PelvetiaUpdateData aboutData) {
        TextView message = new TextView(getContext());
        message.setText(homeData != null ? homeData.getMessTitle() : aboutData.getMessTitle());
        addContent(message);
        setLeftButton(getContext().getString(R.string.update), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), ItemBrokerActivity.class);
                i.putExtra("_prev_scr", "update");
                i.putExtra("package_id", getContext().getPackageName());
                i.putExtra("_key_referer", "direct");
                i.putExtra("_store_", "apps");
                getContext().startActivity(i);
                dismiss();
            }
        });
        setRightButton(getContext().getString(R.string.close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }
}
