/*
 * Shows the upgrade version and its HTML release note taken from a Version object passed as the
 * "Version" serializable extra; the extra must be present, because its getters are called directly
 * in onCreate.
 */
package com.tallefen.car.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.widget.TextView;

import com.tallefen.car.R;
import com.tallefen.car.model.Version;

public class ReleaseNoteActivity extends BaseActivity  {

	TextView ver;
	TextView note;

	Version mVersion;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		// The extra is read before setContentView, but the text views it fills can only be looked
		// up after the layout is set.
		mVersion = (Version) getIntent().getSerializableExtra("Version");
		setTitle("更新说明");
		setContentView(R.layout.activity_release_note);
		ver = (TextView) findViewById(R.id.release_version);
		note= (TextView) findViewById(R.id.release_note);
        ver.setText(mVersion.getUpgradeVersion());
        // Html.fromHtml renders the note's markup as styled text instead of showing raw tags.
        note.setText(Html.fromHtml(mVersion.getReleaseNote()));
	}

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
