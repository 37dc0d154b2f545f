/*
 * Builds the movie page: a full-width banner for a featured video and one row per movie, filled
 * from a JSON response fetched once. onCreateView inflates the layout the first time only, sizes
 * the banner in initview and, if a data connection exists, shows a loading dialog and starts the
 * request in initdata. The response callback parses the featured item and the movie list,
 * appending each MovieInfo to movies and then calling init_season to add that movie's row. Tapping
 * the banner or a row's play label opens VideoDetailActivity with the id in the "vid" extra.
 */
package com.torbero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.R;
import com.torbero.seer.VideoDetailActivity;
import com.torbero.seer.entity.MovieInfo;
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

public class MovieFragment extends Fragment {
	public Context context;
	private BitmapLoader imageLoader;
	private ImageView topBackground;
	private LinearLayout seasonsContainer;
	private LoadingDialog loadingDialog;
	private String topVideoId;
	public  List<TextView> nameViews,enNameViews,debutViews,publishViews,districtViews,directorViews,writerViews,playViews;
	public List<ImageView> iconViews;
	public List<MovieInfo> movies;
	DisplayMetrics displayMetrics;
	private View rootView;
	/**
	 * Row header images are cycled by row index, so the fifth row takes index 4 % 4 = 0 and
	 * repeats the first.
	 */
	private int[] flagResIds = new int[]{R.drawable.flag_movie_yellow,R.drawable.flag_movie_blue,R.drawable.flag_movie_green,R.drawable.flag_movie_red};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("test", "onCreateView MovieFragment");
		context = getActivity();
		// rootView is kept across calls, so returning to this tab reuses the built rows and does
		// not fetch again; only the first call inflates and loads.
		if(rootView==null){
			rootView = inflater.inflate(R.layout.fragment_big_movie,null);
			imageLoader = BitmapLoader.getInstance(context);
			initview();
			// Without a connection only a toast is shown and no request is made; loadingDialog is
			// created only on this branch, and initdata's onFinish dismisses it.
			if(NetworkUtil.dataConnected(context)) {
				loadingDialog = new LoadingDialog(context,R.style.loading_dialog);
				loadingDialog.show();
				initdata(inflater);
			}	else {
				Toast.makeText(context, getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
			}
		}else{
			// The cached view may already have been detached from its old container
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
		
	}
	
	public void initdata(final LayoutInflater inflater){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(3000); 
		String url = ApiUrls.moviePageUrl;
		client.post(url, new ResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// A null body adds no rows.
				if (content != null) {
					try {
						movies=new ArrayList<MovieInfo>();
						JSONObject jsonObj = new JSONObject(content);
						// The response must hold an object "top" with the featured videoId and
						// banner image and an array "bottom" of movies; a missing key throws
						// JSONException, which is only printed, so rows built before it stay on
						// screen.
						JSONObject top = (JSONObject) jsonObj.get("top");
						topVideoId = top.getString("videoId");
						imageLoader.addTask(top.getString("pic_android"),topBackground);
						JSONArray jsonArray = jsonObj.getJSONArray("bottom");
						for (int i = 0; i < jsonArray.length(); i++) {
							MovieInfo movie = new MovieInfo();
							JSONObject json_serie = (JSONObject) jsonArray.get(i);
							movie.setCh_title(json_serie.getString("title"));
							movie.setEn_title(json_serie.getString("en_title"));
							movie.setRelease_date(json_serie.getString("release_date"));
							movie.setProducer(json_serie.getString("producer"));
							movie.setDirector(json_serie.getString("director"));
							movie.setWriter(json_serie.getString("swriter"));
							movie.setRegion(json_serie.getString("region"));
							movie.setId(json_serie.getString("id"));
							// is_ok equal to 1 marks a movie as playable; any other value makes
							// its play label show a toast instead.
							movie.setS_ok(json_serie.getInt("is_ok")==1);
							movie.setIntro_pic(json_serie.getString("intro_pic_android"));
							movies.add(movie);
							// Called after the add so that movies.get(i) inside init_season finds
							// this movie; rows appear in array order.
							init_season(inflater,i);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Dismisses the dialog shown in onCreateView, which always exists before initdata
				// is started.
				loadingDialog.dismiss();
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
		});
		
	}
	
	public void init_season(LayoutInflater inflater,final int current_season){
		
		// The banner listener is set again for every row with the same effect; it reads topVideoId
		// when tapped, and an empty id does nothing.
		topBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!topVideoId.equals("")){
					Intent intent = new Intent();
					intent.setClass(context, VideoDetailActivity.class);
					intent.putExtra("vid", topVideoId);
					startActivity(intent);
				}
			}
		});
		
		View season_view = inflater.inflate(R.layout.item_big_movies, null);
		ImageView serie_icon_1 = (ImageView) season_view.findViewById(R.id.s1_icon);
		ImageView title_bg = (ImageView)season_view.findViewById(R.id.title_bg);
		title_bg.setImageResource(flagResIds[current_season%flagResIds.length]);
		// Sizes scale from a 720-pixel-wide design with integer division: a 1080-pixel screen
		// gives an icon 1080*196/720 = 294 wide and 294*281/196 = 421 high.
		serie_icon_1.getLayoutParams().width = displayMetrics.widthPixels * 196 / 720;
		serie_icon_1.getLayoutParams().height = serie_icon_1.getLayoutParams().width * 281 / 196;
		imageLoader.addTask(movies.get(current_season).getIntro_pic(), serie_icon_1);
		TextView season_play = (TextView) season_view.findViewById(R.id.s1_play);
		season_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// current_season is captured per row, so each play label checks and opens its own
				// movie.
				if (!movies.get(current_season).isS_ok()) {
					Toast.makeText(context, "暂未上映 敬请期待", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, VideoDetailActivity.class);
					intent.putExtra("vid",movies.get(current_season).getId());
					startActivity(intent);
				}
			}
		});
		TextView season_ch_name = (TextView) season_view.findViewById(R.id.season_name);
		season_ch_name.setText(movies.get(current_season).getCh_title());
		TextView season_en_names = (TextView) season_view.findViewById(R.id.en_name);
		season_en_names.setText(movies.get(current_season).getEn_title());
		TextView season_debut = (TextView) season_view.findViewById(R.id.debut);
		season_debut.setText(movies.get(current_season).getRelease_date());
		TextView season_publish = (TextView) season_view.findViewById(R.id.publish);
		season_publish.setText(movies.get(current_season).getProducer());
		TextView season_district = (TextView) season_view.findViewById(R.id.district);
		season_district.setText(movies.get(current_season).getRegion());
		TextView season_director = (TextView) season_view.findViewById(R.id.director);
		season_director.setText(movies.get(current_season).getDirector());
		TextView season_writer = (TextView) season_view.findViewById(R.id.writer);
		season_writer.setText(movies.get(current_season).getWriter());
		
		seasonsContainer.addView(season_view);
	}

	public void initview(){
		// Must run after rootView is inflated and before any row is built, since init_season reads
		// displayMetrics for sizing.
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		topBackground = (ImageView) rootView.findViewById(R.id.top_bg);
		topBackground.getLayoutParams().width = displayMetrics.widthPixels;
		// The banner keeps a 720:373 ratio: a 1080-pixel-wide screen gives 1080*373/720 = 559
		// pixels high after integer division.
		topBackground.getLayoutParams().height = topBackground.getLayoutParams().width * 373 / 720;
		seasonsContainer = (LinearLayout) rootView.findViewById(R.id.seasons);
	}

	
}
