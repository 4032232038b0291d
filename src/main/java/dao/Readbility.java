/*
 * Plain holder for one READBILITY row keyed by url, with a nullable integer code, a title, a
 * featured image and an images string. ReadbilityDao fills it in the order of the five-argument
 * constructor.
 */
package dao;

/**
 * The readability reply stored for a url: its code, title, featured image and images.
 */
public class Readbility {

    /**
     * Primary key of the row; ReadbilityDao stores it in a NOT NULL column, so it must be set
     * before insert.
     */
    private String url;
    private Integer code;
    private String title;
    private String featured_image;
    private String images;

    public Readbility() {
    }

    public Readbility(String url) {
        this.url = url;
    }

    public Readbility(String url, Integer code, String title, String featured_image, String images) {
        this.url = url;
        this.code = code;
        this.title = title;
        this.featured_image = featured_image;
        this.images = images;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFeatured_image() {
        return featured_image;
    }

    public void setFeatured_image(String featured_image) {
        this.featured_image = featured_image;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

}
