/*
 * Supplies view types and view holders for data models, and chooses a model class from JSON data.
 */
package com.fenrivia.yhlib.interface_;

import com.fenrivia.yhlib.base.BaseDataModel;
import com.fenrivia.yhlib.base.ViewHolder;

import org.json.JSONObject;

public interface OnFetchViewHodler {
    int getViewTypeCount();
    ViewHolder getViewHolder(BaseDataModel bdm);
    int getItemViewType(BaseDataModel bdm);
    Class getModelClass(JSONObject data);
}
