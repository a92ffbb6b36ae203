/*
 * Holds one catalog entry returned by a search and draws it as a list row through the AdapterItem
 * contract. Callers fill the data fields through the setters. The constructor caches the inflater,
 * resources, three typefaces loaded from assets and two indicator colors, and getView reuses these
 * on every bind. getView inflates or recycles the row, binds the icon, title, author and rating
 * with AQuery, and picks a price label from price and price2. It then wires the quick-menu button
 * to a menu whose entries depend on applicationType and, for Android apps, on isInstalled. Menu
 * choices go to the OnPopupMenuClick listener, except uninstall, which calls AppUtils directly;
 * store and applicationType must be set before getView, since both are compared without a null
 * check.
 */
package id.pelvetia.com.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;

import com.androidquery.AQuery;

import id.pelvetia.com.R;
import id.pelvetia.com.adapter.AdapterItem;
import id.pelvetia.com.adapter.ItemListAdapter;
import id.pelvetia.com.util.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * Each instance keeps the Activity it was built with and its own listener, so it belongs to one
 * screen. It always reports the same list-item view type, whatever its store or type.
 */
public class SearchItem implements AdapterItem {

    /**
     * Used for resources, for building popup menus and dialogs, and as the context for
     * uninstalling a package.
     */
    private Activity context;
    /**
     * Replaced on every getView call with an AQuery wrapped around the row being bound, so its
     * chained calls always target the current convertView rather than a row bound earlier.
     */
    private AQuery aq;

    private String rootLink;
    /**
     * Chooses the branch in getView, ignoring case: android, ebook or comic, or film. Any other
     * value skips the price label and the quick-menu binding altogether.
     */
    private String applicationType;
    private String avatar;
    private String title;
    private String author;
    /**
     * Passed unchanged to the RatingBar; totalRate and sumRate below are only stored and returned
     * by this class.
     */
    private float rating;
    /**
     * Together with price2, this decides the price label in getView. A non-zero price alone is
     * shown in greenColor with the green unit icon, and a non-zero price2 alone in purpleColor
     * with the purple unit icon. Both zero shows the free text in the store color.
     */
    private int price;
    private int totalRate;
    private int sumRate;
    private String description;
    private int price2;
    private String applicationId;
    private int totalView;
    private List<String> devices;
    private String tags;
    private int bought;
    private int isHot;
    private int totalComment;
    private String changeLog;
    private int versionId;
    private String version;
    /**
     * Package identifier used by the installed-app menu: it is passed to AppUtils.uninstallPackage
     * and to onLaunchClicked.
     */
    private String identifierBundle;
    private String time;
    private String published;
    private double size;
    private String permission;
    private List<ContentItemInfo.RelatedItem> relatedApplications;
    private int isUpdate;
    private String videoLink;
    private List<String> images;
    /**
     * Compared case-insensitively with apps, games, books, comics and movies to choose the
     * indicator color, and with books and comics to choose the cover ratio. It is also handed back
     * to the listener with every install, download and wishlist action.
     */
    private String store;
    private int daysToGet;
    private List<ContentItemInfo.Version> versions;
    /**
     * Only the value 1 shows the gift ribbon in getView; any other value, including the default 0,
     * hides it.
     */
    private int giftbox;
    private long appstorevnId;
    private int updateFree;
    private int isNew;

    /**
     * Resolved once in the constructor for the paid-price labels: greenColor goes with price and
     * purpleColor with price2.
     */
    private int greenColor, purpleColor;

    /**
     * The inflater, resources and typefaces are created once per item in the constructor and
     * reused on every bind, so fonts are not reloaded from assets each time the row is redrawn.
     */
    private LayoutInflater li;
    private Resources res;
    private Typeface robotoCondensed, robotoBoldCondensed, robotoMedium;

    /**
     * May be null. Every menu action except uninstall checks it first, so with no listener set
     * those choices do nothing.
     */
    private OnPopupMenuClick onPopupMenuClick;

    /**
     * Read only when applicationType is android. True replaces the price with the installed text
     * and offers launch and uninstall instead of install and add to wishlist.
     */
    private boolean isInstalled;

    /**
     * The attach-application fields, installAttachApplication and hasPromotion are only stored and
     * returned here; getView does not read them.
     */
    private String attachApplicationSlug;
    private String attachApplicationTitle;
    private String attachApplicationAvatar;

    private int installAttachApplication;

    private int hasPromotion;

    public int getHasPromotion() {
        return hasPromotion;
    }

    public void setHasPromotion(int hasPromotion) {
        this.hasPromotion = hasPromotion;
    }

    public int getInstallAttachApplication() {
        return installAttachApplication;
    }

    public void setInstallAttachApplication(int installAttachApplication) {
        this.installAttachApplication = installAttachApplication;
    }

    public String getAttachApplicationSlug() {
        return attachApplicationSlug;
    }

    public void setAttachApplicationSlug(String attachApplicationSlug) {
        this.attachApplicationSlug = attachApplicationSlug;
    }

    public String getAttachApplicationTitle() {
        return attachApplicationTitle;
    }

    public void setAttachApplicationTitle(String attachApplicationTitle) {
        this.attachApplicationTitle = attachApplicationTitle;
    }

    public String getAttachApplicationAvatar() {
        return attachApplicationAvatar;
    }

    public void setAttachApplicationAvatar(String attachApplicationAvatar) {
        this.attachApplicationAvatar = attachApplicationAvatar;
    }

    public int getGiftbox() {
        return giftbox;
    }

    public void setGiftbox(int giftbox) {
        this.giftbox = giftbox;
    }

    public int getDaysToGet() {
        return daysToGet;
    }

    public void setDaysToGet(int daysToGet) {
        this.daysToGet = daysToGet;
    }

    /**
     * The menu handlers read this field when the user taps an entry, not when the row is bound, so
     * a listener set after getView still receives later clicks.
     */
    public void setOnPopupMenuClick(OnPopupMenuClick onPopupMenuClick) {
        this.onPopupMenuClick = onPopupMenuClick;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getIdentifierBundle() {
        return identifierBundle;
    }

    public void setIdentifierBundle(String identifierBundle) {
        this.identifierBundle = identifierBundle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(int totalRate) {
        this.totalRate = totalRate;
    }

    public int getSumRate() {
        return sumRate;
    }

    public void setSumRate(int sumRate) {
        this.sumRate = sumRate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBought() {
        return bought;
    }

    public void setBought(int bought) {
        this.bought = bought;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPrice2() {
        return price2;
    }

    public void setPrice2(int price2) {
        this.price2 = price2;
    }

    public int getTotalView() {
        return totalView;
    }

    public void setTotalView(int totalView) {
        this.totalView = totalView;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    public List<String> getImages() {
        return this.images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChangeLog() {
        return this.changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public String getPublished() {
        return this.published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public int getUpdateFree() {
        return updateFree;
    }

    public void setUpdateFree(int updateFree) {
        this.updateFree = updateFree;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public List<ContentItemInfo.RelatedItem> getRelatedApplications() {
        return relatedApplications;
    }

    public void setRelatedApplications(List<ContentItemInfo.RelatedItem> relatedApplications) {
        this.relatedApplications = relatedApplications;
    }

    public List<ContentItemInfo.Version> getVersions() {
        return versions;
    }

    public void setVersions(List<ContentItemInfo.Version> versions) {
        this.versions = versions;
    }

    public long getAppstorevnId() {
        return this.appstorevnId;
    }

    public void setAppstorevnId(long appstorevnId) {
        this.appstorevnId = appstorevnId;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getRootLink() {
        return rootLink;
    }

    public void setRootLink(String rootLink) {
        this.rootLink = rootLink;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
    }

    /**
     * Needs a live Activity. It resolves the layout inflater and the resources, then loads the
     * three fonts from asset paths held in string resources. Finally it looks up the two fixed
     * indicator colors, so that binding a row needs no further asset loading.
     */
    public SearchItem(Activity context) {
        this.context = context;
        this.li = context.getLayoutInflater();
        res = context.getResources();
        robotoBoldCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.roboto_bold_condensed));
        robotoCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.roboto_condensed));
        robotoMedium = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.roboto_medium));
        // Only the paid-price colors are cached here; the store-dependent color for free and
        // installed labels is still looked up on each bind through getColor(String).
        greenColor = context.getResources().getColor(R.color.app_indicator);
        purpleColor = context.getResources().getColor(R.color.gift_indicator);
    }

    @Override
    public int getViewType() {
        // Returns the ordinal of LIST_ITEM unconditionally, so every search row reports one shared
        // view type.
        return ItemListAdapter.ItemViewType.LIST_ITEM.ordinal();
    }

    /**
     * Callbacks for quick-menu choices, chosen by the branch getView took. Install is offered for
     * uninstalled Android apps, download for ebooks and comics, and watch for films; add to
     * wishlist appears in all three menus for items that are not installed. Launch receives only
     * the package identifier, while the others receive the store string and this item.
     */
    public interface OnPopupMenuClick {
        public void onInstallClicked(String store, SearchItem data);

        public void onDownloadClicked(String store, SearchItem data);

        public void onAddToWishListClicked(String store, SearchItem data);

        public void onWatchClicked(SearchItem data);

        public void onLaunchClicked(String identifierBundle);
    }

    /**
     * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView appName;
        TextView author;
        RatingBar rating;
        TextView price;
        ImageView priceUnit;
        ImageButton btnQuickMenu;
        ImageView ribbonGift;
    }

    /**
     * Maps store to an indicator color resource, ignoring case. apps and games share app_indicator
     * with the default, so an unknown store also gets that color; for example "Comics" resolves to
     * comic_indicator and "music" to app_indicator. Only the free and installed labels use this
     * color.
     */
    private int getColor(String store) {
        int id = R.color.app_indicator;
        if (store.equalsIgnoreCase("apps") || store.equalsIgnoreCase("games")) {
            id = R.color.app_indicator;
        } else if (store.equalsIgnoreCase("books")) {
            id = R.color.ebook_indicator;
        } else if (store.equalsIgnoreCase("comics")) {
            id = R.color.comic_indicator;
        } else if (store.equalsIgnoreCase("movies")) {
            id = R.color.film_indicator;
        }
        return context.getResources().getColor(id);
    }

    /**
     * Binds this item to a row and returns that row; the row is inflated with the cached li rather
     * than the inflater argument. The NewApi lint check is suppressed because PopupMenu is only
     * created after the SDK_INT check against Honeycomb.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        final ViewHolder holder;
        // A null convertView means there is no row to recycle. The row is inflated, each child is
        // looked up once and the holder is stored as the tag; otherwise the holder stored by an
        // earlier call is read back.
        if (null == convertView) {
            // Inflated with no parent, so the inflater applies no layout params from the root of
            // the layout.
            convertView = li.inflate(R.layout.short_content_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.appName = (TextView) convertView.findViewById(R.id.name);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.priceUnit = (ImageView) convertView.findViewById(R.id.price_unit);
            holder.btnQuickMenu = (ImageButton) convertView
                    .findViewById(R.id.btn_quick_menu);
            holder.ribbonGift = (ImageView) convertView.findViewById(R.id.ribbon_gift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Wrapping convertView lets each aq.id(view) call below chain text, typeface, color and
        // visibility changes on that view.
        aq = new AQuery(convertView);

        // Both branches set the ribbon's visibility explicitly, because a recycled row may still
        // show the ribbon of the item it displayed before.
        if (giftbox == 1) {
            aq.id(holder.ribbonGift).visible();
        } else {
            aq.id(holder.ribbonGift).gone();
        }

        // books and comics covers use a fixed 1:1 ratio
        float ratio = Float.MAX_VALUE;
        if (store.equalsIgnoreCase("books") || store.equalsIgnoreCase("comics")) {
            ratio = 1;
        }
        // Loads avatar with memory and file caching on, no target width, no fallback image or
        // preset bitmap, a fade-in animation, and the ratio chosen above. Book and comic covers
        // are therefore square, while other stores pass Float.MAX_VALUE.
        aq.id(holder.icon).image(avatar, true, true, 0, 0, null, AQuery.FADE_IN, ratio);
        aq.id(holder.appName).text(title).typeface(robotoBoldCondensed);
        aq.id(holder.author).text(author).typeface(robotoCondensed);
        aq.id(holder.rating).rating(rating);
        // Each of the branches below sets the price label, the unit icon and the quick-menu
        // button. Each also gives the button a new click listener, which replaces the one left by
        // the row's previous item.
        if (applicationType.equalsIgnoreCase("android")) {
            if (isInstalled) {
                // The installed text is upper-cased with Locale.US so the result does not depend
                // on the device locale. The unit icon is made invisible rather than gone, so it
                // keeps its space in the row.
                aq.id(holder.price).text(res.getString(R.string.installed).toUpperCase(Locale.US))
                        .typeface(robotoMedium).textColor(getColor(store));
                aq.id(holder.priceUnit).invisible();
                aq.id(holder.btnQuickMenu).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // PopupMenu needs API 11 (Honeycomb) or later; older devices get an
                        // ActionListDialog offering the same two actions.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            PopupMenu popupMenu = new PopupMenu(context, view);
                            popupMenu.getMenuInflater().inflate(R.menu.installed_app_menu,
                                    popupMenu.getMenu());
                            popupMenu
                                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // Uninstall is handled right here without the
                                            // listener. Launch goes to the listener and is dropped
                                            // if none is set.
                                            switch (item.getItemId()) {
                                                case R.id.menu_uninstall:
                                                    AppUtils.uninstallPackage(context,
                                                            identifierBundle);
                                                    break;
                                                case R.id.menu_launch:
                                                    if (onPopupMenuClick != null) {
                                                        onPopupMenuClick.onLaunchClicked(identifierBundle);
                                                    }
                                                    break;
                                            }

                                            // Returns true for every item, including ids the
                                            // switch does not match, which tells the menu the
                                            // click was handled.
                                            return true;
                                        }
                                    });
                            popupMenu.show();
                        } else {
                            final ActionListDialog choiceDialog = new ActionListDialog(context);
                            // Ids 1 and 2 are matched by the switch in the listener below, so the
                            // two must stay in step; here launch is listed first and uninstall
                            // second.
                            choiceDialog.addItem(1, R.string.launch);
                            choiceDialog.addItem(2, R.string.uninstall);
                            choiceDialog
                                    .setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                                        @Override
                                        public void onItemSelected(ChoiceItem item) {
                                            switch (item.getId()) {
                                                case 1:
                                                    if (onPopupMenuClick != null) {
                                                        onPopupMenuClick.onLaunchClicked(identifierBundle);
                                                    }
                                                    break;
                                                case 2:
                                                    AppUtils.uninstallPackage(context,
                                                            identifierBundle);
                                                    break;
                                            }
                                        }
                                    });
                            // The dialog is shown against the tapped button, which is passed in as
                            // view.
                            choiceDialog.show(view);
                        }
                    }
                });
            } else {
                // Worked cases: price 0 and price2 0 shows the upper-cased free text in the store
                // color with the unit icon hidden. price 0 and price2 5 shows "5" in purple with
                // the purple unit icon. price 10 and price2 0 shows "10" in green with the green
                // unit icon.
                if (price == 0 && price2 == 0) {
                    aq.id(holder.price)
                            .text(res.getString(R.string.free).toUpperCase(Locale.US))
                            .typeface(robotoMedium).textColor(getColor(store));
                    aq.id(holder.priceUnit).invisible();
                } else if (price == 0 && price2 != 0) {
                    aq.id(holder.price).text(String.valueOf(price2)).typeface(robotoMedium)
                            .textColor(purpleColor);
                    aq.id(holder.priceUnit).image(R.drawable.tym_purple).visible();
                } else if (price != 0 && price2 == 0) {
                    aq.id(holder.price).text(String.valueOf(price)).typeface(robotoMedium)
                            .textColor(greenColor);
                    aq.id(holder.priceUnit).image(R.drawable.tym_green).visible();
                }
                // For an app that is not installed, both the popup and the fallback dialog offer
                // install and add to wishlist.
                aq.id(holder.btnQuickMenu).visible().clicked(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same API split as the installed-app menu: PopupMenu from Honeycomb on,
                        // ActionListDialog before it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            PopupMenu popupMenu = new PopupMenu(context, view);
                            popupMenu.getMenuInflater().inflate(R.menu.not_installed_app_menu,
                                    popupMenu.getMenu());
                            popupMenu
                                    .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            switch (item.getItemId()) {
                                                // Install and wishlist both pass the store and this
                                                // item, so the listener has the full item to act on.
                                                case R.id.menu_install:
                                                    if (onPopupMenuClick != null) {
                                                        onPopupMenuClick.onInstallClicked(
                                                                store, SearchItem.this);
                                                    }
                                                    break;
                                                case R.id.menu_add_wishlist:
                                                    if (onPopupMenuClick != null) {
                                                        onPopupMenuClick.onAddToWishListClicked(
                                                                store, SearchItem.this);
                                                    }
                                                    break;
                                            }

                                            // Consumes every click, matched or not, just as the
                                            // installed-app menu does.
                                            return true;
                                        }
                                    });
                            popupMenu.show();
                        } else {
                            final ActionListDialog choiceDialog = new ActionListDialog(context);
                            // Install is id 1 and add to wishlist id 2; these must match the cases
                            // in the listener below.
                            choiceDialog.addItem(1, R.string.install);
                            choiceDialog.addItem(2, R.string.add_to_wishlist);
                            choiceDialog
                                    .setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                                        @Override
                                        public void onItemSelected(ChoiceItem item) {
                                            switch (item.getId()) {
                                                case 1:
                                                    if (onPopupMenuClick != null) {
                                                        onPopupMenuClick
                                                                .onInstallClicked(store,
                                                                        SearchItem.this);
                                                    }
                                                    break;
                                                case 2:
                                                    if (onPopupMenuClick != null) {
                                                        onPopupMenuClick
                                                                .onAddToWishListClicked(
                                                                        store,
                                                                        SearchItem.this);
                                                    }
                                                    break;
                                            }
                                        }
                                    });
                            choiceDialog.show(view);
                        }
                    }
                });
            }
        } else if (applicationType.equalsIgnoreCase("ebook")
                || applicationType.equalsIgnoreCase("comic")) {
            if (price == 0 && price2 == 0) {
                aq.id(holder.price)
                        .text(res.getString(R.string.free).toUpperCase(Locale.US))
                        .typeface(robotoMedium).textColor(getColor(store));
                aq.id(holder.priceUnit).invisible();
            } else if (price == 0 && price2 != 0) {
                aq.id(holder.price).text(String.valueOf(price2)).typeface(robotoMedium)
                        .textColor(purpleColor);
                aq.id(holder.priceUnit).image(R.drawable.tym_purple).visible();
            } else if (price != 0 && price2 == 0) {
                aq.id(holder.price).text(String.valueOf(price)).typeface(robotoMedium)
                        .textColor(greenColor);
                aq.id(holder.priceUnit).image(R.drawable.tym_green).visible();
            }
            aq.id(holder.btnQuickMenu).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same API split as the app menus, but inflating book_comic_menu for the
                    // popup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        PopupMenu popupMenu = new PopupMenu(context, view);
                        popupMenu.getMenuInflater().inflate(R.menu.book_comic_menu,
                                popupMenu.getMenu());
                        popupMenu
                                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            // Download passes the store and this item to the
                                            // listener, just as install does for apps.
                                            case R.id.menu_download:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick.onDownloadClicked(
                                                            store, SearchItem.this);
                                                }
                                                break;
                                            case R.id.menu_add_wishlist:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick.onAddToWishListClicked(
                                                            store, SearchItem.this);
                                                }
                                                break;
                                        }

                                        return true;
                                    }
                                });
                        popupMenu.show();
                    } else {
                        final ActionListDialog choiceDialog = new ActionListDialog(context);
                        // Download is id 1 and add to wishlist id 2, matching the switch in the
                        // listener below.
                        choiceDialog.addItem(1, R.string.download);
                        choiceDialog.addItem(2, R.string.add_to_wishlist);
                        choiceDialog
                                .setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                                    @Override
                                    public void onItemSelected(ChoiceItem item) {
                                        switch (item.getId()) {
                                            case 1:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick
                                                            .onDownloadClicked(
                                                                    store,
                                                                    SearchItem.this);
                                                }
                                                break;
                                            case 2:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick
                                                            .onAddToWishListClicked(store,
                                                                    SearchItem.this);
                                                }
                                                break;
                                        }
                                    }
                                });
                        choiceDialog.show(view);
                    }
                }
            });
        } else if (applicationType.equalsIgnoreCase("film")) {
            if (price == 0 && price2 == 0) {
                aq.id(holder.price)
                        .text(res.getString(R.string.free).toUpperCase(Locale.US))
                        .typeface(robotoMedium).textColor(getColor(store));
                aq.id(holder.priceUnit).invisible();
            } else if (price == 0 && price2 != 0) {
                aq.id(holder.price).text(String.valueOf(price2)).typeface(robotoMedium)
                        .textColor(purpleColor);
                aq.id(holder.priceUnit).image(R.drawable.tym_purple).visible();
            } else if (price != 0 && price2 == 0) {
                aq.id(holder.price).text(String.valueOf(price)).typeface(robotoMedium)
                        .textColor(greenColor);
                aq.id(holder.priceUnit).image(R.drawable.tym_green).visible();
            }
            aq.id(holder.btnQuickMenu).visible().clicked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same API split as the other menus, but inflating movie_menu for the popup.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        PopupMenu popupMenu = new PopupMenu(context, view);
                        popupMenu.getMenuInflater().inflate(R.menu.movie_menu,
                                popupMenu.getMenu());
                        popupMenu
                                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {
                                        switch (item.getItemId()) {
                                            case R.id.menu_watch:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick
                                                            .onWatchClicked(SearchItem.this);
                                                }
                                                break;
                                            case R.id.menu_add_wishlist:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick.onAddToWishListClicked(
                                                            store, SearchItem.this);
                                                }
                                                break;
                                        }

                                        return true;
                                    }
                                });
                        popupMenu.show();
                    } else {
                        final ActionListDialog choiceDialog = new ActionListDialog(context);
                        // Watch is id 1 and add to wishlist id 2, matching the switch in the
                        // listener below.
                        choiceDialog.addItem(1, R.string.watch);
                        choiceDialog.addItem(2, R.string.add_to_wishlist);
                        choiceDialog
                                .setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                                    @Override
                                    public void onItemSelected(ChoiceItem item) {
                                        switch (item.getId()) {
                                            case 1:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick
                                                            .onWatchClicked(SearchItem.this);
                                                }
                                                break;
                                            case 2:
                                                if (onPopupMenuClick != null) {
                                                    onPopupMenuClick
                                                            .onAddToWishListClicked(store,
                                                                    SearchItem.this);
                                                }
                                                break;
                                        }
                                    }
                                });
                        choiceDialog.show(view);
                    }
                }
            });
        }
        // Returns the row that was bound, either the recycled convertView or the one inflated
        // above.
        return convertView;
    }

}
