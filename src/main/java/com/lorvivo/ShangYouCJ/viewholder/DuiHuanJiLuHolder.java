/*
 * Binds one row of a list of product orders. handleData calls super.handleData, then overwrites
 * three views by hand: the settle amount shown with a leading minus sign, the product name
 * together with a quantity line, and a status label chosen from the State code. Each of these
 * steps has its own try, so a failure in one does not stop the others.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.DuiHuanEntity;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.Hashtable;

public class DuiHuanJiLuHolder extends ViewHolder {

    private Context context;

    public DuiHuanJiLuHolder(Context context) {
        super(context, R.layout.item_duihuanjilu, DuiHuanEntity.class);
        this.context = context;
    }


    @Override
    public Hashtable<String, Integer> getFieldMap() {
        Hashtable<String, Integer> fields = new Hashtable<String, Integer>();

        // The view is stored under "SettleAccount", while handleData reads the amount from the
        // data key "SettleAccounts".
        fields.put("SettleAccount", R.id.tv_huafei);
        fields.put("ProductNames", R.id.tv_name1);
        fields.put("PostDate", R.id.tv_time);
        fields.put("State", R.id.tv_zhuangtai);
        fields.put("Number", R.id.tv_number);

        return fields;
    }

    @Override
    public void handleData(BaseDataModel data) throws Exception {
        super.handleData(data);

        try {
            TextView tv = (TextView) fields.get("SettleAccount");
            String str = "" + data.getValue("SettleAccounts");
            // The amount is shown with a leading minus; for example, a value of 200 is shown as
            // "-200".
            tv.setText("-" + str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextView tv = (TextView) fields.get("ProductNames");
            String str = "" + data.getValue("ProductName");
            // An empty product name leaves the text view as it was.
            if (!StringUtils.isEmpty(str)) {
                tv.setText(str);
            }
            TextView numberTv = (TextView) fields.get("Number");
            String num = "" + data.getValue("Number");
            // The two literals together put two spaces after the x, so a Number of 3 is shown as
            // "x  3".
            numberTv.setText("x " + " " + num);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TextView tv = (TextView) fields.get("State");
            String str = "" + data.getValue("State");
            // "0" shows not shipped and "1" shows shipped. Any other value, including a missing
            // one, shows signed for.
            if (str.equals("0")) {
                tv.setText("(未发货)");
            } else if (str.equals("1")) {
                tv.setText("(已发货)");
            } else {
                tv.setText("(已签收)");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
