/*
 * Shows an UpdateDialog for the update data passed in the "_update_data" extra. The boolean
 * "fromAbout" extra decides whether that data is treated as about data or as home data, so at most
 * one of the two is non-null. The activity title and the dialog title come from that one object,
 * and setData receives the other slot as null.
 */
package id.pelvetia.com;

import android.app.Activity;
import android.os.Bundle;

import id.pelvetia.com.model.PelvetiaUpdateData;
import id.pelvetia.com.view.UpdateDialog;

public class PopupUpdateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras; a missing "fromAbout" reads as false.
        boolean isFromAbout = getIntent().getExtras().getBoolean("fromAbout");
        PelvetiaUpdateData aboutData = null;
        PelvetiaUpdateData homeData = null;
        if (isFromAbout){
            aboutData = (PelvetiaUpdateData) getIntent().getExtras().getSerializable("_update_data");
        } else {
            homeData = (PelvetiaUpdateData) getIntent().getExtras().getSerializable("_update_data");
        }

        // Only one slot can be filled, so each ternary picks the filled one: a non-null homeData
        // means isFromAbout is false, and reaching the aboutData branch means it is true.
        if (homeData != null){
            setTitle(homeData.getMessTitle());
            UpdateDialog updateDialog = new UpdateDialog(this,
                    isFromAbout ? aboutData.getMessTitle() : homeData.getMessTitle());
            updateDialog.setData(homeData, aboutData).show();
        } else if (aboutData != null) {
            setTitle(aboutData.getMessTitle());
            UpdateDialog updateDialog = new UpdateDialog(this,
                    isFromAbout ? aboutData.getMessTitle() : homeData.getMessTitle());
            updateDialog.setData(homeData, aboutData).show();
        }
    }
}
