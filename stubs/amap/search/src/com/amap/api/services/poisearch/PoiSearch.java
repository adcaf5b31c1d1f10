// Stands in for AMap's place search (a call to AMap's web service): searches the stand-in's
// place list and posts the result on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * Places whose name or address holds the keyword: within the bound's radius (nearest first
     * when asked) if a bound is set, else in the query's city ("北京" matches "北京市"); one page
     * of them, pages counted from 0. With no city (null) the whole country.
     */
    public void searchPOIAsyn() {
        List<PoiItem> found = new ArrayList<>();
        for (PoiItem place : Places.ALL) {
            boolean inArea = mBound != null
                    ? Places.distance(mBound.mCentre, place.getLatLonPoint()) <= mBound.mRadius
                    : mQuery.mCity == null || place.getCityName().startsWith(mQuery.mCity);
            if (inArea && (place.getTitle().contains(mQuery.mKeyword) || place.getSnippet().contains(mQuery.mKeyword))) {
                found.add(place);
            }
        }
        if (mBound != null && mBound.mSortByDistance) {
            found.sort(Comparator.comparingDouble(place -> Places.distance(mBound.mCentre, place.getLatLonPoint())));
        }
        int from = Math.min(found.size(), mQuery.mPageNum * mQuery.mPageSize);
        final PoiResult result = new PoiResult(mQuery,
                new ArrayList<>(found.subList(from, Math.min(found.size(), from + mQuery.mPageSize))));
        new Handler(Looper.getMainLooper()).post(() -> mListener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS));
    }

    /**
     * equals is Object's: the caller keeps the latest query and drops the results of any other
     * query object, even one with the same keyword and city.
     */
    public static class Query {

        private final String mKeyword;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum;

        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint mCentre;
        private final int mRadius;
        private final boolean mSortByDistance;

        /** radius in metres */
        public SearchBound(LatLonPoint centre, int radius, boolean sortByDistance) {
            mCentre = centre;
            mRadius = radius;
            mSortByDistance = sortByDistance;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem poiItem, int rCode);
    }
}
