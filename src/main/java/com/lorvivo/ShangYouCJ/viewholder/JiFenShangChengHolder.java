/*
 * Binds one product row in a points shop list: getFieldMap pairs PhotoUrl, ProductName and
 * ProductPrice with views in item_jifenshangcheng. handleData calls super.handleData, then loads
 * the product image from the "PhotoUrl" key into its AsyLoadImage through CommonFunctionUtils.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;
import android.widget.TextView;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.entity.JiFenEntity;
import com.lorvivo.ShangYouCJ.utils.CommonFunctionUtils;
import com.fenrivia.yhlib.base.AsyLoadImage;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class JiFenShangChengHolder extends ViewHolder {
	private Context context;
	

	public JiFenShangChengHolder(Context context) {
		super(context, R.layout.item_jifenshangcheng, JiFenEntity.class);
		this.context = context;

	}


	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();

		fields.put("PhotoUrl", R.id.iv_item_jifen_image);
		fields.put("ProductName", R.id.tv_name);
		fields.put("ProductPrice", R.id.tv_jiage);

		return fields;
	}

	@Override
	public void handleData(BaseDataModel data) throws Exception {


		super.handleData(data);
		TextView productPrice = (TextView) fields.get("ProductPrice");
		String pricetext = productPrice.getText().toString();
		productPrice.setText(pricetext);

		try {

			CommonFunctionUtils utils = new CommonFunctionUtils(context);
			List<AsyLoadImage> l = new ArrayList<AsyLoadImage>();
			l.add((AsyLoadImage) fields.get("PhotoUrl"));
			// The single image view goes in a one-element list, and a failure to load is caught
			// and only printed.
			utils.disPlayImageNoSize(9011, l, data, "PhotoUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

}
