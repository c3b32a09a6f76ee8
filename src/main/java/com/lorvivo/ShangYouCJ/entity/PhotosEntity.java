/*
 * Mutable holder for a picture's URL, title and brief text; it is not Serializable and has only
 * the implicit constructor, so all three fields start null.
 */
package com.lorvivo.ShangYouCJ.entity;

/**
 * 新闻相关的图片实体类
 */
public class PhotosEntity {


   private String PhotoUrl;
   private String Title;
   private String Brief;


    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getBrief() {
        return Brief;
    }

    public void setBrief(String Brief) {
        this.Brief = Brief;
    }

    @Override
    public String toString() {
        // Same fields and output format as NewsInfoItemEntity.Photos, apart from the class name
        // prefix.
        return "PhotosEntity{" +
                "PhotoUrl='" + PhotoUrl + '\'' +
                ", Title='" + Title + '\'' +
                ", Brief='" + Brief + '\'' +
                '}';
    }
}
