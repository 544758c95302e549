/*
 * Holds the data of one trick page or trick card; each constructor fills only its own fields and
 * leaves the others null or 0.
 */
package app.model;

/**
 * One page of a trick or tutorial: title, text, picture and an optional video (null or "_" when
 * there is none). The trick cards give their title and text as string resources instead.
 */
public class TrickItem {
    private String title;
    private String description;
    private int imageResId;
    private String videoUrl;
    private int titleResId;
    private int descResId;

    /**
     * Page form: titleResId and descResId stay 0, so their getters return 0 for items built this
     * way.
     */
    public TrickItem(String title, String description, int imageResId, String videoUrl) {
        this.title = title;
        this.description = description;
        this.imageResId = imageResId;
        this.videoUrl = videoUrl;
    }

    /**
     * Note the order, description resource first and title second; title, description, imageResId
     * and videoUrl stay null or 0 here.
     */
    public TrickItem(int descResId, int titleResId) {
        this.descResId = descResId;
        this.titleResId = titleResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getDescResId() {
        return descResId;
    }
}
