package com.lorvivo.ShangYouCJ.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One received message, kept through DbHelper: the item it points at (classId, and className
 * "Activity" or "NewsInfo"), its title and whether it has been read.
 */
@Table(name = "xiaoxi")
public class XiaoXiEntity {

    /**
     * Not autoGen, so a saved row keeps the id it holds: XiaoXiFragment marks a message read by
     * deleting its row and saving the changed copy, and its list still knows the message by
     * that id. A new message (id null) gets the next id from SQLite.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private Integer id;
    @Column(name = "classId")
    private String classId;
    @Column(name = "className")
    private String className;
    @Column(name = "read")
    private boolean read;
    @Column(name = "title")
    private String title;

    public XiaoXiEntity() {
    }

    /**
     * A new, unread message.
     */
    public XiaoXiEntity(String title, String className, String classId) {
        this.title = title;
        this.className = className;
        this.classId = classId;
    }

    public int getId() {
        return id;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getTitle() {
        return title;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
