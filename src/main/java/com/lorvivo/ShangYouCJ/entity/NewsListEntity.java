/*
 * Serializable holder for one list entry: name, Guid, item count, a remarkable flag, a layout
 * number and an index, each with a getter and setter and only the implicit constructor. No
 * serialVersionUID is declared, so Java derives one from the class shape.
 */
package com.lorvivo.ShangYouCJ.entity;

import java.io.Serializable;

/**
 * 新闻列表中的分类列表
 */
public class NewsListEntity implements Serializable{

    private String Name;
    private String Guid;
    /**
     * A stored number, not counted from any list in this class.
     */
    private int NewsInfoCount;
    /**
     * A boolean here but an int in NewsInfoItemEntity; it is read through isRemarkable.
     */
    private boolean Remarkable;
    private int Layout;
    private int Idx;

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

    public int getNewsInfoCount() {
        return NewsInfoCount;
    }

    public void setNewsInfoCount(int NewsInfoCount) {
        this.NewsInfoCount = NewsInfoCount;
    }

    public boolean isRemarkable() {
        return Remarkable;
    }

    public void setRemarkable(boolean Remarkable) {
        this.Remarkable = Remarkable;
    }

    public int getLayout() {
        return Layout;
    }

    public void setLayout(int Layout) {
        this.Layout = Layout;
    }

    public int getIdx() {
        return Idx;
    }

    public void setIdx(int Idx) {
        this.Idx = Idx;
    }

    @Override
    public String toString() {
        return "NewsListEntity{" +
                "Name='" + Name + '\'' +
                ", Guid='" + Guid + '\'' +
                ", NewsInfoCount=" + NewsInfoCount +
                ", Remarkable=" + Remarkable +
                ", Layout=" + Layout +
                ", Idx=" + Idx +
                '}';
    }
}
