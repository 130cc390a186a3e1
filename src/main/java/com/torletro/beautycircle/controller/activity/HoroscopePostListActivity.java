package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.adapter.HoroscopePostListAdapter;
import com.torletro.beautycircle.utility.HoroscopeUtils;

/**
 * The monthly horoscope posts of the sign chosen above the list.
 */
public class HoroscopePostListActivity extends PagingListActivity {
    private int sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final HoroscopePostListAdapter horoscope = new HoroscopePostListAdapter(this, list, R.layout.bc_view_item_post, this, "Horoscope");
        Spinner signs = new Spinner(this);
        signs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, HoroscopeUtils.SIGNS));
        signs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != sign) {
                    sign = position;
                    horoscope.setSelectedIndex(position);
                    horoscope.refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        header.addView(signs);
        adapter = horoscope;
        adapter.refresh();
    }
}
