/*
 * Binds a SouSuoJieGuoEntity to the fragment_souguojieguo_item row by mapping an image, title and
 * brief to their views. After the base class has handled the model, it requests the row image
 * through CommonFunctionUtils.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.SouSuoJieGuoEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SouSuoJieGuoHolder extends ViewHolder {
	private Context context;
	public SouSuoJieGuoHolder(Context context) {
		super(context, R.layout.fragment_souguojieguo_item, SouSuoJieGuoEntity.class);
		this.context = context;
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
		fields.put("PhotoUrls", R.id.iv_image);
		fields.put("Title", R.id.tv_title);
		fields.put("Brief", R.id.tv_zhengwen);
		return fields;
	}

	@Override
	public void handleData(BaseDataModel data) throws Exception {
		super.handleData(data);
		//获取item图片
		try{
			// Unlike the news holders, no photo count is checked: the image load is requested for
			// every row, with "PhotoUrl" passed as the key along with the model. Any failure,
			// including a cast error if the view is not an AsyLoadImage, is only logged.
			AsyLoadImage image = (AsyLoadImage) fields.get("PhotoUrls");
			List<AsyLoadImage> l = new ArrayList<AsyLoadImage>();
			l.add(image);
			new CommonFunctionUtils(context)
					.disPlayImageNoSize(9011, l, data, "PhotoUrl");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
