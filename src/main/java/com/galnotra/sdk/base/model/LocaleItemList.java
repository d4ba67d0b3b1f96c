/*
 * Parses tab-separated region entries (region code, name, phone code) from a raw resource or a
 * stream into a list, and caches each resource's parsed list by its resource ID so later loads
 * reuse it. loadFromResource opens the resource and hands the stream to loadFromStream for
 * parsing. Callers then look up an entry with getFirstByRegionCode, which scans the list in order.
 */
package com.galnotra.sdk.base.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地区列表单项对象（续：手机号地区）对象
 */
public class LocaleItemList extends ArrayList<LocaleItemList.LocaleItem> {

    /**
     * 缓存列表的map
     */
    private static final Map<Integer, LocaleItemList> sCacheList = new HashMap<Integer, LocaleItemList>();

    /**
     * 尝试从指定资源获取原始资源并解析成为列表
     * @param cx    会用到的上下文
     * @param resId 资源ID
     * @return  地区列表
     */
    public static LocaleItemList loadFromResource(Context cx, int resId) {

        // A null context or resource ID 0 returns null without touching the cache.
        if (cx != null && resId != 0) {

            // A cached list is returned as the same instance, so any change a caller makes to it
            // is seen by every later caller for that ID.
            if (sCacheList.containsKey(resId)) {
                return sCacheList.get(resId);
            }

            // openRawResource throws if the ID does not name a raw resource, and nothing here
            // catches that.
            InputStream is = cx.getResources().openRawResource(resId);

            LocaleItemList resList = loadFromStream(is);

            if (resList != null) {
                sCacheList.put(resId, resList);
            }

            return resList;
        }

        return null;
    }

    /**
     * 从流中逐行解析地区单项列表（每行以制表符分隔：地区码、名称、电话码）
     * @param is 从某资源打开的流
     * @return  地区列表，流为null时为空列表
     */
    public static LocaleItemList loadFromStream(InputStream is) {

        // Returned empty when the stream is null or when no line has at least three fields.
        LocaleItemList localeItemList = new LocaleItemList();

        if (is != null) {
            BufferedReader bReader = new BufferedReader(new InputStreamReader(is));
            try {
                while (true) {
                    String line = bReader.readLine();
                    if (line != null) {
                        // split drops trailing empty fields, so a line such as "US\tName\t" gives
                        // two parts and is skipped. Fields after the third are ignored.
                        String[] params = line.split("\t");
                        if (params.length >= 3) {
                            LocaleItem li = new LocaleItem();
                            li.regionCode = params[0];
                            li.regionName = params[1];
                            try {
                                // A non-numeric phone code is logged and leaves phoneCode at 0,
                                // but the entry is still added.
                                li.phoneCode = Integer.parseInt(params[2]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            localeItemList.add(li);
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // A read error stops parsing and keeps the entries read so far.
                e.printStackTrace();
            } finally {
                try {
                    // Closing the reader also closes the stream that was passed in, so callers
                    // must not reuse that stream.
                    bReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return localeItemList;
    }

    /**
     * 得到指定RegionCode的第一个地区单项（忽略大小写）
     * @param regionCode 区域码
     * @return 地区
     */
    public LocaleItem getFirstByRegionCode(String regionCode) {

        // The match ignores case, so "us" finds an entry whose region code is "US". A null input
        // or no match gives null.
        if (regionCode != null) {
            for (LocaleItem item : this) {
                if (item != null && regionCode.equalsIgnoreCase(item.regionCode)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * 短信验证码有关对象地区列表单项<br>
     * <P>备注：<br>
     * 目前只有地区码、名称和电话码
     */
    public static class LocaleItem {
        /**
         * 地区码
         */
        public String regionCode;
        /**
         * 地区名称
         */
        public String regionName;
        /**
         * 手机电话码
         */
        public int phoneCode;
    }


}
