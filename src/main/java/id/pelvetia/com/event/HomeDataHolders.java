/*
 * Defines small final nested classes that each wrap one or a few values (model lists, strings,
 * numbers, flags, access tokens, a view), so that each kind of value travels as its own type. The
 * outer class has no fields or methods of its own, and the nested classes share no state and need
 * no call order. Most take all their data in the constructor and expose it through getters. A few
 * have no constructor and are filled through setters or public fields, and the field-less ones
 * carry nothing but their class. Constructors store the given references as they are, with no copy
 * and no null check, so a list passed in stays shared with the caller.
 */
package id.pelvetia.com.event;

import android.view.View;

import com.ralbetec.asdk.model.BankPayment;
import com.ralbetec.asdk.model.PaypalPayment;
import com.ralbetec.asdk.model.RalbetecAccessToken;
import com.ralbetec.asdk.model.SMSPayment;

import id.pelvetia.com.HomeActivity;
import id.pelvetia.com.model.AppStoreVnApplicationInfo;
import id.pelvetia.com.model.BannerItem;
import id.pelvetia.com.model.CategoryItem;
import id.pelvetia.com.model.CollectionGroup;
import id.pelvetia.com.model.CollectionList;
import id.pelvetia.com.model.CommentItem;
import id.pelvetia.com.model.ContentItemInfo;
import id.pelvetia.com.model.DownloadLaterItem;
import id.pelvetia.com.model.DownloadLink;
import id.pelvetia.com.model.DownloadedItem;
import id.pelvetia.com.model.ExchangeTymData;
import id.pelvetia.com.model.FBFeedItem;
import id.pelvetia.com.model.GiftSetting;
import id.pelvetia.com.model.Giftbox;
import id.pelvetia.com.model.RecommendItem;
import id.pelvetia.com.model.TopupResult;
import id.pelvetia.com.model.UserDownloaded;
import id.pelvetia.com.model.UserInfo;
import id.pelvetia.com.model.UserTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.selraro.android.lib.newpopupmenu.ChoiceItem;

/**
 * Works only as a namespace, so code names the holders HomeDataHolders.X. Java lets code anywhere
 * inside this outer class reach the private constructors, getters and setters of every nested
 * class, so "private" here limits access to this file, not to a single holder.
 */
public final class HomeDataHolders
{
	/**
	 * Pairs a banner map with a string key. Outside HomeDataHolders only the map can be read,
	 * because getKey is private.
	 */
	public static final class BannerMapHolder
	{
		/**
		 * This is the caller's own map reference, so later puts or removes on that map show
		 * through getBanners.
		 */
		private Map<String, BannerItem> banners;
		private String key;

		private String getKey(){
			return this.key;
		}

		public final Map<String, BannerItem> getBanners(){
			return this.banners;
		}

		/**
		 * Neither argument is checked, so a null map comes back as null from getBanners.
		 */
		public BannerMapHolder(Map<String, BannerItem> banners, String key)
		{
			this.banners = banners;
			this.key = key;
		}
	}

	/**
	 * Wraps one list of CollectionList. CollectionListHolderBravo has the same shape but is a
	 * separate class, so an instance of one is never an instance of the other.
	 */
	public static final class CollectionListHolder
	{
		private List<CollectionList> collections;

		public final List<CollectionList> getCollections(){
			return this.collections;
		}

		public CollectionListHolder(List<CollectionList> collections)
		{
			this.collections = collections;
		}
	}

	/**
	 * The KeyValue sits in a package-private field, so any class in id.pelvetia.com.event can read
	 * ref directly even though getRef is private.
	 */
	public static final class HomeActivityRef
	{
		HomeActivity.KeyValue ref;

		private HomeActivity.KeyValue getRef(){
			return this.ref;
		}

		public HomeActivityRef(HomeActivity.KeyValue ref)
		{
			this.ref = ref;
		}
	}

	/**
	 * Identical in shape to HomeActivityRef. The two differ only by class, so code that tests for
	 * one type does not match the other.
	 */
	public static final class HomeActivityRefAlt
	{
		HomeActivity.KeyValue ref;

		private HomeActivity.KeyValue getRef(){
			return this.ref;
		}

		public HomeActivityRefAlt(HomeActivity.KeyValue ref)
		{
			this.ref = ref;
		}
	}

	/**
	 * Carries no data; an instance means something only through its class. Object's equals is not
	 * overridden, so two instances are equal only when they are the same object.
	 */
	public static final class SignalAlpha
	{
	}

	/**
	 * Wraps a single int, set once in the constructor; there is no setter, so the value cannot
	 * change afterwards.
	 */
	public static final class IntValueHolder
	{
		private int value;

		public final int getValue(){
			return this.value;
		}

		public IntValueHolder(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Outside HomeDataHolders only the link can be read; title and number have private getters.
	 */
	public static final class TitledLinkHolder
	{
		private int number;
		private String title;
		private String link;

		public final String getLink(){
			return this.link;
		}

		private String getTitle(){
			return this.title;
		}

		private int getNumber(){
			return this.number;
		}

		/**
		 * The arguments come as link, number, title, not in field order. For example, new
		 * TitledLinkHolder("u", 2, "t") stores link "u", number 2 and title "t"; swapping the two
		 * strings would still compile.
		 */
		public TitledLinkHolder(String link, int number, String title)
		{
			this.number = number;
			this.title = title;
			this.link = link;
		}
	}

	/**
	 * Both strings can be read publicly, unlike StringPairHolderAD, where only the second one is
	 * public.
	 */
	public static final class StringPairHolder
	{
		private String first;
		private String second;

		public final String getSecond(){
			return this.second;
		}

		public final String getFirst(){
			return this.first;
		}

		public StringPairHolder(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Keeps the given list of ContentItemInfo without copying it, so changes made through either
	 * reference are seen by both.
	 */
	public static final class CollectionItemsHolder
	{
		private List<ContentItemInfo> items;

		public final List<ContentItemInfo> getItems(){
			return this.items;
		}

		public CollectionItemsHolder(List<ContentItemInfo> items)
		{
			this.items = items;
		}
	}

	/**
	 * Wraps one list of AppStoreVnApplicationInfo; AppInfoListFlagHolder adds a boolean next to
	 * the same kind of list.
	 */
	public static final class AppInfoListHolder
	{
		private List<AppStoreVnApplicationInfo> apps;

		public final List<AppStoreVnApplicationInfo> getApps(){
			return this.apps;
		}

		public AppInfoListHolder(List<AppStoreVnApplicationInfo> apps)
		{
			this.apps = apps;
		}
	}

	/**
	 * Pairs a name and a label with a long timestamp. The class does not say which unit or clock
	 * the timestamp uses.
	 */
	public static final class NamedTimestampHolder
	{
		private long timestamp;
		private String label;
		private String name;

		public final String getName(){
			return this.name;
		}

		public final String getLabel(){
			return this.label;
		}

		public final long getTimestamp(){
			return this.timestamp;
		}

		/**
		 * Takes name, timestamp, label in that order. Both strings are String, so passing label
		 * and name the other way round compiles and silently swaps them.
		 */
		public NamedTimestampHolder(String name, long timestamp, String label)
		{
			this.timestamp = timestamp;
			this.label = label;
			this.name = name;
		}
	}

	/**
	 * Wraps a UserInfo. UserInfoHolderEU has the same shape, and the two are told apart only by
	 * class.
	 */
	public static final class UserInfoHolder
	{
		private UserInfo user;

		public final UserInfo getUser(){
			return this.user;
		}

		public UserInfoHolder(UserInfo user)
		{
			this.user = user;
		}
	}

	/**
	 * Has no fields and no explicit constructor, so the only information it carries is its type.
	 */
	public static final class NoDataHolder
	{
	}

	/**
	 * The value field is package-private, so classes in this package can overwrite it after
	 * construction.
	 */
	public static final class StringHolderNovember
	{
		String value;

		public final String getValue(){
			return this.value;
		}

		/**
		 * Because the constructor is private, only code inside HomeDataHolders can create an
		 * instance.
		 */
		private StringHolderNovember(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Both fields are package-private. Outside the package only first can be read, through
	 * getFirst.
	 */
	public static final class DownloadErrorHolder
	{
		String first;
		String second;

		private String getSecond(){
			return this.second;
		}

		public final String getFirst(){
			return this.first;
		}

		public DownloadErrorHolder(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * categories is package-private while store is private; both are read publicly through their
	 * getters.
	 */
	public static final class CategoryListHolder
	{
		List<CategoryItem> categories;
		private String store;

		public final List<CategoryItem> getCategories(){
			return this.categories;
		}

		public final String getStore(){
			return this.store;
		}

		public CategoryListHolder(List<CategoryItem> categories, String store)
		{
			this.categories = categories;
			this.store = store;
		}
	}

	/**
	 * Same shape as the other String holders but a distinct type. Merging or renaming one
	 * changes which type the receiver gets.
	 */
	public static final class AccessTokenValueHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public AccessTokenValueHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps one string in a type of its own, so it cannot be confused with the other single-string
	 * holders.
	 */
	public static final class DownloadMessageHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public DownloadMessageHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Signal type with no data, separate from CheckDescriptionFailedHolder below so the two cases
	 * are distinct classes.
	 */
	public static final class CheckBirthdayFailedHolder
	{
	}

	public static final class CheckDescriptionFailedHolder
	{
	}

	/**
	 * Has no constructor, so both ints start at 0. Outside HomeDataHolders only first can be
	 * changed: after setFirst(3), getFirst() returns 3 and getSecond() still returns 0, because
	 * setSecond is private.
	 */
	public static final class CounterPairHolder
	{
		private int first;
		private int second;

		public final int getFirst(){
			return this.first;
		}

		public final void setFirst(int value) {
			this.first = value;
		}

		public final int getSecond(){
			return this.second;
		}

		private void setSecond(int value) {
			this.second = value;
		}
	}

	/**
	 * getApplicationId returns the string that was passed to the constructor, which is held in a
	 * package-private field.
	 */
	public static final class AttachRequestHolder
	{
		String value;

		public final String getApplicationId(){
			return this.value;
		}

		public AttachRequestHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Empty marker type; its class alone tells it apart from the other empty holders.
	 */
	public static final class CommentSentHolder
	{
	}

	public static final class EmptyHolder
	{
	}

	public static final class EmptyResultHolder
	{
	}

	/**
	 * Same shape as CollectionItemsHolder, but the list field is package-private rather than
	 * private.
	 */
	public static final class ContentItemListHolderBravo
	{
		List<ContentItemInfo> items;

		public final List<ContentItemInfo> getItems(){
			return this.items;
		}

		public ContentItemListHolderBravo(List<ContentItemInfo> items)
		{
			this.items = items;
		}
	}

	/**
	 * Wraps a list of CollectionGroup, stored by reference.
	 */
	public static final class CollectionGroupListHolder
	{
		private List<CollectionGroup> groups;

		public final List<CollectionGroup> getGroups(){
			return this.groups;
		}

		public CollectionGroupListHolder(List<CollectionGroup> groups)
		{
			this.groups = groups;
		}
	}

	/**
	 * Empty marker, separate from GiftSuccessHolder and GiftboxConfirmedHolder.
	 */
	public static final class GiftConfirmedHolder
	{
	}

	public static final class GiftSuccessHolder
	{
	}

	/**
	 * Access is the reverse of StringPairHolder: getFirst is private, so outside HomeDataHolders
	 * only second can be read.
	 */
	public static final class StringPairHolderAD
	{
		private String first;
		private String second;

		private String getFirst(){
			return this.first;
		}

		public final String getSecond(){
			return this.second;
		}

		public StringPairHolderAD(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Has no constructor, so enabled starts false and changes only through setEnabled. Any code
	 * holding the instance can flip it after it is shared.
	 */
	public static final class FlagHolderCharlie
	{
		private boolean enabled;

		public final boolean getEnabled(){
			return this.enabled;
		}

		public final void setEnabled(boolean value){
			this.enabled = value;
		}
	}

	/**
	 * There is no constructor. The values start as false, 0 and 0; enabled and count are set and
	 * read through their public accessors, limit only inside HomeDataHolders.
	 */
	public static final class FlagCountLimitHolder
	{
		private boolean enabled;
		private int count;
		private int limit;

		public boolean getEnabled(){
			return this.enabled;
		}

		public void setEnabled(boolean value){
			this.enabled = value;
		}

		public int getCount(){
			return this.count;
		}

		public void setCount(int value){
			this.count = value;
		}

		private int getLimit(){
			return this.limit;
		}

		private void setLimit(int value){
			this.limit = value;
		}
	}

	/**
	 * Wraps one string in a package-private field, which same-package code can reassign.
	 */
	public static final class ErrorMessageHolder
	{
		String value;

		public final String getValue(){
			return this.value;
		}

		public ErrorMessageHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Both strings can be read publicly, in the order they were passed to the constructor.
	 */
	public static final class ItemLinkHolder
	{
		private String first;
		private String second;

		public final String getFirst(){
			return this.first;
		}

		public final String getSecond(){
			return this.second;
		}

		public ItemLinkHolder(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Only first can be read outside HomeDataHolders; getSecond is private.
	 */
	public static final class MessageHolder
	{
		private String first;
		private String second;

		public final String getFirst(){
			return this.first;
		}

		private String getSecond(){
			return this.second;
		}

		public MessageHolder(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Empty marker type, distinct from GiftboxReadyHolder.
	 */
	public static final class GiftboxConfirmedHolder
	{
	}

	/**
	 * Unlike the empty birthday and description types, it carries a boolean set once in the
	 * constructor; the field is package-private.
	 */
	public static final class ConfirmBirthdayFailedHolder
	{
		boolean enabled;

		public final boolean getEnabled(){
			return this.enabled;
		}

		public ConfirmBirthdayFailedHolder(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	/**
	 * Constructor and getter are both private, so creating one and reading its timestamp can only
	 * happen inside HomeDataHolders.
	 */
	public static final class TimestampHolder
	{
		private long timestamp;

		private long getTimestamp(){
			return this.timestamp;
		}

		private TimestampHolder(long timestamp)
		{
			this.timestamp = timestamp;
		}
	}

	/**
	 * Groups an icon, size, url and title, all set in the constructor and read through public
	 * getters.
	 */
	public static final class AppMediaHolder
	{
		private String icon;
		private long size;
		private String url;
		private String title;

		public final String getTitle(){
			return this.title;
		}

		public final String getUrl(){
			return this.url;
		}

		public final String getIcon(){
			return this.icon;
		}

		public final long getSize(){
			return this.size;
		}

		/**
		 * icon, url and title are all String, so any two of them can be swapped without a compile
		 * error. size is a long with no range check, so zero or a negative value is stored as
		 * given.
		 */
		public AppMediaHolder(String icon, long size, String url, String title)
		{
			this.icon = icon;
			this.size = size;
			this.url = url;
			this.title = title;
		}
	}

	/**
	 * Stores a name and a path plus a counter that the constructor does not touch.
	 */
	public static final class NamePathCounterHolder
	{
		/**
		 * Starts at 1 for every new instance. As a package-private field it can be changed only by
		 * code in this package, and its getter is private.
		 */
		long counter = 1L;
		private String name;
		private String path;

		public final String getName(){
			return this.name;
		}

		public final String getPath(){
			return this.path;
		}

		private long getCounter(){
			return this.counter;
		}

		public NamePathCounterHolder(String name, String path)
		{
			this.name = name;
			this.path = path;
		}
	}

	/**
	 * Pairs a list of DownloadedItem with a string key; both can be read publicly.
	 */
	public static final class DownloadedItemsHolder
	{
		private List<DownloadedItem> items;
		private String key;

		public final List<DownloadedItem> getItems(){
			return this.items;
		}

		public final String getKey(){
			return this.key;
		}

		public DownloadedItemsHolder(List<DownloadedItem> items, String key)
		{
			this.items = items;
			this.key = key;
		}
	}

	/**
	 * Empty marker type with no fields.
	 */
	public static final class GiftboxReadyHolder
	{
	}

	/**
	 * Wraps one string. The same shape appears in ListEndHolder, NoContentHolder and
	 * NoMoreContentHolder, each kept as its own class.
	 */
	public static final class FeedErrorHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public FeedErrorHolder(String value)
		{
			this.value = value;
		}
	}

	public static final class ListEndHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public ListEndHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a single ExchangeTymData reference.
	 */
	public static final class ExchangeDataHolder
	{
		private ExchangeTymData data;

		public final ExchangeTymData getData(){
			return this.data;
		}

		public ExchangeDataHolder(ExchangeTymData data)
		{
			this.data = data;
		}
	}

	/**
	 * The constructor is private, so only code inside HomeDataHolders can create it; the getter is
	 * public.
	 */
	public static final class StringHolderMike
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		private StringHolderMike(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a list of FBFeedItem, stored by reference.
	 */
	public static final class FeedItemListHolder
	{
		private List<FBFeedItem> feedItems;

		public final List<FBFeedItem> getFeedItems(){
			return this.feedItems;
		}

		public FeedItemListHolder(List<FBFeedItem> feedItems)
		{
			this.feedItems = feedItems;
		}
	}

	/**
	 * Constructor and getter are private, so the feed item can be set and read only inside
	 * HomeDataHolders.
	 */
	public static final class FeedItemHolder
	{
		private FBFeedItem feed;

		private FBFeedItem getFeed(){
			return this.feed;
		}

		private FeedItemHolder(FBFeedItem feed)
		{
			this.feed = feed;
		}
	}

	/**
	 * Empty marker type.
	 */
	public static final class PurchasedDownloadHolder
	{
	}

	/**
	 * Its only constructor is private, so instances can only be made inside HomeDataHolders.
	 */
	public static final class FlagFieldHolderCharlie
	{
		/**
		 * The false initializer runs first and is then overwritten in the constructor, so the
		 * stored value is whatever the caller passed. Being public, it can also change later.
		 */
		public boolean enabled = false;

		private FlagFieldHolderCharlie(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	/**
	 * The getter is private, so outside HomeDataHolders the int can be set through the constructor
	 * but not read back.
	 */
	public static final class IntHolderIndia
	{
		private int value;

		private int getValue(){
			return this.value;
		}

		public IntHolderIndia(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a RalbetecAccessToken. FacebookLoginHolder, SessionTokenHolder, GoogleLoginHolder and
	 * LoginHolder share this shape, and only their classes tell them apart.
	 */
	public static final class AccessTokenHolder
	{
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		public AccessTokenHolder(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	/**
	 * Only first can be read outside HomeDataHolders.
	 */
	public static final class TwoStringHolder
	{
		private String first;
		private String second;

		private String getSecond(){
			return this.second;
		}

		public final String getFirst(){
			return this.first;
		}

		public TwoStringHolder(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Pairs a DownloadLink with a title. ServiceDownloadLinkHolder has the same fields but is a
	 * different class.
	 */
	public static final class DownloadLinkHolder
	{
		private DownloadLink link;
		private String title;

		public final String getTitle(){
			return this.title;
		}

		public final DownloadLink getLink(){
			return this.link;
		}

		public DownloadLinkHolder(DownloadLink link, String title)
		{
			this.link = link;
			this.title = title;
		}
	}

	/**
	 * getText returns the string that was given to the constructor.
	 */
	public static final class TextHolder
	{
		private String value;

		public final String getText(){
			return this.value;
		}

		public TextHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * The comment list field is package-private and is stored without a copy.
	 */
	public static final class CommentListHolder
	{
		List<CommentItem> comments;

		public final List<CommentItem> getComments(){
			return this.comments;
		}

		public CommentListHolder(List<CommentItem> comments)
		{
			this.comments = comments;
		}
	}

	/**
	 * Wraps one success string, typed apart from FailureMessageHolder.
	 */
	public static final class SuccessMessageHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public SuccessMessageHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Same access pattern as DownloadErrorHolder, but both fields are private here.
	 */
	public static final class DownloadLinkErrorHolder
	{
		private String first;
		private String second;

		private String getSecond(){
			return this.second;
		}

		public final String getFirst(){
			return this.first;
		}

		public DownloadLinkErrorHolder(String first, String second)
		{
			this.first = first;
			this.second = second;
		}
	}

	/**
	 * Holds a DownloadLink together with a separate url and name string.
	 */
	public static final class DownloadNamedLinkHolder
	{
		private DownloadLink link;
		private String url;
		private String name;

		public final String getName(){
			return this.name;
		}

		public final String getUrl(){
			return this.url;
		}

		public final DownloadLink getLink(){
			return this.link;
		}

		/**
		 * Takes link, url, name in that order. url and name are both String, so swapping them
		 * still compiles.
		 */
		public DownloadNamedLinkHolder(DownloadLink link, String url, String name)
		{
			this.link = link;
			this.url = url;
			this.name = name;
		}
	}

	/**
	 * Holds two ints set once in the constructor.
	 */
	public static final class IntPairHolder
	{
		private int second;
		private int first;

		public final int getFirst(){
			return this.first;
		}

		public final int getSecond(){
			return this.second;
		}

		/**
		 * Fields are declared and assigned second-first, but each parameter goes to the field of
		 * the same name. For example, new IntPairHolder(4, 9) gives getFirst() 4 and getSecond()
		 * 9.
		 */
		public IntPairHolder(int first, int second)
		{
			this.second = second;
			this.first = first;
		}
	}

	/**
	 * enabled is public and not final, so any holder of the instance can change it after
	 * construction.
	 */
	public static final class FlagFieldHolderAlpha
	{
		public boolean enabled;

		public FlagFieldHolderAlpha(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	/**
	 * Wraps a single FBFeedItem.FBLikes reference.
	 */
	public static final class FBLikesHolder
	{
		private FBFeedItem.FBLikes likes;

		public final FBFeedItem.FBLikes getLikes(){
			return this.likes;
		}

		public FBLikesHolder(FBFeedItem.FBLikes likes)
		{
			this.likes = likes;
		}
	}

	/**
	 * Wraps one login error string, read through getValue.
	 */
	public static final class LoginErrorHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public LoginErrorHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a single ContentItemInfo reference.
	 */
	public static final class ContentItemHolder
	{
		private ContentItemInfo item;

		public final ContentItemInfo getItem(){
			return this.item;
		}

		public ContentItemHolder(ContentItemInfo item)
		{
			this.item = item;
		}
	}

	/**
	 * Constructor and getters are private, so only HomeDataHolders code can build it or read its
	 * list and count.
	 */
	public static final class ContentItemListCountHolder
	{
		List<ContentItemInfo> items;
		private int count;

		private List<ContentItemInfo> getItems(){
			return this.items;
		}

		private int getCount(){
			return this.count;
		}

		private ContentItemListCountHolder(List<ContentItemInfo> items, int count)
		{
			this.items = items;
			this.count = count;
		}
	}

	/**
	 * The field is typed ArrayList rather than List, so only an ArrayList can be passed in. A
	 * private constructor and getter keep its use inside HomeDataHolders.
	 */
	public static final class AppInfoArrayListHolder
	{
		ArrayList<AppStoreVnApplicationInfo> apps;

		private ArrayList<AppStoreVnApplicationInfo> getApps(){
			return this.apps;
		}

		private AppInfoArrayListHolder(ArrayList<AppStoreVnApplicationInfo> apps)
		{
			this.apps = apps;
		}
	}

	/**
	 * The getter is private; same-package code can still read the package-private items field.
	 */
	public static final class ContentItemListHolderCharlie
	{
		List<ContentItemInfo> items;

		private List<ContentItemInfo> getItems(){
			return this.items;
		}

		public ContentItemListHolderCharlie(List<ContentItemInfo> items)
		{
			this.items = items;
		}
	}

	/**
	 * The getter is private, so outside HomeDataHolders the long can only be supplied, not read.
	 */
	public static final class LongValueHolder
	{
		private long value;

		private long getValue(){
			return this.value;
		}

		public LongValueHolder(long value)
		{
			this.value = value;
		}
	}

	/**
	 * The getter is private, but links is a public field, so outside code reads and reassigns the
	 * list directly.
	 */
	public static final class DownloadLinkListHolder
	{
		public List<DownloadLink> links;

		private List<DownloadLink> getLinks(){
			return this.links;
		}

		public DownloadLinkListHolder(List<DownloadLink> links)
		{
			this.links = links;
		}
	}

	/**
	 * Empty marker type.
	 */
	public static final class VersionErrorHolder
	{
	}

	/**
	 * A single public, non-final string; it can be read or replaced directly without accessors.
	 */
	public static final class StringFieldHolderAlpha
	{
		public String value;

		public StringFieldHolderAlpha(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Carries an int rather than a message string; the class does not say what the int means.
	 */
	public static final class RecommendErrorHolder
	{
		private int value;

		public final int getValue(){
			return this.value;
		}

		public RecommendErrorHolder(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a list of RecommendItem, stored by reference.
	 */
	public static final class RecommendListHolder
	{
		private List<RecommendItem> recommendations;

		public final List<RecommendItem> getRecommendations(){
			return this.recommendations;
		}

		public RecommendListHolder(List<RecommendItem> recommendations)
		{
			this.recommendations = recommendations;
		}
	}

	/**
	 * Wraps a list of GiftSetting, stored by reference.
	 */
	public static final class GiftSettingListHolder
	{
		private List<GiftSetting> settings;

		public final List<GiftSetting> getSettings(){
			return this.settings;
		}

		public GiftSettingListHolder(List<GiftSetting> settings)
		{
			this.settings = settings;
		}
	}

	/**
	 * Same as IntHolderIndia: a public constructor but a private getter.
	 */
	public static final class IntHolderJuliett
	{
		private int value;

		private int getValue(){
			return this.value;
		}

		public IntHolderJuliett(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a list of strings, with the same shape as SuggestionListHolder and
	 * StringListHolderCharlie.
	 */
	public static final class HotTagListHolder
	{
		private List<String> values;

		public final List<String> getValues(){
			return this.values;
		}

		public HotTagListHolder(List<String> values)
		{
			this.values = values;
		}
	}

	/**
	 * Pairs an int code with a message string, both read publicly.
	 */
	public static final class CodeMessageHolder
	{
		private int code;
		private String message;

		public final int getCode(){
			return this.code;
		}

		public final String getMessage(){
			return this.message;
		}

		public CodeMessageHolder(int code, String message)
		{
			this.code = code;
			this.message = message;
		}
	}

	public static final class FlagFieldHolderBravo
	{
		public boolean enabled;

		public FlagFieldHolderBravo(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	/**
	 * A public, mutable string field that the constructor sets first.
	 */
	public static final class RegisterMessageHolder
	{
		public String value;

		public RegisterMessageHolder(String value)
		{
			this.value = value;
		}
	}

	public static final class StringFieldHolderCharlie
	{
		public String value;

		public StringFieldHolderCharlie(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Holds a list and a separate count.
	 */
	public static final class UserDownloadedListHolder
	{
		private List<UserDownloaded> items;
		private int count;

		public final int getCount(){
			return this.count;
		}

		public final List<UserDownloaded> getItems(){
			return this.items;
		}

		/**
		 * count is not checked against the list, so getCount() can differ from getItems().size();
		 * neither argument is validated.
		 */
		public UserDownloadedListHolder(List<UserDownloaded> items, int count)
		{
			this.items = items;
			this.count = count;
		}
	}

	public static final class StringFieldHolderDelta
	{
		public String value;

		public StringFieldHolderDelta(String value)
		{
			this.value = value;
		}
	}

	public static final class StringFieldHolderEcho
	{
		public String value;

		public StringFieldHolderEcho(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Pairs a list of ContentItemInfo.Version with a label string.
	 */
	public static final class VersionListHolder
	{
		private List<ContentItemInfo.Version> versions;
		private String label;

		public final List<ContentItemInfo.Version> getVersions(){
			return this.versions;
		}

		public final String getLabel(){
			return this.label;
		}

		public VersionListHolder(List<ContentItemInfo.Version> versions, String label)
		{
			this.versions = versions;
			this.label = label;
		}
	}

	/**
	 * Wraps a list of DownloadLaterItem.
	 */
	public static final class DownloadLaterListHolder
	{
		private List<DownloadLaterItem> items;

		public final List<DownloadLaterItem> getItems(){
			return this.items;
		}

		public DownloadLaterListHolder(List<DownloadLaterItem> items)
		{
			this.items = items;
		}
	}

	/**
	 * Pairs a string with a boolean, both set in the constructor.
	 */
	public static final class TextFlagHolder
	{
		private String text;
		private boolean enabled;

		public final boolean getEnabled(){
			return this.enabled;
		}

		public final String getText(){
			return this.text;
		}

		public TextFlagHolder(String text, boolean enabled)
		{
			this.text = text;
			this.enabled = enabled;
		}
	}

	public static final class NoContentHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public NoContentHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Has no constructor, so value starts as null. setValue is public but getValue is private, so
	 * outside HomeDataHolders the value can be written but not read back.
	 */
	public static final class GoogleTokenHolder
	{
		private String value;

		private String getValue(){
			return this.value;
		}

		public final void setValue(String value){
			this.value = value;
		}
	}

	public static final class SignalNovember
	{
	}

	/**
	 * Combines an app list with a boolean; both are fixed at construction.
	 */
	public static final class AppInfoListFlagHolder
	{
		private List<AppStoreVnApplicationInfo> apps;
		private boolean enabled;

		public final boolean getEnabled(){
			return this.enabled;
		}

		public final List<AppStoreVnApplicationInfo> getApps(){
			return this.apps;
		}

		public AppInfoListFlagHolder(List<AppStoreVnApplicationInfo> apps, boolean enabled)
		{
			this.apps = apps;
			this.enabled = enabled;
		}
	}

	public static final class IntValueHolderET
	{
		private int value;

		public final int getValue(){
			return this.value;
		}

		public IntValueHolderET(int value)
		{
			this.value = value;
		}
	}

	public static final class SuggestionListHolder
	{
		private List<String> values;

		public final List<String> getValues(){
			return this.values;
		}

		public SuggestionListHolder(List<String> values)
		{
			this.values = values;
		}
	}

	public static final class FailureMessageHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public FailureMessageHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Like CollectionListHolder with an added key, but getKey is private, so only the list can be
	 * read outside.
	 */
	public static final class CollectionListKeyHolder
	{
		private List<CollectionList> collections;
		private String key;

		private String getKey(){
			return this.key;
		}

		public final List<CollectionList> getCollections(){
			return this.collections;
		}

		public CollectionListKeyHolder(List<CollectionList> collections, String key)
		{
			this.collections = collections;
			this.key = key;
		}
	}

	public static final class CollectionListHolderBravo
	{
		private List<CollectionList> collections;

		public final List<CollectionList> getCollections(){
			return this.collections;
		}

		public CollectionListHolderBravo(List<CollectionList> collections)
		{
			this.collections = collections;
		}
	}

	public static final class SignalOscar
	{
	}

	public static final class SignalPapa
	{
	}

	public static final class SignalQuebec
	{
	}

	public static final class StringFieldHolderFoxtrot
	{
		public String value;

		public StringFieldHolderFoxtrot(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Same shape as AccessTokenHolder, but a distinct class.
	 */
	public static final class FacebookLoginHolder
	{
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		public FacebookLoginHolder(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	/**
	 * Wraps one string, kept as its own class apart from NoContentHolder.
	 */
	public static final class NoMoreContentHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public NoMoreContentHolder(String value)
		{
			this.value = value;
		}
	}

	public static final class SessionTokenHolder
	{
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		public SessionTokenHolder(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	public static final class GoogleLoginHolder
	{
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		public GoogleLoginHolder(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	/**
	 * A single public, mutable int.
	 */
	public static final class IntFieldHolderAlpha
	{
		public int value;

		public IntFieldHolderAlpha(int value)
		{
			this.value = value;
		}
	}

	/**
	 * All three fields are public and mutable, with no getters.
	 */
	public static final class LabelUrlFlagHolder
	{
		public String label;
		public String url;
		public boolean enabled;

		public LabelUrlFlagHolder(String label, String url, boolean enabled)
		{
			this.label = label;
			this.url = url;
			this.enabled = enabled;
		}
	}

	/**
	 * The boolean field is package-private, and there is no setter.
	 */
	public static final class FlagHolderAK
	{
		boolean enabled;

		public final boolean getEnabled(){
			return this.enabled;
		}

		public FlagHolderAK(boolean enabled)
		{
			this.enabled = enabled;
		}
	}

	/**
	 * Another empty marker; SignalSierra and SignalTango below have the same empty shape.
	 */
	public static final class SignalRomeo
	{
	}

	public static final class SignalSierra
	{
	}

	public static final class SignalTango
	{
	}

	public static final class StringFieldHolderGolf
	{
		public String value;

		public StringFieldHolderGolf(String value)
		{
			this.value = value;
		}
	}

	public static final class SignalUniform
	{
	}

	public static final class SignalVictor
	{
	}

	public static final class SignalWhiskey
	{
	}

	/**
	 * Like BannerMapHolder, but it holds a List instead of a Map, and its key can be read
	 * publicly.
	 */
	public static final class BannerListKeyHolder
	{
		private List<BannerItem> banners;
		private String key;

		public final String getKey(){
			return this.key;
		}

		public final List<BannerItem> getBanners(){
			return this.banners;
		}

		public BannerListKeyHolder(List<BannerItem> banners, String key)
		{
			this.banners = banners;
			this.key = key;
		}
	}

	/**
	 * getCount returns the int that was passed to the constructor.
	 */
	public static final class CountHolder
	{
		private int value;

		public final int getCount(){
			return this.value;
		}

		public CountHolder(int value)
		{
			this.value = value;
		}
	}

	public static final class SignalXray
	{
	}

	public static final class SignalYankee
	{
	}

	/**
	 * The list field is package-private and stored by reference.
	 */
	public static final class StringListHolderCharlie
	{
		List<String> values;

		public final List<String> getValues(){
			return this.values;
		}

		public StringListHolderCharlie(List<String> values)
		{
			this.values = values;
		}
	}

	public static final class LoginHolder
	{
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		public LoginHolder(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	public static final class StringValueHolder
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public StringValueHolder(String value)
		{
			this.value = value;
		}
	}

	/**
	 * The constructor is private, so it can only be created inside HomeDataHolders, though its
	 * token can be read publicly.
	 */
	public static final class AccessTokenHolderFoxtrot
	{
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		private AccessTokenHolderFoxtrot(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	/**
	 * Only the token comes through the constructor.
	 */
	public static final class AccessTokenNameHolder
	{
		/**
		 * Not set by the constructor, so it stays null until some code assigns it directly.
		 */
		public String name;
		private RalbetecAccessToken token;

		public final RalbetecAccessToken getToken(){
			return this.token;
		}

		public AccessTokenNameHolder(RalbetecAccessToken token)
		{
			this.token = token;
		}
	}

	public static final class StringValueHolderAQ
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public StringValueHolderAQ(String value)
		{
			this.value = value;
		}
	}

	/**
	 * Bundles a code string, a Giftbox and a label.
	 */
	public static final class GiftboxHolder
	{
		private String code;
		private Giftbox giftbox;
		private String label;

		public final String getLabel(){
			return this.label;
		}

		public final String getCode(){
			return this.code;
		}

		public final Giftbox getGiftbox(){
			return this.giftbox;
		}

		/**
		 * Takes code, giftbox, label; the Giftbox in the middle keeps the two strings from being
		 * swapped by accident.
		 */
		public GiftboxHolder(String code, Giftbox giftbox, String label)
		{
			this.code = code;
			this.giftbox = giftbox;
			this.label = label;
		}
	}

	public static final class SignalZulu
	{
	}

	public static final class SignalGamma
	{
	}

	/**
	 * Only count comes through the constructor.
	 */
	public static final class ErrorCodeHolder
	{
		/**
		 * Both strings start as null and are filled, if at all, by direct assignment after
		 * construction.
		 */
		public String first = null;
		public String second = null;
		private int count;

		public ErrorCodeHolder(int count)
		{
			this.count = count;
		}

		public final int getCount(){
			return this.count;
		}
	}

	public static final class StringValueHolderAR
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public StringValueHolderAR(String value)
		{
			this.value = value;
		}
	}

	/**
	 * The constructor is private, and the public text field starts as null until it is assigned.
	 */
	public static final class CountTextHolder
	{
		public String text = null;
		private int count;

		private CountTextHolder(int count)
		{
			this.count = count;
		}

		public final int getCount(){
			return this.count;
		}
	}

	/**
	 * Same shape as CountHolder, but a separate class.
	 */
	public static final class CountHolderDW
	{
		private int value;

		public final int getCount(){
			return this.value;
		}

		public CountHolderDW(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Holds a list, a count and a title; count is stored independently of the list's size.
	 */
	public static final class ContentItemListTitleHolder
	{
		List<ContentItemInfo> items;
		private int count;
		private String title;

		public final String getTitle(){
			return this.title;
		}

		public final List<ContentItemInfo> getItems(){
			return this.items;
		}

		public final int getCount(){
			return this.count;
		}

		public ContentItemListTitleHolder(List<ContentItemInfo> items, int count, String title)
		{
			this.items = items;
			this.count = count;
			this.title = title;
		}
	}

	public static final class IntHolderHotel
	{
		int value;

		public final int getValue(){
			return this.value;
		}

		public IntHolderHotel(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Holds a list and a count from the constructor, plus an offset that is not a constructor
	 * argument.
	 */
	public static final class ContentItemListCounterHolder
	{
		/**
		 * Starts at 0 and is public, so code using the holder sets it directly.
		 */
		public int offset = 0;
		List<ContentItemInfo> items;
		private int count;

		public final List<ContentItemInfo> getItems(){
			return this.items;
		}

		public final int getCount(){
			return this.count;
		}

		public ContentItemListCounterHolder(List<ContentItemInfo> items, int count)
		{
			this.items = items;
			this.count = count;
		}
	}

	/**
	 * position is package-private with a private getter, while value is public.
	 */
	public static final class PositionValueHolder
	{
		int position;
		public int value;

		private int getPosition(){
			return this.position;
		}

		public PositionValueHolder(int position, int value)
		{
			this.position = position;
			this.value = value;
		}
	}

	/**
	 * The payment getter is private, so outside HomeDataHolders the BankPayment can be supplied
	 * but not read.
	 */
	public static final class BankPaymentHolder
	{
		private BankPayment payment;

		private BankPayment getPayment(){
			return this.payment;
		}

		public BankPaymentHolder(BankPayment payment)
		{
			this.payment = payment;
		}
	}

	/**
	 * Same pattern as BankPaymentHolder, for a PaypalPayment.
	 */
	public static final class PaypalPaymentHolder
	{
		private PaypalPayment payment;

		private PaypalPayment getPayment(){
			return this.payment;
		}

		public PaypalPaymentHolder(PaypalPayment payment)
		{
			this.payment = payment;
		}
	}

	/**
	 * Both getters are private, so the SMSPayment and text can only be read inside
	 * HomeDataHolders.
	 */
	public static final class SmsPaymentHolder
	{
		private SMSPayment payment;
		private String text;

		private String getText(){
			return this.text;
		}

		private SMSPayment getPayment(){
			return this.payment;
		}

		public SmsPaymentHolder(SMSPayment payment, String text)
		{
			this.payment = payment;
			this.text = text;
		}
	}

	/**
	 * getTitle returns the label field that was passed as the second constructor argument.
	 */
	public static final class ContentItemListHolder
	{
		List<ContentItemInfo> items;
		private String label;

		public final String getTitle(){
			return this.label;
		}

		public final List<ContentItemInfo> getItems(){
			return this.items;
		}

		public ContentItemListHolder(List<ContentItemInfo> items, String label)
		{
			this.items = items;
			this.label = label;
		}
	}

	public static final class StringValueHolderCI
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public StringValueHolderCI(String value)
		{
			this.value = value;
		}
	}

	public static final class StringValueHolderDS
	{
		private String value;

		public final String getValue(){
			return this.value;
		}

		public StringValueHolderDS(String value)
		{
			this.value = value;
		}
	}

	public static final class IntHolderGolf
	{
		private int value;

		public final int getValue(){
			return this.value;
		}

		public IntHolderGolf(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Wraps a single TopupResult reference.
	 */
	public static final class TopupResultHolder
	{
		private TopupResult result;

		public final TopupResult getResult(){
			return this.result;
		}

		public TopupResultHolder(TopupResult result)
		{
			this.result = result;
		}
	}

	public static final class SignalEpsilon
	{
	}

	public static final class SignalZeta
	{
	}

	/**
	 * Holds a name and two long bounds.
	 */
	public static final class TimeRangeHolder
	{
		private String name;
		private long start;
		private long end;

		public final String getName(){
			return this.name;
		}

		public final long getStart(){
			return this.start;
		}

		public final long getEnd(){
			return this.end;
		}

		/**
		 * start and end are stored as given, with no check of their order.
		 */
		public TimeRangeHolder(String name, long start, long end)
		{
			this.name = name;
			this.start = start;
			this.end = end;
		}
	}

	public static final class StringFieldHolderHotel
	{
		public String value;

		public StringFieldHolderHotel(String value)
		{
			this.value = value;
		}
	}

	public static final class SignalTheta
	{
	}

	public static final class StringFieldHolderIndia
	{
		public String value;

		public StringFieldHolderIndia(String value)
		{
			this.value = value;
		}
	}

	public static final class SignalKappa
	{
	}

	public static final class ErrorCountHolder
	{
		private int value;

		public final int getCount(){
			return this.value;
		}

		public ErrorCountHolder(int value)
		{
			this.value = value;
		}
	}

	public static final class UserInfoHolderEU
	{
		private UserInfo user;

		public final UserInfo getUser(){
			return this.user;
		}

		public UserInfoHolderEU(UserInfo user)
		{
			this.user = user;
		}
	}

	public static final class UserTransactionListHolder
	{
		private List<UserTransaction> transactions;

		public final List<UserTransaction> getTransactions(){
			return this.transactions;
		}

		public UserTransactionListHolder(List<UserTransaction> transactions)
		{
			this.transactions = transactions;
		}
	}

	/**
	 * Groups an Android View, a ChoiceItem and a label.
	 */
	public static final class VersionPriceHolder
	{
		/**
		 * A strong reference: while the holder is reachable, this view stays reachable too.
		 */
		private View view;
		private ChoiceItem holder;
		private String label;

		public final String getLabel(){
			return this.label;
		}

		public final ChoiceItem getHolder(){
			return this.holder;
		}

		public final View getView(){
			return this.view;
		}

		public VersionPriceHolder(View view, ChoiceItem holder, String label)
		{
			this.view = view;
			this.holder = holder;
			this.label = label;
		}
	}

	public static final class BoughtVersionPriceHolder
	{
		private View view;
		private ChoiceItem holder;
		private String label;

		public final String getLabel(){
			return this.label;
		}

		public final ChoiceItem getHolder(){
			return this.holder;
		}

		public final View getView(){
			return this.view;
		}

		/**
		 * Same shape as VersionPriceHolder but a separate type, so neither can be passed where
		 * the other is expected.
		 */
		public BoughtVersionPriceHolder(View view, ChoiceItem holder, String label)
		{
			this.view = view;
			this.holder = holder;
			this.label = label;
		}
	}

	/**
	 * A single public, mutable int, identical in shape to IntFieldHolderAlpha.
	 */
	public static final class IntFieldHolderBravo
	{
		public int value;

		public IntFieldHolderBravo(int value)
		{
			this.value = value;
		}
	}

	public static final class SignalOmega
	{
	}

	/**
	 * Wraps a list of FBFeedItem.FBComments, stored by reference.
	 */
	public static final class FBCommentListHolder
	{
		List<FBFeedItem.FBComments> comments;

		public final List<FBFeedItem.FBComments> getComments(){
			return this.comments;
		}

		public FBCommentListHolder(List<FBFeedItem.FBComments> comments)
		{
			this.comments = comments;
		}
	}

	/**
	 * Same fields and accessors as DownloadLinkHolder, kept as a separate class.
	 */
	public static final class ServiceDownloadLinkHolder
	{
		private DownloadLink link;
		private String title;

		public final String getTitle(){
			return this.title;
		}

		public final DownloadLink getLink(){
			return this.link;
		}

		public ServiceDownloadLinkHolder(DownloadLink link, String title)
		{
			this.link = link;
			this.title = title;
		}
	}
}
