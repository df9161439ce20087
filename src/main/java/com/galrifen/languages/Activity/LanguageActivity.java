/*
 * Builds the list from a LanguageAdapter and ends the screen from the adapter's selection
 * callback, so the result is set before finish. Nothing is written to preferences here:
 * PREF_LANGUAGE_POSTION is only read, and it defaults to 0 when unset.
 */
package com.galrifen.languages.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.aliyun.svideo.base.BaseActivity;
import com.galrifen.languages.R;

import app.core.session.AppPrefs;
import app.core.session.LanguageAdapter;

/**
 * Lists Language.LANGUAGES with the stored one checked. A tap returns RESULT_OK with the
 * position under "SELECTED_LANGUAGE_POSTION"; the caller stores and applies it. Back returns
 * RESULT_CANCELED.
 */
public class LanguageActivity extends BaseActivity {
    public ListView languageList;
    public LanguageAdapter languageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // The on-screen back button goes through onBackPressed, so it behaves exactly like the
        // system back key.
        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        languageList = findViewById(R.id.languageList);
        languageAdapter = new LanguageAdapter(this, AppPrefs.prefs.getInt("PREF_LANGUAGE_POSTION", 0), new LanguageAdapter.OnLanguageSelectedListener() {
            @Override
            public void onLanguageSelected(int position) {
                Intent data = new Intent();
                data.putExtra("SELECTED_LANGUAGE_POSTION", position);
                // setResult must come before finish so the caller receives the chosen position.
                setResult(RESULT_OK, data);
                finish();
            }
        });
        languageList.setAdapter(languageAdapter);
    }
}
