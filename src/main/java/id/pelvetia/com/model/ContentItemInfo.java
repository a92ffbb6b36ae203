/*
 * Holds the details of one item as a mutable bean: identity, text, counters, prices, media lists,
 * version history and related entries. The bean can be both mapped by Gson and written with Java
 * serialization. The nested Serializable classes RelatedItem and Version are the element types of
 * two of its lists, so they travel with the outer object when it is serialized. Many fields have
 * two public accessor pairs under different names, and both pairs read and write the same field,
 * so a value set through one name is seen through the other. Setters store whatever they are
 * given, with no checks.
 */
package id.pelvetia.com.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContentItemInfo implements Serializable {

    /**
     * A fixed ID keeps Java serialization treating the class as the same version after compatible
     * edits such as added fields. Without it, the runtime would derive an ID from the class shape,
     * and streams written before any change would be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Public and preset to 0 instead of sitting behind accessors. Neither constructor assigns it,
     * so it changes only through direct assignment or field-based mapping.
     */
    public int totalItems = 0;
    /**
     * Fields from here through rootLink are exactly the 33 that the long constructor assigns, in
     * the same order.
     */
    private String applicationId;
    private String title;
    private int totalRate;
    private int sumRate;
    private String description;
    private String avatar;
    private int bought;
    /**
     * These flags and bought are ints rather than booleans, and nothing in the class limits them
     * to particular values.
     */
    private int isNew;
    private int isHot;
    private int isUpdate;
    private String author;
    private String tags;
    private int totalComment;
    private float rating;
    private int price;
    private int price2;
    private int totalView;
    private String time;
    private String applicationType;
    /**
     * List fields hold whatever list object they were given; no copy is made on set or get, so the
     * caller and this object share it.
     */
    private List<String> devices;
    private List<String> images;
    private String videoLink;
    private String version;
    private String changeLog;
    private String versionId;
    private String published;
    private int updateFree;
    private String size;
    private List<RelatedItem> relatedApplications;
    private List<Version> versions;
    private long appstorevnId;
    private String permission;
    private String rootLink;

    /**
     * The annotation pins the JSON key to "giftbox" even when the Gson instance uses a field
     * naming policy that would rename other fields.
     */
    @SerializedName("giftbox")
    private int giftbox;
    /**
     * Neither constructor sets this field or any field declared below it. They change only through
     * their setters, direct assignment or field-based mapping.
     */
    private int giftboxDaysToGet;


    /**
     * Exposed only as getPackageName and setPackageName. Gson's default field-based mapping still
     * matches it under identifierBundle, not packageName.
     */
    private String identifierBundle;

    private String attachApplicationSlug;
    private String attachApplicationTitle;
    private String attachApplicationAvatar;

    private int installAttachApplication;
    private int hasPromotion;
    /**
     * These fields keep the "is" prefix, but their accessors are isInstalled()/setInstalled and
     * isChecked()/setChecked. As a result, bean introspection sees properties named installed and
     * checked, while Gson's field mapping uses isInstalled and isChecked.
     */
    private boolean isInstalled;
    private boolean isChecked;

    /**
     * Public, with no accessors.
     */
    public String requirement;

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

    public int getHasPromotion() {
        return hasPromotion;
    }

    public void setHasPromotion(int hasPromotion) {
        this.hasPromotion = hasPromotion;
    }

    public int getGiftbox() {
        return giftbox;
    }

    public void setGiftbox(int giftbox) {
        this.giftbox = giftbox;
    }

    public int getGiftboxDaysToGet() {
        return giftboxDaysToGet;
    }

    public void setGiftboxDaysToGet(int giftboxDaysToGet) {
        this.giftboxDaysToGet = giftboxDaysToGet;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isInstalled() {
        return isInstalled;
    }

    public void setInstalled(boolean installed) {
        isInstalled = installed;
    }

    /**
     * Reads identifierBundle; the accessor name does not match the field name.
     */
    public String getPackageName() {
        return identifierBundle;
    }

    public void setPackageName(String packageName) {
        this.identifierBundle = packageName;
    }

    /**
     * Shares the tags field with getTag and setTag further down.
     */
    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * Shares totalComment with getTotalComments and setTotalComments.
     */
    public int getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(int totalComment) {
        this.totalComment = totalComment;
    }

    /**
     * Shares totalView with getTotalViews and setTotalViews.
     */
    public int getTotalView() {
        return totalView;
    }

    public void setTotalView(int totalView) {
        this.totalView = totalView;
    }

    /**
     * Shares applicationType with getType and setType.
     */
    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    /**
     * Returns the stored list itself, also reachable through getScreenShots, so adding to or
     * removing from the result changes this object.
     */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /**
     * Same field as getRelatedItems and setRelatedItems.
     */
    public List<RelatedItem> getRelatedApplications() {
        return relatedApplications;
    }

    public void setRelatedApplications(List<RelatedItem> relatedApplications) {
        this.relatedApplications = relatedApplications;
    }

    /**
     * Same field as getVersionList and setVersionList.
     */
    public List<Version> getVersions() {
        return versions;
    }

    public void setVersions(List<Version> versions) {
        this.versions = versions;
    }

    /**
     * Same field as getPermissions and setPermissions.
     */
    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Same field as getGpLink and setGpLink.
     */
    public String getRootLink() {
        return rootLink;
    }

    public void setRootLink(String rootLink) {
        this.rootLink = rootLink;
    }

    /**
     * Leaves every field at its Java default (null, 0, 0f or false) for setters or a mapper to
     * fill in.
     */
    public ContentItemInfo() {

    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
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

    /**
     * Assigns each parameter to the field of the same name, one to one. Lists are stored as
     * passed, so the caller's lists become shared with this object. Neighbouring parameters of the
     * same type, such as price and price2 or totalRate and sumRate, compile in either order, so
     * their positions must match the field order exactly.
     */
    public ContentItemInfo(String applicationId, String title, int totalRate,
                           int sumRate, String description, String avatar, int bought,
                           int isNew, int isHot, int isUpdate, String author,
                           String tags, int totalComment, float rating, int price, int price2,
                           int totalView, String time, String applicationType,
                           List<String> devices,
                           List<String> images, String videoLink, String version, String changeLog,
                           String versionId, String published, int updateFree, String size,
                           List<RelatedItem> relatedApplications,
                           List<Version> versions,
                           long appstorevnId, String permission, String rootLink) {
        this.applicationId = applicationId;
        this.title = title;
        this.totalRate = totalRate;
        this.sumRate = sumRate;
        this.description = description;
        this.avatar = avatar;
        this.bought = bought;
        this.isNew = isNew;
        this.isHot = isHot;
        this.isUpdate = isUpdate;
        this.author = author;
        this.tags = tags;
        this.totalComment = totalComment;
        this.rating = rating;
        this.price = price;
        this.price2 = price2;
        this.totalView = totalView;
        this.time = time;
        this.applicationType = applicationType;
        this.devices = devices;
        this.images = images;
        this.videoLink = videoLink;
        this.version = version;
        this.changeLog = changeLog;
        this.versionId = versionId;
        this.published = published;
        this.updateFree = updateFree;
        this.size = size;
        this.relatedApplications = relatedApplications;
        this.versions = versions;
        this.appstorevnId = appstorevnId;
        this.permission = permission;
        this.rootLink = rootLink;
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

    /**
     * Alias of getTags; both read tags.
     */
    public String getTag() {
        return tags;
    }

    public void setTag(String tags) {
        this.tags = tags;
    }

    /**
     * Alias of getTotalComment on the same field.
     */
    public int getTotalComments() {
        return totalComment;
    }

    public void setTotalComments(int totalComment) {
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

    /**
     * Alias of getTotalView on the same field.
     */
    public int getTotalViews() {
        return totalView;
    }

    public void setTotalViews(int totalView) {
        this.totalView = totalView;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Alias of getApplicationType; the name differs but the field is applicationType.
     */
    public String getType() {
        return applicationType;
    }

    public void setType(String applicationType) {
        this.applicationType = applicationType;
    }

    public List<String> getDevices() {
        return devices;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    /**
     * Returns images, the same list getImages returns.
     */
    public List<String> getScreenShots() {
        return images;
    }

    public void setScreenShots(List<String> images) {
        this.images = images;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getPublished() {
        return published;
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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns relatedApplications, the same list getRelatedApplications returns.
     */
    public List<RelatedItem> getRelatedItems() {
        return relatedApplications;
    }

    public void setRelatedItems(List<RelatedItem> relatedApplications) {
        this.relatedApplications = relatedApplications;
    }

    /**
     * Returns versions, the same list getVersions returns.
     */
    public List<Version> getVersionList() {
        return versions;
    }

    public void setVersionList(List<Version> versions) {
        this.versions = versions;
    }

    /**
     * Unlike applicationId and versionId, which are Strings, this id is a long.
     */
    public long getAppstorevnId() {
        return appstorevnId;
    }

    public void setAppstorevnId(long appstorevnId) {
        this.appstorevnId = appstorevnId;
    }

    public String getPermissions() {
        return permission;
    }

    public void setPermissions(String permission) {
        this.permission = permission;
    }

    /**
     * Returns rootLink, the same value getRootLink returns.
     */
    public String getGpLink() {
        return rootLink;
    }

    public void setGpLink(String rootLink) {
        this.rootLink = rootLink;
    }

    /**
     * Element type of relatedApplications. It is Serializable with its own fixed ID, so it can be
     * written together with the outer object. It declares no constructor, so only the implicit
     * no-arg one exists and all four strings start as null.
     */
    public static class RelatedItem implements Serializable {
        private static final long serialVersionUID = 5972730781972596232L;
        private String iconUrl;
        private String name;
        private String author;
        private String slug;

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getSlug() {
            return slug;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }
    }

    /**
     * Element type of versions. It is Serializable with its own fixed ID for the same reason as
     * RelatedItem.
     */
    public static class Version implements Serializable {
        private static final long serialVersionUID = 724209130353256090L;
        /**
         * Neither constructor sets price1 or price2, so both stay 0 until setPrice1 or setPrice2
         * is called.
         */
        private int price1;
        private int price2;

        public int getPrice1() {
            return price1;
        }

        public void setPrice1(int price) {
            this.price1 = price;
        }

        public int getPrice2() {
            return price2;
        }

        public void setPrice2(int price) {
            this.price2 = price;
        }

        private String name;
        private String changeLog;
        private int id;
        private String size;
        /**
         * The accessors keep the underscore (getHave_torrent), so bean tools see a property named
         * have_torrent.
         */
        private int have_torrent;

        public Version() {

        }

        /**
         * Sets the five descriptive fields and leaves price1 and price2 at 0.
         */
        public Version(String name, String changeLog, int id,
                       String size, int have_torrent) {
            this.name = name;
            this.changeLog = changeLog;
            this.id = id;
            this.size = size;
            this.have_torrent = have_torrent;
        }

        public int getHave_torrent() {
            return have_torrent;
        }

        public void setHave_torrent(int have_torrent) {
            this.have_torrent = have_torrent;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getChangeLog() {
            return changeLog;
        }

        public void setChangeLog(String changeLog) {
            this.changeLog = changeLog;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }

}
