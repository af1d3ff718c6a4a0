package com.seldato.iview.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.seldato.iview.R;
import com.seldato.iview.adapters.ViewItemAdapter;
import com.seldato.iview.structs.ItemCategory;

import java.io.Serializable;
import java.util.List;

/**
 * Full-screen pager over a group's items, opened at the tapped one; tapping a page shows or hides
 * the title bar.
 */
public class ViewItemActivity extends AppCompatActivity implements ViewItemAdapter.OnViewTapListener {

	private static final String ITEMS = "items";
	private static final String POSITION = "position";
	private static final String TITLE = "title";

	public static void launchViewItemActivity(Activity activity, List<ItemCategory> items, int position, String title) {
		Intent intent = new Intent(activity, ViewItemActivity.class);
		// The list must be Serializable to go into the Intent.
		intent.putExtra(ITEMS, (Serializable) items);
		intent.putExtra(POSITION, position);
		intent.putExtra(TITLE, title);
		activity.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_view_item);
		Intent intent = getIntent();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(intent.getStringExtra(TITLE));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_actionbar_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<ItemCategory> items = (List<ItemCategory>) intent.getSerializableExtra(ITEMS);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ViewItemAdapter(this, items, this));
		viewPager.setCurrentItem(intent.getIntExtra(POSITION, 0));
	}

	@Override
	public void onViewTap(View view, int position) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar.isShowing()) {
			actionBar.hide();
		} else {
			actionBar.show();
		}
	}
}
