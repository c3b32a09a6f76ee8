package com.fenrivia.yhlib.base;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Static publish/subscribe bus. Readers are called at once on the publisher's thread.
 */
public final class BroadcastCenter {

    public enum TITLE {
        NAVIGATETOPAGE, NAVIGATETOPICLISTPAGE, LOGINSUCCESS, NEEDLOGIN, DATAADDED, DATADELETED,
        ClOSEDRAWER, ViSIBLE, INVISIBLE, ONRECREATE, REFRESHLIST, SHUAXIN, SHUAXINADDRESS
    }

    public interface Reader {
        void readNews(TITLE title, Object content);
    }

    private static Map<TITLE, List<Reader>> _readers = new Hashtable<TITLE, List<Reader>>();

    public static synchronized void subscribe(TITLE title, Reader reader) {
        List<Reader> list = _readers.get(title);
        if (list == null) {
            list = new ArrayList<Reader>();
            _readers.put(title, list);
        }
        if (!list.contains(reader))
            list.add(reader);
    }

    public static synchronized void unSubscribe(TITLE title, Reader reader) {
        List<Reader> list = _readers.get(title);
        if (list != null)
            list.remove(reader);
    }

    /**
     * Delivers to a copy of the reader list, since readers may subscribe or unsubscribe while it
     * runs. A reader that throws is reported and the others still get the news.
     */
    public static void publish(TITLE title, Object content) {
        List<Reader> list;
        synchronized (BroadcastCenter.class) {
            List<Reader> readers = _readers.get(title);
            if (readers == null)
                return;
            list = new ArrayList<Reader>(readers);
        }
        for (Reader reader : list) {
            try {
                reader.readNews(title, content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
