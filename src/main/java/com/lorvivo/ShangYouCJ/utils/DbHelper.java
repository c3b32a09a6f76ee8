package com.lorvivo.ShangYouCJ.utils;

import android.content.Context;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one local database (search history and messages) over xUtils' DbManager. Database
 * errors are printed and end the call quietly: lists come back empty, never null, so a dropped
 * or not yet created table reads as no rows.
 */
public class DbHelper {

    private static final String DB_NAME = "ShangYouCJ.db";
    private static DbHelper instance;
    private final DbManager db;

    private DbHelper(Context context) {
        // With its folder given, xUtils opens the file itself and needs no x.Ext.init for it.
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbDir(context.getDatabasePath(DB_NAME).getParentFile())
                .setDbVersion(1);
        db = x.getDb(config);
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * All rows, in table order.
     */
    public <T> List<T> search(Class<T> entityType) {
        try {
            return orEmpty(db.findAll(entityType));
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /**
     * All rows, newest first (highest id first).
     */
    public <T> List<T> searchDesc(Class<T> entityType) {
        try {
            return orEmpty(db.selector(entityType).orderBy("id", true).findAll());
        } catch (DbException e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }
    }

    /**
     * The row with this id, or null.
     */
    public <T> T searchOne(Class<T> entityType, int id) {
        try {
            return db.findById(entityType, id);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the rows whose column equals value. The value is bound, not written into the SQL.
     */
    public void deleteCriteria(Class<?> entityType, String column, String value) {
        try {
            TableEntity<?> table = db.getTable(entityType);
            if (!table.tableIsExist()) {
                return;
            }
            SqlInfo sql = new SqlInfo("DELETE FROM \"" + table.getName() + "\" WHERE \"" + column + "\" = ?");
            sql.addBindArg(new KeyValue(column, value));
            db.executeUpdateDelete(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the table; the next save creates it again.
     */
    public void drop(Class<?> entityType) {
        try {
            db.dropTable(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the row. An auto-generated id gets a new value, whatever the object held.
     */
    public void save(Object entity) {
        try {
            db.save(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static <T> List<T> orEmpty(List<T> rows) {
        return rows == null ? new ArrayList<T>() : rows;
    }
}
