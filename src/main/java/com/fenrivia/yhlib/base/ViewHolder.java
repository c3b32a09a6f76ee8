package com.fenrivia.yhlib.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.Map;

/**
 * One list row: inflates its layout, finds the views of getFieldMap and shows a model in them.
 */
public abstract class ViewHolder implements IBindField, DataBindCenter.Requester {

    protected Map<String, View> fields = new Hashtable<String, View>();
    private View view;
    private Class dataClass;
    private BaseDataModel data;

    public ViewHolder(Context context, int layoutResId, Class<? extends BaseDataModel> dataClass) {
        this.dataClass = dataClass;
        view = LayoutInflater.from(context).inflate(layoutResId, null);
        view.setTag(this);
        Hashtable<String, Integer> fieldMap = getFieldMap();
        if (fieldMap != null) {
            for (Map.Entry<String, Integer> entry : fieldMap.entrySet()) {
                View field = view.findViewById(entry.getValue());
                if (field != null)
                    fields.put(entry.getKey(), field);
            }
        }
    }

    public Map<String, View> getFields() {
        return fields;
    }

    public View getView() {
        return view;
    }

    public Class getDataClass() {
        return dataClass;
    }

    /**
     * Binds the row to data; the rows are rebound on every getView, so the old binding is dropped
     * first and data is shown again even when it is the same model.
     */
    public void setData(BaseDataModel data) {
        if (this.data != null)
            DataBindCenter.unBind(this.data, this);
        this.data = data;
        DataBindCenter.bind(data, this);
    }

    /**
     * Writes each field's value into its view when the view shows text. Keys without a value are
     * left alone.
     */
    @Override
    public void handleData(BaseDataModel data) throws Exception {
        for (Map.Entry<String, View> entry : fields.entrySet()) {
            Object value = data.getValue(entry.getKey());
            if (value != null && entry.getValue() instanceof TextView)
                ((TextView) entry.getValue()).setText(value.toString());
        }
    }
}
