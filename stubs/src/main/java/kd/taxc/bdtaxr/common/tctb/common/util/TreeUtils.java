// Stand-in for the tax base module's page-cache reader: a JSON value of the page cache as an object.
package kd.taxc.bdtaxr.common.tctb.common.util;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IPageCache;

public class TreeUtils {

    /** The cached JSON parsed as the class; null when the key is not cached. */
    public static <T> T getCache(IPageCache pageCache, String key, Class<T> cls) {
        String json = pageCache.get(key);
        return json == null || json.isEmpty() ? null : JSON.parseObject(json, cls);
    }
}
