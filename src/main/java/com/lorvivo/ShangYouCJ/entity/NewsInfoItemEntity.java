/*
 * Mutable holder for one news item: flags, text fields, counters and an optional list of nested
 * Photos, each reached only through a getter and setter. It has only the implicit constructor and
 * is not Serializable, so booleans start false, ints 0 and references null until set. No field is
 * derived from another. The nested static Photos class holds the URL, title and brief of each
 * picture.
 */
package com.lorvivo.ShangYouCJ.entity;

import java.util.List;

public class NewsInfoItemEntity {



    /**
     * The getter is isIsTop, which keeps the field's own Is prefix after the boolean is prefix.
     */
    private boolean IsTop;
    private boolean Praised;
    private boolean Collected;
    /**
     * Dates are stored as plain strings; nothing here parses them or checks their format.
     */
    private String PostDate;
    private String ClassId;
    private String ClassName;
    private String Title;
    private String Content;
    private String Keyword;
    private String PhotoUrl;
    private int RemarkCount;
    private String Source;
    /**
     * This is an int here, while NewsListEntity keeps Remarkable as a boolean, so copying between
     * the two needs a conversion.
     */
    private int Remarkable;
    private int Layout;

    private int PraiseCount;
    private int Idx;
    private int CollectionCount;
    /**
     * Stored on its own and never computed from Photos, so the count and the list can disagree if
     * only one of them is set.
     */
    private int PhotoCount;
    private String Guid;
    private String SourceUrl;
    private String Brief;
    /**
     * The field shares its name with the nested type; in List<Photos> the name resolves to the
     * nested class, not to this field.
     */
    private List<Photos> Photos;

    public boolean isIsTop() {
        return IsTop;
    }

    public void setIsTop(boolean IsTop) {
        this.IsTop = IsTop;
    }

    public boolean isPraised() {
        return Praised;
    }

    public void setPraised(boolean Praised) {
        this.Praised = Praised;
    }

    public boolean isCollected() {
        return Collected;
    }

    public void setCollected(boolean Collected) {
        this.Collected = Collected;
    }

    public String getPostDate() {
        return PostDate;
    }

    public void setPostDate(String PostDate) {
        this.PostDate = PostDate;
    }

    public String getClassId() {
        return ClassId;
    }

    public void setClassId(String ClassId) {
        this.ClassId = ClassId;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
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

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String Keyword) {
        this.Keyword = Keyword;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public int getRemarkCount() {
        return RemarkCount;
    }

    public void setRemarkCount(int RemarkCount) {
        this.RemarkCount = RemarkCount;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String Source) {
        this.Source = Source;
    }

    public int getRemarkable() {
        return Remarkable;
    }

    public void setRemarkable(int Remarkable) {
        this.Remarkable = Remarkable;
    }

    public int getLayout() {
        return Layout;
    }

    public void setLayout(int Layout) {
        this.Layout = Layout;
    }

    public int getPraiseCount() {
        return PraiseCount;
    }

    public void setPraiseCount(int PraiseCount) {
        this.PraiseCount = PraiseCount;
    }

    public int getIdx() {
        return Idx;
    }

    public void setIdx(int Idx) {
        this.Idx = Idx;
    }

    public int getCollectionCount() {
        return CollectionCount;
    }

    public void setCollectionCount(int CollectionCount) {
        this.CollectionCount = CollectionCount;
    }

    public int getPhotoCount() {
        return PhotoCount;
    }

    public void setPhotoCount(int PhotoCount) {
        this.PhotoCount = PhotoCount;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String Guid) {
        this.Guid = Guid;
    }

    public String getSourceUrl() {
        return SourceUrl;
    }

    public void setSourceUrl(String SourceUrl) {
        this.SourceUrl = SourceUrl;
    }

    public String getBrief() {
        return Brief;
    }

    public void setBrief(String Brief) {
        this.Brief = Brief;
    }

    /**
     * Returns the stored list itself, or null if setPhotos was never called.
     */
    public List<Photos> getPhotos() {
        return Photos;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getPhotos.
     */
    public void setPhotos(List<Photos> Photos) {
        this.Photos = Photos;
    }

    /**
     * Covers all 22 fields in declaration order. Praised and Collected are quoted like strings
     * while IsTop is not. Photos prints through the list's toString and each element's
     * Photos.toString, or as null.
     */
    @Override
    public String toString() {
        return "NewsInfoItemEntity{" +
                "IsTop=" + IsTop +
                ", Praised='" + Praised + '\'' +
                ", Collected='" + Collected + '\'' +
                ", PostDate='" + PostDate + '\'' +
                ", ClassId='" + ClassId + '\'' +
                ", ClassName='" + ClassName + '\'' +
                ", Title='" + Title + '\'' +
                ", Content='" + Content + '\'' +
                ", Keyword='" + Keyword + '\'' +
                ", PhotoUrl='" + PhotoUrl + '\'' +
                ", RemarkCount=" + RemarkCount +
                ", Source='" + Source + '\'' +
                ", Remarkable=" + Remarkable +
                ", Layout=" + Layout +
                ", PraiseCount=" + PraiseCount +
                ", Idx=" + Idx +
                ", CollectionCount=" + CollectionCount +
                ", PhotoCount=" + PhotoCount +
                ", Guid='" + Guid + '\'' +
                ", SourceUrl='" + SourceUrl + '\'' +
                ", Brief='" + Brief + '\'' +
                ", Photos=" + Photos +
                '}';
    }

    /**
     * Static, so instances need no enclosing NewsInfoItemEntity. It has the same three fields as
     * PhotosEntity but is a separate type, so values move between them only field by field.
     */
    public static class Photos {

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
            // A null field prints inside the quotes as text, for example PhotoUrl='null'.
            return "Photos{" +
                    "PhotoUrl='" + PhotoUrl + '\'' +
                    ", Title='" + Title + '\'' +
                    ", Brief='" + Brief + '\'' +
                    '}';
        }
    }
}
