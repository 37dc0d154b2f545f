/*
 * Shows one of four content fragments in a single container and switches among them when a
 * satellite menu item is tapped. onCreate reads the starting type from the intent, builds the menu
 * in initViews, then calls switch_fragment, the same path every later tap takes. Each fragment is
 * created on first use and kept in a field, and switch_fragment repaints the four icons and the
 * title to match; the home item closes the activity instead.
 */
package com.torbero.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torbero.seer.BaseFragmentActivity;
import com.torbero.seer.R;
import com.torbero.seer.view.SatelliteMenu;
import com.torbero.seer.view.SatelliteMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the content fragments and switches between them from the satellite menu.
 */
public class ContentFragmentActivity extends BaseFragmentActivity {
	/**
	 * These are the menu item ids and the values of the "type" intent extra; 0 to 3 also index
	 * titles and equal the menu positions passed to updataItem, while home is added fifth with id
	 * 8.
	 */
	private static final int TYPE_WEEK_SERIES = 0;
	private static final int TYPE_MOVIE = 1;
	private static final int TYPE_CAMERA = 2;
	private static final int TYPE_BOOK = 3;
	private static final int TYPE_HOME = 8;
	
	private int currentType = 0;
	private String[] titles = new String[]{"赛尔号周播剧","赛尔号电影","赛尔号相机","赛尔号宝典"};
	
	
	SatelliteMenu satelliteMenu;
	List<SatelliteMenuItem> menuItems;
	private FragmentManager fragmentManager;
	private Fragment movieFragment;
	private Fragment seriesFragment;
	private Fragment cameraFragment;
	private Fragment bookFragment;
	private TextView titleView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main_fragment);
		// A missing "type" extra gives 0, the week series tab; a value matching none of the five
		// constants shows no fragment.
		currentType = getIntent().getIntExtra("type", 0);
		// initViews must run first because it sets fragmentManager, satelliteMenu and titleView,
		// which switch_fragment uses.
		initViews();
		switch_fragment(currentType);
	}
	
	@SuppressLint("NewApi")
	private void initViews(){
		fragmentManager = getSupportFragmentManager();
		satelliteMenu = (SatelliteMenu)findViewById(R.id.nav_icon);
		menuItems = new ArrayList<SatelliteMenuItem>();
		menuItems.add(new SatelliteMenuItem(TYPE_WEEK_SERIES,R.drawable.week_series_unselected));
		menuItems.add(new SatelliteMenuItem(TYPE_MOVIE,R.drawable.movie_unselected));
		menuItems.add(new SatelliteMenuItem(TYPE_CAMERA,R.drawable.camera_unselected));
		menuItems.add(new SatelliteMenuItem(TYPE_BOOK,R.drawable.book_unselected));
		menuItems.add(new SatelliteMenuItem(TYPE_HOME,R.drawable.home_unselected));
		satelliteMenu.addItems(menuItems);
		// Positions passed to updataItem follow the order the items were added above, so position
		// 0 is the week series item and home is never highlighted.
		switch (currentType) {
		case TYPE_WEEK_SERIES:
			satelliteMenu.updataItem(0, R.drawable.week_series_selected);
			break;
		case TYPE_MOVIE:
			satelliteMenu.updataItem(1, R.drawable.movie_selected);
			break;
		case TYPE_CAMERA:
			satelliteMenu.updataItem(2,R.drawable.camera_selected);
			break;
		case TYPE_BOOK:
			satelliteMenu.updataItem(3,R.drawable.book_selected);
			break;
		default:
			break;
		}
		// setRotationX exists only from API level 11, so on older platforms the call throws
		// NoSuchMethodError and the menu is hidden instead of shown unrotated.
		try{
			satelliteMenu.setRotationX(180.0f);
		}catch(NoSuchMethodError e){
			e.printStackTrace();
			satelliteMenu.setVisibility(View.GONE);
		}
		// The listener receives the id given to the tapped SatelliteMenuItem, which is one of the
		// TYPE_ constants, so it goes straight to switch_fragment.
		satelliteMenu.setOnItemClickedListener(new SatelliteMenu.OnItemClickedListener() {
			@Override
			public void eventOccured(int id) {
				switch_fragment(id);
			}
		});
		titleView = (TextView) findViewById(R.id.nav_title);
	}
	

	public void switch_fragment(int id) {
		// Each content case commits the transaction it began; for home and unknown ids it is never
		// committed, so the container is left as it was.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (id) {
		case TYPE_WEEK_SERIES:
			if (seriesFragment == null) {
				seriesFragment = new WeekSeriesFragment();
			}
			satelliteMenu.updataItem(0, R.drawable.week_series_selected);
			satelliteMenu.updataItem(1, R.drawable.movie_unselected);
			satelliteMenu.updataItem(2, R.drawable.camera_unselected);
			satelliteMenu.updataItem(3, R.drawable.book_unselected);
			// A fragment already in the container is left in place, so tapping the current tab
			// only repaints the icons and title and commits an empty transaction.
			if (!seriesFragment.isAdded()) {
				ft.replace(R.id.fragment_content, seriesFragment);
			}
			titleView.setText(titles[0]);
			ft.commit();
			break;
		case TYPE_MOVIE:
			if (movieFragment == null) {
				movieFragment = new MovieFragment();
			}
			satelliteMenu.updataItem(0, R.drawable.week_series_unselected);
			satelliteMenu.updataItem(1, R.drawable.movie_selected);
			satelliteMenu.updataItem(2, R.drawable.camera_unselected);
			satelliteMenu.updataItem(3, R.drawable.book_unselected);
			if (!movieFragment.isAdded()) {
				ft.replace(R.id.fragment_content, movieFragment);
			}
			titleView.setText(titles[1]);
			ft.commit();
			break;
		case TYPE_CAMERA:
			if (cameraFragment == null) {
				cameraFragment = new CameraFragment();
			}
			satelliteMenu.updataItem(0, R.drawable.week_series_unselected);
			satelliteMenu.updataItem(1, R.drawable.movie_unselected);
			satelliteMenu.updataItem(2, R.drawable.camera_selected);
			satelliteMenu.updataItem(3, R.drawable.book_unselected);
			if (!cameraFragment.isAdded()) { // replaced by itself, the shown tab would go blank
				ft.replace(R.id.fragment_content, cameraFragment);
			}
			titleView.setText(titles[2]);
			ft.commit();
			break;
		case TYPE_BOOK:
			if (bookFragment == null) {
				bookFragment = new BookFragment();
			}
			satelliteMenu.updataItem(0, R.drawable.week_series_unselected);
			satelliteMenu.updataItem(1, R.drawable.movie_unselected);
			satelliteMenu.updataItem(2, R.drawable.camera_unselected);
			satelliteMenu.updataItem(3, R.drawable.book_selected);
			if (!bookFragment.isAdded()) {
				ft.replace(R.id.fragment_content, bookFragment);
			}
			titleView.setText(titles[3]);
			ft.commit();
			break;
		// Home finishes the activity without touching fragments, icons or title.
		case TYPE_HOME:
			finish();
			break;
		default:
			break;
		}

	}
}
