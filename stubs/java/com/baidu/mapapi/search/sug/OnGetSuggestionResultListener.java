// Stand-in for the Baidu map SDK's suggestion listener (the SDK is on no registry here).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
