/*
 * Binds a MyAddressEntity to the item_shouhuodizhi layout by mapping the Address, Telphone and
 * Name keys to their three view ids. handleData only delegates to the base class, so no extra
 * formatting happens here.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.MyAddressEntity;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.Hashtable;

public class ShouHuoDiZhiViewHolder extends ViewHolder {
	private Context context;
	public ShouHuoDiZhiViewHolder(Context context) {
		super(context, R.layout.item_shouhuodizhi, MyAddressEntity.class);
		this.context = context;
	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<String, Integer>();
		fields.put("Address", R.id.ED_address);
		fields.put("Telphone", R.id.ED_phone);
		fields.put("Name", R.id.ED_name);
		return fields;
	}

	@Override
	public void handleData(BaseDataModel data) throws Exception {
		super.handleData(data);
	}
}
