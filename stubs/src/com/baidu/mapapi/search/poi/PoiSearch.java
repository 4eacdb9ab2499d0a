// Stand-in for the Baidu POI search SDK's PoiSearch. There is no POI source on this machine and
// no result listener is ever set, so a search is not sent.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

    /** Returns false: the search was not sent. */
    public boolean searchInBound(PoiBoundSearchOption option) {
        return false;
    }
}
