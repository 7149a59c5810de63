// Stand-in for the host platform's page cache (not the real platform): strings kept for one page.
package kd.bos.form;

import java.util.TreeMap;

public class IPageCache extends TreeMap<String, String> {
    @Override
    public String get(Object key) { return super.get(key); }

    @Override
    public String put(String key, String value) { return super.put(key, value); }

    @Override
    public String remove(Object key) { return super.remove(key); }
}
