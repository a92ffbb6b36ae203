/*
 * Holds one recommended entry's display data; every field is set by the constructor and may later
 * be replaced through the setters.
 */
package id.pelvetia.com.model;

public class RecommendItem {

    private String applicationId;
    private int totalRate;
    private int sumRate;
    private String title;
    private String avatar;
    private int price;
    private int price2;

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
     * The slug accessors read and write the applicationId field, so the slug is the same value as
     * the id passed to the constructor.
     */
    public String getSlug() {
        return applicationId;
    }

    public void setSlug(String slug) {
        this.applicationId = slug;
    }

    /**
     * Name and image URL likewise map onto the title and avatar fields.
     */
    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getImageUrl() {
        return avatar;
    }

    public void setImageUrl(String imageUrl) {
        this.avatar = imageUrl;
    }

    public RecommendItem(String id,
                         String title,
                         String image,
                         int total_rate,
                         int depth,
                         int price,
                         int price2) {


        this.applicationId = id;
        this.title = title;
        this.avatar = image;
        this.totalRate = total_rate;
        // The constructor's depth argument is what getSumRate later returns, kept apart from
        // total_rate.
        this.sumRate = depth;
        this.price = price;
        this.price2 = price2;

    }
}
