package com.lorvivo.ShangYouCJ.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One search keyword in the history that SearchCenterPop keeps through DbHelper. Sorting puts
 * the newest search first, so trimming the end of a sorted list drops the oldest.
 */
@Table(name = "search_history")
public class SearchHistoryEntity implements Comparable<SearchHistoryEntity> {

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "keyword")
    private String keyword;
    @Column(name = "searchTime")
    private long searchTime;

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    @Override
    public int compareTo(SearchHistoryEntity other) {
        return searchTime > other.searchTime ? -1 : (searchTime == other.searchTime ? 0 : 1);
    }
}
