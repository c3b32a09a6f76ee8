/*
 * Serializable holder for a named entry with a Guid, photo URL, index, introduce text and a list
 * of grouping strings, each with a getter and setter.
 */
package com.lorvivo.ShangYouCJ.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专题信息实体类
 */
public class TopicIntroduceEntity implements Serializable {

    /**
     * A fixed value keeps serialized forms readable after changes that leave the fields
     * compatible; it differs from NewsDetailRelateEntity's value only in the last digit.
     */
    private static final long serialVersionUID = -6833515588565861694L;
    private String Name;
    private String Guid;
    private String PhotoUrl;
    private int Idx;
    private String Introduce;
    /**
     * Serialized along with the entity, so the list it holds must itself be serializable when
     * written; ArrayList is, but not every List is.
     */
    private List<String> Grouping;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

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

    public int getIdx() {
        return Idx;
    }

    public void setIdx(int Idx) {
        this.Idx = Idx;
    }

    public String getIntroduce() {
        return Introduce;
    }

    public void setIntroduce(String Introduce) {
        this.Introduce = Introduce;
    }

    public List<String> getGrouping() {
        return Grouping;
    }

    /**
     * Keeps the caller's list reference, not a copy.
     */
    public void setGrouping(List<String> Grouping) {
        this.Grouping = Grouping;
    }

    @Override
    public String toString() {
        return "TopicIntroduceEntity{" +
                "Name='" + Name + '\'' +
                ", Guid='" + Guid + '\'' +
                ", PhotoUrl='" + PhotoUrl + '\'' +
                ", Idx=" + Idx +
                ", Introduce='" + Introduce + '\'' +
                ", Grouping=" + Grouping +
                '}';
    }
}
