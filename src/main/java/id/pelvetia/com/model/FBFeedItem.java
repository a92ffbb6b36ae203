/*
 * A read-only feed post: id, message, picture URL, like and comment counts, order and two like
 * flags. Two public fields hold a video link and can be changed freely. order is an Integer, so it
 * is null when absent, while the int counts default to 0.
 */
package id.pelvetia.com.model;

public class FBFeedItem {
    public boolean isYouTubeLink;
    public String youtubelink;
    private String id;
    private String message;
    private String pictureUrl;
    private int likeCount;
    private int commentCount;
    private Integer order;
    private boolean canLike;
    private boolean userLike;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPictureURL() {
        return pictureUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Integer getOrder() {
        return order;
    }

    public boolean isCanLike() {
        return canLike;
    }

    public boolean isUserLike() {
        return userLike;
    }

    public static class FBComments {
    }

    public static class FBLikes {
    }
}
