package net.quamebex.android.gps;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

import net.quamebex.androidscnh.R;

public class LocSearchFragment extends Fragment implements OnGetSuggestionResultListener {
    @BindView(R.id.lv_location)
    ListView lvLoc;
    @BindView(R.id.etSearch)
    EditText etSearch;

    public View view = null;
    private BDLocation bdLocation;
    private MyListAdapter adapter;
    private List<SuggestionResult.SuggestionInfo> locList;
    private SuggestionSearch mSuggestionSearch = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(net.quamebex.androidscnh.R.layout.fragment_loc_search, container,
                false);
        init();
        return view;
    }

    public static LocSearchFragment newInstance() {
        return new LocSearchFragment();
    }

    private void init() {
        ButterKnife.bind(this, view);
        // Requires arguments to be set; newInstance() sets none, so callers must call setArguments
        // with "location" or this throws.
        bdLocation = getArguments().getParcelable("location");
        locList  = new ArrayList<>();
        adapter = new MyListAdapter(getActivity(), locList);
        lvLoc.setAdapter(adapter);
        mSuggestionSearch  = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Falls back to a fixed city when no location was passed in the arguments, so
                // suggestions are always scoped to a city.
                String city = bdLocation!=null?bdLocation.getCity():"蒙自市";//默认蒙自市

                // A request is sent on every edit, including when the box becomes empty; results
                // arrive in onGetSuggestionResult.
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(etSearch.getText().toString())
                        .city(city));

            }
        });
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // The list is cleared first so a result with no suggestions empties the view instead of
        // keeping stale rows.
        locList.clear();
        if(suggestionResult.getAllSuggestions()!=null)
        locList.addAll(suggestionResult.getAllSuggestions());
        adapter.notifyDataSetChanged();
    }

    public class MyListAdapter extends BaseAdapter implements ListAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<SuggestionResult.SuggestionInfo> list;

        public MyListAdapter(Context context, List<SuggestionResult.SuggestionInfo> list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;

        }

        @Override
        public int getCount() {
            if (list == null)
                return 0;
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.near_list_item, null);
            } else {
                view = convertView;
            }

            TextView poi_name = (TextView) view.findViewById(R.id.poi_name);
            TextView poi_address = (TextView) view.findViewById(R.id.poi_address);

            poi_name.setText(list.get(position).key);
            // city and district are concatenated directly; a null part shows as the text "null".
            poi_address.setText(list.get(position).city + list.get(position).district);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((BdLocationActivity) getActivity()).searchSelected(list.get(position));

                }
            });

            return view;
        }

    }
}
