/*
 * Wraps one installed app for a managed-apps list, holding its title, versions, package name and
 * icon, and binding them into a recycled or newly inflated row. Pressing the row's menu button
 * first notifies the ItemMenuListener, then shows one of two action sets, chosen by whether a new
 * version string is present: launch, uninstall, details, backup and settings for up-to-date apps,
 * or update, details and uninstall for updatable ones. On API 11 and above the actions come from a
 * PopupMenu inflated from a menu resource; below that they come from an ActionListDialog keyed by
 * small integer ids. Equality and hashing use only the package name.
 */
package id.pelvetia.com.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.androidquery.AQuery;

import com.selraro.android.lib.newpopupmenu.ActionListDialog;
import com.selraro.android.lib.newpopupmenu.ChoiceItem;
import id.pelvetia.com.ItemBrokerActivity;
import id.pelvetia.com.R;
import id.pelvetia.com.http.BackupTask;
import id.pelvetia.com.util.AppUtils;

public final class ManageAppItem implements AdapterItem {
    private String applicationId;
    private String title;
    /**
     * Not set by the constructor; it arrives only through setPackageName. Launch, uninstall,
     * backup, details and equals all read it.
     */
    private String packageName;
    private String newVersion;
    private String currentVersion;
    /**
     * Used only when no Drawable icon was passed to the constructor.
     */
    private String iconUrl;
    private Drawable icon;

    /**
     * Loaded once per item in the constructor, from the asset path named by a string resource, and
     * applied to the title on every bind.
     */
    private Typeface typeface;
    private Activity activity;
    /**
     * Both listeners are optional; a null listener is skipped when its event fires.
     */
    private ItemMenuListener menuListener;
    private UpdateListener updateListener;
    /**
     * Replaced on each getView call so that it targets the row currently being bound.
     */
    private AQuery query;

    public final String getTitle() {
        return title;
    }

    private void setTitle(final String title) {
        this.title = title;
    }

    public final String getNewVersion() {
        return newVersion;
    }

    private void setNewVersion(final String newVersion) {
        this.newVersion = newVersion;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final String getApplicationId() {
        return applicationId;
    }

    /**
     * The activity is used right away to read assets and resources, and later to build intents and
     * menus, so it must not be null.
     */
    public ManageAppItem(final Activity activity, final String title, final String applicationId,
                         final String currentVersion, final String newVersion, final Drawable icon) {
        this.title = title;
        this.activity = activity;
        this.currentVersion = currentVersion;
        this.newVersion = newVersion;
        this.icon = icon;
        this.applicationId = applicationId;

        typeface = Typeface.createFromAsset(activity.getAssets(), activity.getResources()
                .getString(R.string.roboto_bold_condensed));
    }

    public final void setMenuListener(final ItemMenuListener listener) {
        menuListener = listener;
    }

    public final void setUpdateListener(final UpdateListener listener) {
        updateListener = listener;
    }

    /**
     * Returns the LIST_ITEM ordinal so the list adapter recycles these rows only with other rows
     * of the same type.
     */
    @Override
    public final int getViewType() {
        return ItemListAdapter.ItemViewType.LIST_ITEM.ordinal();
    }

    @Override
    @SuppressLint("NewApi")
    public final View getView(final LayoutInflater inflater, final View convertView) {
        View view = convertView;
        ManageViewHolder holder = null;

        // A fresh row is inflated and its child views are looked up once; a recycled row gets its
        // holder back from the tag instead.
        if (view == null) {
            view = inflater.inflate(R.layout.app_manage_item, null);
            holder = new ManageViewHolder();

            holder.iconView = (ImageView) view.findViewById(R.id.manage_app_icon);
            holder.nameView = (TextView) view.findViewById(R.id.manage_name);
            holder.currentVersionView = (TextView) view.findViewById(R.id.manage_current_version);
            holder.newVersionView = (TextView) view.findViewById(R.id.manage_new_version);
            holder.menuButton = (ImageButton) view.findViewById(R.id.btn_quick_menu);

            // Storing the holder as the tag lets later binds of this recycled row skip the
            // findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ManageViewHolder) view.getTag();
        }

        query = new AQuery(view);

        // A local Drawable takes priority; only without one is the icon fetched from iconUrl.
        if (icon != null) {
            query.id(holder.iconView).image(icon);
        } else {
            query.id(holder.iconView).image(iconUrl, false, true, 0, 0, null, -1);
        }

        query.id(holder.nameView).text(title).typeface(typeface);
        // The current_version resource is used as a format string with currentVersion as its
        // argument, then parsed as HTML so any markup in the resource is rendered.
        query.id(holder.currentVersionView).text(Html.fromHtml(
                String.format(activity.getResources().getString(R.string.current_version), currentVersion)));

        final TextView newVersionView = holder.newVersionView;

        // A null or empty newVersion hides the line. The same test later picks the up-to-date
        // menu. visible() in the other branch is needed because a recycled row may have been
        // hidden by an earlier bind.
        if (TextUtils.isEmpty(newVersion)) {
            query.id(newVersionView).gone();
        } else {
            query.id(newVersionView).text(Html.fromHtml(String.format(activity.getResources()
                    .getString(R.string.new_version), newVersion)))
                    .visible();
        }

        // A new listener is attached on each bind. It reads the fields at click time, so it sees
        // values set after getView returned.
        query.id(holder.menuButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu listener is told before any menu appears, whichever branch follows.
                if (menuListener != null) {
                    menuListener.onMenuClick(ManageAppItem.this);
                }

                // Empty newVersion means no update is pending, so the up-to-date action set is
                // shown.
                if (TextUtils.isEmpty(newVersion)) {
                    // PopupMenu needs API 11; older devices get a list dialog instead
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        PopupMenu popupMenu = new PopupMenu(activity, v);
                        popupMenu.getMenuInflater().inflate(R.menu.uptodate_app_menu, popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_launch:
                                        // getLaunchIntentForPackage returns null for a package
                                        // with no launcher entry; in that case the launch action
                                        // does nothing.
                                        Intent intent = activity.getPackageManager()
                                                .getLaunchIntentForPackage(packageName);
                                        if (intent != null) {
                                            // FLAG_ACTIVITY_NEW_TASK starts the launched app in
                                            // its own task, not on top of this activity's stack.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                        }
                                        break;
                                    case R.id.menu_uninstall:
                                        AppUtils.uninstallPackage(activity, packageName);
                                        break;
                                    case R.id.menu_view_details:
                                        // The up-to-date details screen gets only package_id,
                                        // while the updatable branch also sends application_id.
                                        Intent i = new Intent(activity, ItemBrokerActivity.class);
                                        i.putExtra("_prev_scr", "manage");
                                        i.putExtra("package_id", packageName);
                                        i.putExtra("_key_referer", "direct");
                                        i.putExtra("_store_", "apps");
                                        activity.startActivity(i);

                                        break;
                                    case R.id.menu_backup:
                                        new BackupTask(activity).execute(packageName);
                                        break;
                                    case R.id.menu_manage_details:
                                        AppUtils.openAppSettings(activity, packageName);
                                        break;
                                }
                                // Every menu item, including an unmatched id, is reported as
                                // handled.
                                return true;
                            }
                        });

                        popupMenu.show();
                    } else {
                        // The integer ids here are only matched by the switch below, so they must
                        // stay paired with their addItem order: 1 launch, 2 uninstall, 3 details,
                        // 4 backup, 5 settings.
                        ActionListDialog dialog = new ActionListDialog(activity);
                        dialog.addItem(1, R.string.launch);
                        dialog.addItem(2, R.string.uninstall);
                        dialog.addItem(3, R.string.view_details);
                        dialog.addItem(4, R.string.backup);
                        dialog.addItem(5, R.string.manage_details);
                        dialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                            @Override
                            public void onItemSelected(ChoiceItem item) {
                                switch (item.getId()) {
                                    case 1:
                                        Intent intent = activity.getPackageManager()
                                                .getLaunchIntentForPackage(packageName);
                                        if (intent != null) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            activity.startActivity(intent);
                                        }
                                        break;
                                    case 2:
                                        AppUtils.uninstallPackage(activity, packageName);
                                        break;
                                    case 3:
                                        Intent i = new Intent(activity, ItemBrokerActivity.class);
                                        i.putExtra("_prev_scr", "manage");
                                        i.putExtra("package_id", packageName);
                                        i.putExtra("_key_referer", "direct");
                                        i.putExtra("_store_", "apps");
                                        activity.startActivity(i);
                                        break;
                                    case 4:
                                        new BackupTask(activity).execute(packageName);
                                        break;
                                    case 5:
                                        AppUtils.openAppSettings(activity, packageName);
                                        break;
                                }
                            }
                        });

                        // The dialog is passed the pressed button as v.
                        dialog.show(v);
                    }
                } else {
                    // A pending update selects the smaller action set, which has update in place
                    // of launch, backup and settings.
                    if (android.os.Build.VERSION.SDK_INT >= 11) {
                        PopupMenu popupMenu = new PopupMenu(activity, v);
                        popupMenu.getMenuInflater().inflate(R.menu.updatable_app_menu,
                                popupMenu.getMenu());
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.menu_uninstall:
                                        AppUtils.uninstallPackage(activity, packageName);
                                        break;
                                    case R.id.menu_update:
                                        // Updating is delegated entirely to the UpdateListener;
                                        // without one, choosing Update has no effect.
                                        if (updateListener != null) {
                                            updateListener
                                                    .onUpdate(ManageAppItem.this);
                                        }
                                        break;
                                    case R.id.menu_view_details:
                                        Intent i = new Intent(activity, ItemBrokerActivity.class);
                                        i.putExtra("_prev_scr", "manage");
                                        i.putExtra("application_id", applicationId);
                                        i.putExtra("package_id", packageName);
                                        i.putExtra("_key_referer", "direct");
                                        i.putExtra("_store_", "apps");
                                        activity.startActivity(i);
                                        break;
                                }
                                return true;
                            }
                        });

                        popupMenu.show();
                    } else {
                        // In this dialog the numbering differs from the up-to-date one: 1 update,
                        // 2 details, 3 uninstall.
                        ActionListDialog dialog = new ActionListDialog(activity);
                        dialog.addItem(1, R.string.update);
                        dialog.addItem(2, R.string.view_details);
                        dialog.addItem(3, R.string.uninstall);

                        dialog.setOnChoiceSelectedListener(new ActionListDialog.OnChoiceSelectedListener() {
                            @Override
                            public void onItemSelected(ChoiceItem item) {
                                switch (item.getId()) {
                                    case 1:
                                        if (updateListener != null) {
                                            updateListener
                                                    .onUpdate(ManageAppItem.this);
                                        }
                                        break;
                                    case 2:
                                        Intent i = new Intent(activity, ItemBrokerActivity.class);
                                        i.putExtra("_prev_scr", "manage");
                                        i.putExtra("application_id", applicationId);
                                        i.putExtra("package_id", packageName);
                                        i.putExtra("_key_referer", "direct");
                                        i.putExtra("_store_", "apps");
                                        activity.startActivity(i);
                                        break;
                                    case 3:
                                        AppUtils.uninstallPackage(activity, packageName);
                                        break;
                                }
                            }
                        });

                        dialog.show(v);
                    }
                }
            }
        });

        return view;
    }

    // Items are the same when they refer to the same package
    @Override
    public final boolean equals(final Object obj) {
        // Only packageName is compared, so two items for the same package with different titles or
        // versions count as equal. For example, one entry with newVersion "2.0" equals one with no
        // new version when both share a package name.
        if (obj instanceof ManageAppItem) {
            ManageAppItem item = (ManageAppItem) obj;
            if (packageName.equals(item.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Agrees with equals by hashing the same field; a null package name hashes to 0.
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Caches a row's child views in its tag so rebinding avoids repeated lookups.
     */
    private static final class ManageViewHolder {
        ImageView iconView;
        TextView nameView;
        ImageButton menuButton;
        TextView currentVersionView;
        TextView newVersionView;
    }

    /**
     * Called only from the Update action of the updatable-app menu, with the item that was
     * pressed.
     */
    public interface UpdateListener {
        void onUpdate(ManageAppItem item);
    }

    /**
     * Called on every press of the row's menu button, before the menu is shown.
     */
    public interface ItemMenuListener {
        void onMenuClick(ManageAppItem item);
    }
}
