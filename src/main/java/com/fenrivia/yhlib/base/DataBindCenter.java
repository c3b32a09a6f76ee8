/*
 * Keeps a static registry from each data model to the readers bound to it. bind delivers the
 * current data to a new reader at once, and notify pushes the model to every bound reader again,
 * dropping those that throw.
 */
package com.fenrivia.yhlib.base;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class DataBindCenter {
	private static Map<Object, List<Requester>> _readers = new Hashtable<Object, List<Requester>>();

	public static void bind(BaseDataModel data, Requester reader) {
		List<Requester> list = _readers.get(data);
		if (list == null) {
			list = new ArrayList<Requester>();
			_readers.put(data, list);
		}
		// Duplicates, by equals, are skipped; a reader whose first handleData throws is never
		// added.
		if (!list.contains(reader)) {
			try {
				reader.handleData(data);
				list.add(reader);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void unBind(BaseDataModel data, Requester reader) {
		if (data != null) {
			List<Requester> list = _readers.get(data);
			if (list != null)
				list.remove(reader);
		}
	}

	public static void notify(BaseDataModel data) {
		List<Requester> readerList = _readers.get(data);
		if (readerList != null) {
			List<Requester> invalidList = new ArrayList<Requester>();
			try {
				for (int i = 0; i < readerList.size(); i++) {
					Requester rq = readerList.get(i);
					try {
						rq.handleData(data);
					} catch (Exception e) {
						// readers that fail are unbound after the loop
						invalidList.add(rq);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removing only after the loop keeps the index-based walk from skipping a reader when
			// the list shrinks.
			for (Requester rq : invalidList) {
				readerList.remove(rq);
			}
		}
	}

	public static interface Requester {

		void handleData(BaseDataModel data) throws Exception;

	}
}
