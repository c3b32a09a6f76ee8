/*
 * Mutable holder for one applied activity entry: Guid, photo URL, apply date, title, content, an
 * applied flag, brief and post date. It has only the implicit constructor and is not Serializable,
 * so the strings start null and ActivityApplyed starts false until set.
 */
package com.lorvivo.ShangYouCJ.entity;

/**
 * 我参加的活动
 */
public class MineActivityApplyEntity {

    private String Guid;
    private String PhotoUrl;
    private String ApplyDate;
    private String Title;
    private String Content;
    /**
     * Read and written through isActivityApplyed and setActivityApplyed, which follow the boolean
     * is-prefix accessor form.
     */
    private boolean ActivityApplyed;

    /**
     * Brief and PostDate are declared apart from the other fields but are stored and read the same
     * way.
     */
    private String Brief;
    private String PostDate;

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String Guid) {
        this.Guid = Guid;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }


    public String getApplyDate() {
        return ApplyDate;
    }

    public void setApplyDate(String ApplyDate) {
        this.ApplyDate = ApplyDate;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }


    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }


    public boolean isActivityApplyed() {
        return ActivityApplyed;
    }

    public void setActivityApplyed(boolean ActivityApplyed) {
        this.ActivityApplyed = ActivityApplyed;
    }

    public String getBrief() {
        return Brief;
    }

    public void setBrief(String Brief) {
        this.Brief = Brief;
    }

    public String getPostDate() {
        return PostDate;
    }

    public void setPostDate(String PostDate) {
        this.PostDate = PostDate;
    }

    @Override
    public String toString() {
        // Prints all eight fields; ActivityApplyed is unquoted, the strings sit in single quotes,
        // and null strings print as null.
        return "MineActivityApplyEntity{" +
                "Guid='" + Guid + '\'' +
                ", PhotoUrl='" + PhotoUrl + '\'' +
                ", ApplyDate='" + ApplyDate + '\'' +
                ", Title='" + Title + '\'' +
                ", Content='" + Content + '\'' +
                ", ActivityApplyed=" + ActivityApplyed +
                ", Brief='" + Brief + '\'' +
                ", PostDate='" + PostDate + '\'' +
                '}';
    }
}
