/*
 * Holds one favourite video's fields as plain strings, plus an integer id. The nine-argument
 * constructor fills every string field and leaves id at 0. The empty constructor leaves every
 * string null, for callers that fill the object through setters.
 */
package com.home.qori.yutubcon;

/**
 * One favourite video as DatabaseHandlerVideo stores it in the Favorite table.
 */
public class PojoVideo {

    private int id;
    /**
     * vId and videoId are separate fields; the favourites list opens the detail screen using
     * videoId.
     */
    private String vId;
    private String videoId;
    private String videoName;
    private String videoUrl;
    /**
     * Stored as text in whatever form the caller gives; nothing here parses it.
     */
    private String duration;
    private String categoryName;
    private String categoryId;
    private String description;
    private String imageUrl;

    public PojoVideo() {
    }

    /**
     * Argument order matches the field order below, with id left out. Swapping two strings still
     * compiles, so callers must keep to this order.
     */
    public PojoVideo(String vId, String videoId, String videoName, String videoUrl, String duration,
                     String categoryName, String categoryId, String description, String imageUrl) {
        this.vId = vId;
        this.videoId = videoId;
        this.videoName = videoName;
        this.videoUrl = videoUrl;
        this.duration = duration;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVId() {
        return vId;
    }

    public void setVId(String vId) {
        this.vId = vId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
