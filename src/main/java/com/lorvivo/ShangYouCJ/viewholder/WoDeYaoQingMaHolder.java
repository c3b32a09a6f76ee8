/*
 * Shows one invite code row: the model's InviteCode key maps to a single TextView, and handleData
 * adds nothing to the base binding.
 */
package com.lorvivo.ShangYouCJ.viewholder;

import android.content.Context;

import com.lorvivo.ShangYouCJ.R;
import com.lorvivo.ShangYouCJ.datamodal.WoDeYaoQingMaEntity;
import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import java.util.Hashtable;

public class WoDeYaoQingMaHolder extends ViewHolder {
	/**
	 * No context is kept, because nothing here goes beyond the base binding.
	 */
	public WoDeYaoQingMaHolder(Context context) {
		super(context, R.layout.item_wodeyanzhengma, WoDeYaoQingMaEntity.class);

	}

	@Override
	public Hashtable<String, Integer> getFieldMap() {
		Hashtable<String, Integer> fields = new Hashtable<>();
		fields.put("InviteCode", R.id.tv_wodeyanzhengma);
		return fields;
	}

	@Override
	public void handleData(BaseDataModel data) throws Exception {
		super.handleData(data);

	}
}
