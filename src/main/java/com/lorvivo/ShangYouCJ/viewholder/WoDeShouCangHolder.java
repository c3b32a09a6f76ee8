/*
 * Binds a row in the user's collection list: image, title, brief, category and a selection
 * checkbox. The checkbox is shown or hidden by ViSIBLE and INVISIBLE broadcasts, not by the
 * adapter. The checked state is kept in the model's isChecked key, so it survives row reuse. Each
 * bind replaces the row's two broadcast readers with new ones that hold this bind's views.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.WoDeShouCangEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.Util.StringUtils;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.BroadcastCenter;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WoDeShouCangHolder extends ViewHolder {
  private Context context;
  /** The readers this row subscribed at its last bind, dropped at the next one. */
  private BroadcastCenter.Reader showReader, hideReader;

  public WoDeShouCangHolder(Context context) {
    super(context, R.layout.item_shoucang_list, WoDeShouCangEntity.class);
    this.context = context;
  }

  @Override
  public Hashtable<String, Integer> getFieldMap() {
    Hashtable<String, Integer> fields = new Hashtable<>();
    fields.put("PhotoUrls", R.id.iv_item_image1);
    fields.put("Title", R.id.tv_item_title1);
    fields.put("Brief", R.id.tv_item_content2);
    fields.put("ClassifyName", R.id.tv_type);
    fields.put("cb", R.id.cb_xuanze);
    fields.put("cbLL", R.id.ll_shoucang_select);
    return fields;
  }
  @Override
  public void handleData(final BaseDataModel data) throws Exception {
    super.handleData(data);

    //图片的显示
    try {
      final String photoCount = "" + data.getValue("PhotoCount");

      // A blank or "0" photo count skips loading, so the image view is left as it was.
      if (StringUtils.isBlank(photoCount) || photoCount.equals("0")) {

      } else {
        AsyLoadImage image = (AsyLoadImage) fields.get("PhotoUrls");
        CommonFunctionUtils utils = new CommonFunctionUtils(context);
        List<AsyLoadImage> l = new ArrayList<>();
        l.add(image);
        // The image is loaded into a one-element list of views from the model's PhotoUrl key.
        utils.disPlayImageNoSize(9011, l, data, "PhotoUrl");
       }
    } catch (Exception e) {
      e.printStackTrace();
    }


    // Rows without a Guid skip all checkbox wiring, so they ignore the show and hide broadcasts.
    if (data.getValue("Guid") != null) {
      final CheckBox cb = (CheckBox) fields.get("cb");
      final LinearLayout cbLL = (LinearLayout) fields.get("cbLL");
      //收到此广播 显示选择框
      BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.ViSIBLE, showReader);
      BroadcastCenter.subscribe(BroadcastCenter.TITLE.ViSIBLE, showReader = new BroadcastCenter.Reader() {
        @Override
        public void readNews(BroadcastCenter.TITLE title, Object content) {
          cb.setVisibility(View.VISIBLE);
          cbLL.setVisibility(View.VISIBLE);
        }
      });
      //收到此广播 隐藏选择框
      BroadcastCenter.unSubscribe(BroadcastCenter.TITLE.INVISIBLE, hideReader);
      BroadcastCenter.subscribe(BroadcastCenter.TITLE.INVISIBLE, hideReader = new BroadcastCenter.Reader() {
        @Override
        public void readNews(BroadcastCenter.TITLE title, Object content) {
          cb.setVisibility(View.GONE);
          cbLL.setVisibility(View.GONE);
         }
      });
      //选中之后保存数据状态
      cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          if (isChecked) {
            data.setValue("isChecked",true);
          } else {
            data.setValue("isChecked",false);
          }
        }
      });

      // Only the text "true" counts as checked; a missing or other value clears the box.
      if (data.getValue("isChecked") == null || !("" + data.getValue("isChecked")).equals("true")) {
        cb.setChecked(false);
      } else {
        cb.setChecked(true);
      }
    }

  }
}
