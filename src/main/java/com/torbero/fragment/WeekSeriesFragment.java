/*
 * Builds a weekly-series screen: a full-width top banner followed by one row per series, each with
 * a title, description, flag, cover image and a strip of numbered episode tiles. onCreateView
 * sizes the banner and, when a data connection exists, shows a loading dialog and calls init_data,
 * which posts to the series page API. The JSON callback fills seriesList and, after each series is
 * parsed, calls init_seasons to inflate its row. init_seasons reads seriesList and episodeViews by
 * season index, and tapping the banner or an available tile opens VideoDetailActivity with a video
 * id.
 */
package com.torbero.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.R;
import com.torbero.seer.VideoDetailActivity;
import com.torbero.seer.entity.Episode;
import com.torbero.seer.entity.Series;
import com.torbero.seer.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.BitmapLoader;
import unnamed.NetworkUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class WeekSeriesFragment extends Fragment {
	private View rootView;
	private BitmapLoader imageLoader;
	public Context context;
	DisplayMetrics displayMetrics;
	public ImageView topBanner;
	private Typeface typeface;
	public List<Series> seriesList;
	private String videoId;
	private LinearLayout seasonsContainer;
	public int position = 0;
	/**
	 * One slot per season index, holding the tile currently shown as selected in that season. A
	 * season's first tile fills its slot, and a click swaps in the tapped tile.
	 */
	private ImageView[] episodeViews = new ImageView[100];
	private LoadingDialog loadingDialog;

	/**
	 * Row flags are picked by season index modulo the array length, so rows cycle through these
	 * four backgrounds.
	 */
	private int[] flagDrawables = {

	R.drawable.flag_yellow, R.drawable.flag_blue, R.drawable.flag_green,
			R.drawable.flag_red

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("test", "onCreateView CartoonFragment");
		context = getActivity();
		imageLoader = BitmapLoader.getInstance(context);
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/liquids.TTF");
		// rootView is kept across calls, so inflation and the network load happen only once. On a
		// later call the cached view is detached from its old parent, because a view with a parent
		// cannot be added to another container.
		if (rootView == null) {

			displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(displayMetrics);
			rootView = inflater.inflate(R.layout.fragment_week_serie, null);
			seasonsContainer = (LinearLayout) rootView
					.findViewById(R.id.seasons);
			topBanner = (ImageView) rootView.findViewById(R.id.top_bg);
			topBanner.getLayoutParams().width = displayMetrics.widthPixels;
			// The height keeps a 720:373 ratio to the screen width. For example, a width of 1080
			// gives 1080 * 373 / 720 = 559.5, which integer division truncates to 559.
			topBanner.getLayoutParams().height = (topBanner.getLayoutParams().width * 373) / 720;
			// Without a connection no request is made and no dialog is created, so only the empty
			// banner is shown.
			if (NetworkUtil.dataConnected(context)) {
				loadingDialog = new LoadingDialog(context,
						R.style.loading_dialog);
				loadingDialog.show();
				// The inflater is passed along so the response callback can inflate season rows.
				init_data(inflater);
			} else {
				Toast.makeText(
						context,
						getResources().getString(
								R.string.no_network),
						Toast.LENGTH_LONG).show();
			}

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		return rootView;
	}

	public void init_data(final LayoutInflater inflater) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000);
		String url = ApiUrls.cartoonPageUrl;
		client.post(url, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (response != null) {
					try {
						// seriesList is rebuilt from each response. Each series is added before
						// init_seasons runs, because that method reads it back by index i.
						seriesList = new ArrayList<Series>();
						final JSONObject jsonObj = new JSONObject(response);
						JSONObject top = (JSONObject) jsonObj.get("top");
						videoId = top.getString("videoId");
						// 显示顶部图片
						imageLoader.addTask(top.getString("pic_android"),
								topBanner);

						JSONArray jsonArray = jsonObj.getJSONArray("bottom");
						for (int i = 0; i < jsonArray.length(); i++) {
							Series serie = new Series();
							JSONObject json_serie = (JSONObject) jsonArray
									.get(i);
							serie.setDesc(json_serie.getString("desc"));
							serie.setTitle(json_serie.getString("title"));
							serie.setIntro_pic(json_serie
									.getString("intro_pic_android"));
							serie.setId(json_serie.getString("id"));

							JSONArray json_episode_array = (JSONArray) json_serie
									.get("videos");
							List<Episode> list_episode = new ArrayList<Episode>();
							for (int j = 0; j < json_episode_array.length(); j++) {
								Episode episode = new Episode();

								JSONObject json_episode = (JSONObject) json_episode_array
										.get(j);
								episode.setHave(json_episode.getBoolean("have"));
								// id and title are read only for episodes flagged as available.
								// The tile click handler treats a null id as not playable.
								if (json_episode.getBoolean("have")) {
									episode.setId(json_episode.getString("id"));
									episode.setTitle(json_episode
											.getString("title"));
								}
								episode.setCnum(json_episode.getString("cnum"));
								list_episode.add(episode);

							}
							serie.setList_episode(list_episode);
							seriesList.add(serie);
							// 初始化每季动画

							init_seasons(inflater, i);
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog that onCreateView opened before starting this request.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
	}

	public void init_seasons(LayoutInflater inflater, final int current_season) {
	
		// This listener is set again for every season, each time with the same behaviour. Taps are
		// ignored while videoId is empty.
		topBanner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!videoId.equals("")) {
					Intent intent = new Intent();
					intent.setClass(context, VideoDetailActivity.class);
					intent.putExtra("vid", videoId);
					startActivity(intent);
				}
			}
		});

		// /////////////添加动画/////////////
		final View season_view = inflater.inflate(R.layout.item_week_series,
				null);
		// 标题
		TextView serie_title = (TextView) season_view
				.findViewById(R.id.season);
		serie_title.setText(seriesList.get(current_season).getTitle());

		// 标题介绍
		TextView serie_intro = (TextView) season_view
				.findViewById(R.id.serie_intro);
		serie_intro.setText(seriesList.get(current_season).getDesc());

		LinearLayout season = (LinearLayout) season_view
				.findViewById(R.id.ji_list_season);

		// 旗子封面
		ImageView serie_icon = (ImageView) season_view
				.findViewById(R.id.serie_icon);
		ImageView title_bg = (ImageView) season_view
				.findViewById(R.id.title_bg);
		// Example: season 5 gives 5 % 4 = 1, which is flag_blue.
		title_bg.setImageResource(flagDrawables[current_season
				% flagDrawables.length]);
		// 设置动画封面url
		imageLoader.addTask(seriesList.get(current_season).getIntro_pic(),
				serie_icon);

		// //////////////设置动画集////////////////
		final List<Episode> list_episode = seriesList.get(current_season)
				.getList_episode();

		// Each episode becomes a RelativeLayout holding a centred background image with the
		// episode number drawn over it. The weight of 1 makes all tiles in the row share its width
		// equally.
		for (int i = 0; i < list_episode.size(); i++) {
			final int index = i;
			final RelativeLayout rl = new RelativeLayout(context);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

			ImageView imageView = new ImageView(context);
			// The first tile always starts out selected and is stored as the season's current
			// tile. The other tiles show the unselected background if the episode is available, or
			// unable_play if it is not.
			if (i == 0) {
				episodeViews[current_season] = imageView;
				episodeViews[current_season]
						.setBackgroundResource(R.drawable.juji_selected);
			} else {
				if (list_episode.get(i).getHave()) {
					imageView
							.setBackgroundResource(R.drawable.juji_unselected);
				} else {
					imageView.setBackgroundResource(R.drawable.unable_play);
				}
			}
			rl.addView(imageView, lp1);

			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
			TextView text = new TextView(context);

			text.setText(list_episode.get(i).getCnum());
			text.setTypeface(typeface);
			text.setTextSize(34);
			text.setTextColor(Color.WHITE);
			rl.addView(text, lp2);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			rl.setLayoutParams(lp);
			season.addView(rl);

			// 设置点击播放事件
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String vid = list_episode.get(index).getId();
					if (vid != null) {
						// Tapping a different tile moves the highlight: the old tile reverts to
						// unselected and the tapped tile becomes the stored one. Tapping the
						// already selected tile skips the swap but still opens the video.
						if (v != episodeViews[current_season]) {
							v.setBackgroundResource(R.drawable.juji_selected);
							episodeViews[current_season]
									.setBackgroundResource(R.drawable.juji_unselected);
							episodeViews[current_season] = (ImageView) v;
						}
						Intent intent = new Intent();
						intent.setClass(context,
								VideoDetailActivity.class);
						intent.putExtra("vid", vid);
						// The whole Series is sent along with the episode id.
						intent.putExtra("series", seriesList
								.get(current_season));
						startActivity(intent);

					} else {
						Toast.makeText(context, "队长，片子有点不给力(>_<)",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		// The row is attached only after all of its tiles have been built.
		seasonsContainer.addView(season_view);

	}

}
