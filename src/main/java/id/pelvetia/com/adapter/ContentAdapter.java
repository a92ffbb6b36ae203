/*
 * Binds content items into recycled short_content_item rows showing icon, title, author, rating,
 * gift ribbon and a price label. Each row's quick-menu button opens a popup whose menu depends on
 * whether the item is installed and on the store set through setStore. Launch and uninstall are
 * handled here. The other actions are handed to the ContentActionListener if one is set.
 */
package id.pelvetia.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import com.androidquery.AQuery;

import id.pelvetia.com.R;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.util.AppUtils;

import java.util.List;
import java.util.Locale;

/**
 * Content rows (icon, name, author, price, rating) with a quick menu whose actions go to the
 * ContentActionListener. The store decides the menu: apps and games install, books and comics
 * download, movies watch.
 */
public final class ContentAdapter extends ArrayAdapter<ContentItemInfo> {

	private LayoutInflater inflater;
	private ContentActionListener actionListener;
	/**
	 * Used until setStore is called, so without it non-installed items get the apps menu.
	 */
	private String store = "apps";

	public ContentAdapter(Context context, List<ContentItemInfo> items) {
		super(context, R.layout.short_content_item, items);
		inflater = LayoutInflater.from(context);
	}

	public final void setActionListener(ContentActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public final void setStore(String store) {
		this.store = store;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so every field below is set on each bind to clear the previous item's
		// values.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.short_content_item, null);
		}
		final ContentItemInfo item = getItem(position);
		AQuery query = new AQuery(convertView);

		// The icon is cached in memory and on file, and fades in when loaded.
		query.id(R.id.icon).image(item.getAvatar(), true, true, 0, 0, null, AQuery.FADE_IN);
		query.id(R.id.name).text(item.getTitle());
		query.id(R.id.author).text(item.getAuthor());
		query.id(R.id.rating).rating(item.getRating());
		query.id(R.id.ribbon_gift).visibility(item.getGiftbox() == 1 ? View.VISIBLE : View.GONE);
		query.id(R.id.price_unit).invisible();
		// The label follows a fixed order: installed first, then free when both prices are 0,
		// otherwise the first non-zero price. For example, price 0 and price2 15 shows "15".
		if (item.isInstalled()) {
			query.id(R.id.price).text(getContext().getString(R.string.installed).toUpperCase(Locale.US));
		} else if (item.getPrice() == 0 && item.getPrice2() == 0) {
			query.id(R.id.price).text(getContext().getString(R.string.free).toUpperCase(Locale.US));
		} else {
			query.id(R.id.price).text(String.valueOf(item.getPrice() != 0 ? item.getPrice() : item.getPrice2()));
		}

		// A new listener is set on each bind so a recycled row's button opens the menu for its
		// current item.
		query.id(R.id.btn_quick_menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(v, item);
			}
		});
		return convertView;
	}

	private void showMenu(View anchor, final ContentItemInfo item) {
		// Installed overrides the store. Otherwise books and comics share a menu, movies have
		// their own, and anything else keeps the not-installed menu.
		int menuId = R.menu.not_installed_app_menu;
		if (item.isInstalled()) {
			menuId = R.menu.installed_app_menu;
		} else if ("books".equalsIgnoreCase(store) || "comics".equalsIgnoreCase(store)) {
			menuId = R.menu.book_comic_menu;
		} else if ("movies".equalsIgnoreCase(store)) {
			menuId = R.menu.movie_menu;
		}
		PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
		popupMenu.getMenuInflater().inflate(menuId, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.menu_launch:
					Intent launch = getContext().getPackageManager()
							.getLaunchIntentForPackage(item.getPackageName());
					// A package without a launchable activity gives null, and then nothing
					// happens.
					if (launch != null) {
						// NEW_TASK is set because the adapter's context may not be an activity.
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getContext().startActivity(launch);
					}
					break;
				case R.id.menu_uninstall:
					AppUtils.uninstallPackage(getContext(), item.getPackageName());
					break;
				case R.id.menu_install:
					if (actionListener != null)
						actionListener.onItemInstall(store, item);
					break;
				case R.id.menu_download:
					if (actionListener != null)
						actionListener.onItemUninstall(store, item);
					break;
				case R.id.menu_watch:
					if (actionListener != null)
						actionListener.onItemClick2(item);
					break;
				case R.id.menu_add_wishlist:
					if (actionListener != null)
						actionListener.onItemUpdate(store, item);
					break;
				}
				// Returning true marks every click as handled, including ids not listed here.
				return true;
			}
		});
		popupMenu.show();
	}
}
