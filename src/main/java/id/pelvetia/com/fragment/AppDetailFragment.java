/*
 * Shows the detail screen for one content item that arrives as a serialized argument. setup reads
 * the item and builds the bold typeface, a Google+ client with no scopes and a progress dialog,
 * then registers with EventBus. onCreateView relies on the item, typeface and applicationType that
 * setup set, and fills in the price, rating, counts, description and a strip holding an optional
 * video tile followed by screenshot tiles. The Plus client connects in onStart and disconnects in
 * onStop, and onResume points the +1 button at a store address chosen by application type.
 * EventBus messages arrive on the main thread and appear as toasts.
 */
package id.pelvetia.com.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;

import de.greenrobot.event.EventBus;

import id.pelvetia.com.FullScreenshotImageActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.event.HomeDataHolders;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.util.AppUtils;
import id.pelvetia.com.view.ScaleImageView;

import java.util.List;

public final class AppDetailFragment extends BaseFragment implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * Shared by the +1 button and startResolutionForResult, so results from both come back under
     * this one code.
     */
    public static final int REQUEST_CODE_PLUS_ONE = 9000;

    /**
     * Set from the "item" argument in setup; every view-building step and onResume read it.
     */
    private ContentItemInfo item;

    private Typeface typeface;

    private AQuery query;

    private String applicationType, description;

    private PlusClient plusClient;

    private ProgressDialog progressDialog;

    private ConnectionResult connectionResult;

    private PlusOneButton plusOneButton;

    /**
     * Kept in a field so the video tile's click listener reads the link when the tile is clicked.
     */
    private String videoLink;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_details, null);

        plusOneButton = (PlusOneButton) rootView.findViewById(R.id.plus_one_button);

        LinearLayout imageContainer = (LinearLayout) rootView.findViewById(R.id.screenshot_container);

        query = new AQuery(rootView);

        // ambil price 1, jika price 1 != 0 dan price 2 = 0 maka pake price 1
        // dan sebaliknya, dan jika kedua2x harga 0 maka gratis

        final String price_text;
        // Both prices come only from the first entry of the version list, so that list must hold
        // at least one version.
        final int price_1, price_2;
        price_1 = item.getVersionList().get(0).getPrice1();
        price_2 = item.getVersionList().get(0).getPrice2();

        // Example: price_1 5000 and price_2 0 shows 5000 with the green icon. Both 0 show the free
        // text and hide the icon. Only price_2 set shows it with the purple icon.
        if (price_1 == 0 && price_2 == 0) {
            price_text = String.format(getResources().getString(R.string.detail_price),
                    getResources().getString(R.string.free));
            query.id(R.id.details_tym).gone();
        } else if (price_1 != 0 && price_2 == 0) {
            price_text = String.format(getResources().getString(R.string.detail_price), String.valueOf(price_1));
            query.id(R.id.details_tym).image(R.drawable.tym_green).visible();
        } else if (price_1 == 0 && price_2 != 0) {
            price_text = String.format(getResources().getString(R.string.detail_price), String.valueOf(price_2));
            query.id(R.id.details_tym).image(R.drawable.tym_purple).visible();
        } else {
            // When both prices are nonzero, the price text is blank and the icon keeps whatever
            // visibility the layout gives it.
            price_text = "";
        }

        query.id(R.id.dummy_desc).typeface(typeface);

        Log.e("requirement", "requirement:" + item.requirement);
        // The red requirement line is shown only when a requirement is present; otherwise that
        // view keeps its layout visibility.
        if (!TextUtils.isEmpty(item.requirement)) {
            query.id(R.id.requirement).text("REQUIREMENT: " + item.requirement).visibility(View.VISIBLE);
            query.id(R.id.requirement).textColor(Color.RED);
        }

        // untuk set versi untuk non anroid ( set versi yang paling atas saja)
        if (!applicationType.equalsIgnoreCase("android")) {
            query.id(R.id.price_version).text("- " + item.getVersionList().get(0).getName());
        } else {
            query.id(R.id.price_version).text("");
        }

        query.id(R.id.details_price).text(Html.fromHtml(price_text));

        // Download count
        query.id(R.id.details_views).text(
                Html.fromHtml(String.format(getResources().getString(R.string.download_count),
                        AppUtils.formatNumber("###,###,###", item.getTotalViews()))));

        query.id(R.id.details_size).text(Html.fromHtml(String.format(getResources().getString(R.string.size), item.getSize())));

        query.id(R.id.details_version).text(
                Html.fromHtml(String.format(getResources().getString(R.string.newest_version), item.getVersionList().get(0).getName())));

        // An item not rated yet skips the division and shows 0.
        query.id(R.id.details_rating).rating(item.getTotalRate() != 0 ? item.getSumRate() / item.getTotalRate() : 0);

        // Total Komen
        query.id(R.id.details_comments).text(
                Html.fromHtml(String.format(getResources().getString(R.string.total_comment),
                        AppUtils.formatNumber("###,###,###", item.getTotalComment()))));

        // Both the two-character sequence backslash-n and real newlines become <br/>, because
        // Html.fromHtml collapses raw newlines. For example, "a\nb" renders on two lines.
        description = item.getDescription().replace("\\n", "<br/>").replace("\n", "<br/>");
        query.id(R.id.details_desc).text(Html.fromHtml(description));

        final List<String> screenShots = item.getScreenShots();

        videoLink = item.getVideoLink();

        // The video tile is added before the loop so it sits ahead of the screenshots in the
        // container.
        if (!TextUtils.isEmpty(videoLink)) {

            View view = inflater.inflate(R.layout.video_image, null);

            ScaleImageView videoThumbnail = (ScaleImageView) view.findViewById(R.id.front_layer);

            videoThumbnail.setImageResource(R.drawable.ic_video);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW hands the link to whatever app on the device handles that URI.
                    videoIntent.setData(Uri.parse(videoLink));
                    startActivity(videoIntent);
                }

            });

            imageContainer.addView(view);

        }

        // Adds one tile per screenshot URL, in list order.
        for (int i = 0; i < screenShots.size(); i++) {

            View view = inflater.inflate(R.layout.screenshot_image, null);

            // This per-tile AQuery shadows the field. The click listener captures it, so each
            // listener reads its own tile's index view.
            final AQuery query = new AQuery(view);

            // The position is stored as text in the tile and parsed back on click. For example, i
            // = 2 is stored as "2" and becomes img_pos 2.
            query.id(R.id.index).text(i + "");

            query.id(R.id.screenshot_image).clicked(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {

                    // The whole list is passed so the full-screen activity can move through every
                    // screenshot, starting at img_pos.
                    String[] split = screenShots.toArray(new String[screenShots.size()]);

                    Intent fullScreenshot = new Intent(getActivity(), FullScreenshotImageActivity.class);

                    fullScreenshot.putExtra("screen_shots", split);

                    fullScreenshot.putExtra("img_pos", Integer.parseInt(query.id(R.id.index).getText()
                            .toString()));

                    startActivity(fullScreenshot);
                }

            });

            // A screenshot already in AQuery's file cache loads from that file. Otherwise it is
            // fetched from the URL with memory caching off and file caching on.
            if (query.id(R.id.screenshot_image).getCachedFile(screenShots.get(i)) != null) {
                query.id(R.id.screenshot_image).image(
                        query.id(R.id.screenshot_image).getCachedFile(screenShots.get(i)), 0);
                Log.e("", "loadss f cached");
            } else {
                query.id(R.id.screenshot_image).image(screenShots.get(i), false, true, 0, 0, null, -1);
            }

            imageContainer.addView(view);
        }

        query.id(R.id.dummy_related).typeface(typeface).visible();

        return rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected final void setup() {
        // The "item" argument must hold a serialized ContentItemInfo, or this cast fails.
        item = (ContentItemInfo) getArguments().getSerializable("item");

        // The asset path of the font comes from a string resource.
        typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.roboto_bold_condensed));

        applicationType = item.getApplicationType();

        // This fragment receives both the connection callbacks and the failure callbacks.
        plusClient = new PlusClient.Builder(context, this, this).clearScopes().build();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Signing in...");

        // The fragment stays registered until onDestroy, so the toast handlers can fire whenever
        // the fragment exists, even while paused.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected final void startLoading() {
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so the client is connected only while the fragment
        // is started.
        plusClient.connect();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The type match ignores case. Android items link by package name, while ebook, comic and
        // every other type link by store id. The button is re-initialized on each resume.
        if (item.getApplicationType().equalsIgnoreCase("android"))
            plusOneButton.initialize(plusClient, "http://store.example/a/details?id=" + item.getPackageName(),
                    REQUEST_CODE_PLUS_ONE);
        else if (item.getApplicationType().equalsIgnoreCase("ebook"))
            plusOneButton.initialize(plusClient,
                    "http://store.example/ebook/home/app/" + item.getAppstorevnId(), REQUEST_CODE_PLUS_ONE);
        else if (item.getApplicationType().equalsIgnoreCase("comic"))
            plusOneButton.initialize(plusClient,
                    "http://store.example/comic/home/app/" + item.getAppstorevnId(), REQUEST_CODE_PLUS_ONE);
        else
            plusOneButton
                    .initialize(plusClient, "http://store.example/f/" + item.getAppstorevnId(), REQUEST_CODE_PLUS_ONE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        plusClient.disconnect();
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        Log.e("onConnectionFailed", "onConnectionFailed mPlusClient");
        // Only a result with a resolution launches one. If sending that intent fails, the client
        // tries to connect again.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), REQUEST_CODE_PLUS_ONE);
            } catch (IntentSender.SendIntentException e) {
                plusClient.connect();
            }
        }
        // Every failed result is stored here, whether or not it had a resolution.
        connectionResult = result;
    }

    @Override
    public final void onDisconnected() {
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onConnected(Bundle connectionHint) {

        Log.e("onConnected", "onConnected mPlusClient");
    }

    @Override
    public final void onClick(View v) {
        // No view id is handled, so every click falls to default and does nothing.
        switch (v.getId()) {
            default:
                // Unknown id.
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so showing a Toast here is
     * allowed.
     */
    public final void onEventMainThread(HomeDataHolders.CheckDescriptionFailedHolder holder) {
        Toast.makeText(context, "send check description failed", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the string carried by the event.
     */
    public final void onEventMainThread(HomeDataHolders.StringValueHolder holder) {
        Toast.makeText(context, "Msg: " + holder.getValue(), Toast.LENGTH_LONG).show();
    }

}
