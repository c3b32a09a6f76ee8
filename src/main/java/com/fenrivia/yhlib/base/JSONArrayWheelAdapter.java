package com.fenrivia.yhlib.base;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each item is a JSONObject. Its text is the values of showFields joined in order with no
 * separator, e.g. fields {"code","name"} over {"code":"01","name":"A"} gives "01A". Without
 * showFields an item's text is the item itself.
 */
public class JSONArrayWheelAdapter implements WheelAdapter{

	public static final int DEFAULT_LENGTH = -1;

	private JSONArray items;
	private String[] showFields;

	private int length;

    /**
     * Constructor
     * @param items the items
     * @param length the max items length
     */
    public JSONArrayWheelAdapter(JSONArray items, int length) {
        this.items = items;
        this.length = length;
    }
	
    /**
     * Constructor
     * @param items the items
     */
    public JSONArrayWheelAdapter(JSONArray items, String[] showFields) {
        this(items, DEFAULT_LENGTH);
        this.showFields = showFields;
    }
    
    public String getItem(int index) {
		String item = "";
    	// An out-of-range index or a missing field gives null.
    	if (index >= 0 && index < items.length()) {
			try {
				 if (showFields == null)
					 return items.getString(index);
				 for (int i = 0; i < showFields.length; i++){
					 item += items.getJSONObject(index).getString(showFields[i]);
				 }

				 return item;
			} catch (JSONException e) {
			}
        }
        return null;
    }

    public int getItemsCount() {
        return items.length();
    }
    
    public int getMaximumLength() {
        return length;
    }

	@Override
	public Object getData() {
		return items;
	}
}
