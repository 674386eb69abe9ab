// Stand-in for the Baidu map SDK's SuggestionSearchOption (the SDK is on no registry here): the
// text typed and the city it is looked up in.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
