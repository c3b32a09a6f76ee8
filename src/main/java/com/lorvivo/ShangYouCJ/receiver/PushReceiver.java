package com.lorvivo.ShangYouCJ.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorvivo.ShangYouCJ.entity.XiaoXiEntity;
import com.lorvivo.ShangYouCJ.utils.DbHelper;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收: each notification or message the push service delivers is kept as an unread
 * XiaoXiEntity, which the messages page lists and the drawer counts. The push's extras JSON
 * names what it points at: className ("Activity" or "NewsInfo") and classId.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())
                ? JPushInterface.EXTRA_NOTIFICATION_TITLE : JPushInterface.EXTRA_TITLE);
        String json = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        try {
            // A push with no extras points at nothing: the messages page calls it unknown.
            JSONObject extra = new JSONObject(json == null ? "{}" : json);
            DbHelper.getInstance(context).save(new XiaoXiEntity(title, extra.optString("className"), extra.optString("classId")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
