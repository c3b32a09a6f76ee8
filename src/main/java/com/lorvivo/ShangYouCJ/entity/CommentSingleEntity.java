/*
 * Serializable holder for one comment's user name, post date, brief text and Guid, all kept as
 * strings with no checking or parsing.
 */
package com.lorvivo.ShangYouCJ.entity;

import java.io.Serializable;

/**
 * 评论实体类
 */
public class CommentSingleEntity implements Serializable{

    private String UserName;
    private String PostDate;
    private String Brief;

    private String Guid;

    /**
     * Arguments are assigned in the order userName, postDate, brief, guid; all four are strings,
     * so swapped arguments still compile.
     */
    public CommentSingleEntity(String userName, String postDate, String brief, String guid) {
        UserName = userName;
        PostDate = postDate;
        Brief = brief;
        Guid = guid;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public CommentSingleEntity() {

    }

    public String getUserName() {
        return UserName;
    }


    public String getPostDate() {
        return PostDate;
    }

    public String getBrief() {
        return Brief;
    }


    public void setUserName(String userName) {
        UserName = userName;
    }

    public void setPostDate(String postDate) {
        PostDate = postDate;
    }

    public void setBrief(String brief) {
        Brief = brief;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }
}
