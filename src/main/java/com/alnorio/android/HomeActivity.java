/*
 * Runs the app's main screen: a five-page ViewPager driven by a custom bottom bar, a toolbar with
 * a navigation drawer showing the stored user's profile, and several background POST requests sent
 * through Volley. onCreate finds the views, clears the app cache directory, copies the screen size
 * and user details into static Constants and public static fields, then builds the toolbar and
 * pages before starting the version check, the session check and, when a watch duration is
 * pending, its upload. onResume reloads the profile from preferences and repeats the session
 * check, so that check runs on each return to this screen. Server replies are JSON objects whose
 * "status" picks the branch; failures are logged or shown as toasts.
 */
package com.alnorio.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cashfree.pg.CFPaymentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.alnorio.android.Login.LoginScreen;
import com.alnorio.android.NewFragment.MyCoursesFragment;
import com.alnorio.android.NewFragment.PdfTestBookFragment;
import com.alnorio.android.NewFragment.ProfileFragment;
import com.alnorio.android.NewFragment.ShopingFragment;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.fragment.HomePageSchool;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.NetworkConnection;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Base_Activity
		implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * version_code is filled from PackageInfo in onCreate before checkversion compares it, and
	 * newvers_code holds the "version_code" from the latest appversion reply.
	 */
	int version_code = 0, newvers_code = 0, check_usertype = 0;
	Toolbar toolbar;
	ImageView current_affair;
	/**
	 * Public static, so these are read through the class rather than an instance and outlive this
	 * activity; onCreate and onResume overwrite them each time from the stored preferences.
	 */
	public static String img_url, college, state, phone, email, name;
	public static String point, ref_code, hash_id;
	public static JSONObject obj_champions, obj_menotrs;
	TextView dr_name, dr_leaderboard, dr_college, dr_state, dr_phone;
	TextView dr_reward, dr_comment, dr_share, dr_contact_us, dr_about_us,
			dr_blockuser, dr_cashback;
	RecyclerView rv_honrizontal;
	CircleImageView dr_image;

	LinearLayout lay_post_comment, lay_post_question, lay_post_link,
			lay_leaderboard, lay_mentors, lay_champions;
	LinearLayout refunt_layout, ShareandEarnLayout, AboutUsLayout,
			ContactUsLayout;
	LinearLayout blocked_user_layout, relogout;
	SharedPreferences share;
	TextView tv_title;
	LinearLayout myCourcesLayout, pdfTestLayout, shopingLayout, profileLayout;
	TextView myCoursesText, pdfText, shopingText, profileText;
	ImageView myCoursesImage, pdfImage, shopingImage, profileImage;
	FloatingActionButton fab_add_ad;
	TextView Mentors, Champions;
	UserSharedPreferences user;
	/**
	 * Public so other code can switch pages; index 2 is the home page that back navigation and the
	 * refresh dialog return to.
	 */
	public ViewPager viewPager;
	NetworkConnection nw;
	String date;
	Uri shortLink;
	UserSharedPreferences userSharedPreferences;
	ImageView notification;
	ImageView iv_notification;
	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every displayImage call that loads the drawer avatar.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	ImageLoader imageLoader = ImageLoader.getInstance();

	String versionName;
	/**
	 * Set in onCreate from getPackageName and later placed in the store link of the share text, so
	 * it stays empty until onCreate has run.
	 */
	String PACKAGE_NAME = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_new);
		myCoursesText = findViewById(R.id.myCoursesText);
		pdfText = findViewById(R.id.pdfText);
		shopingText = findViewById(R.id.shopingText);
		profileText = findViewById(R.id.profileText);

		myCoursesImage = findViewById(R.id.myCoursesImage);
		pdfImage = findViewById(R.id.pdfImage);
		shopingImage = findViewById(R.id.shopingImage);
		profileImage = findViewById(R.id.profileImage);

		fab_add_ad = findViewById(R.id.fab_add_ad);

		myCourcesLayout = findViewById(R.id.myCourcesLayout);
		pdfTestLayout = findViewById(R.id.pdfTestLayout);
		shopingLayout = findViewById(R.id.shopingLayout);
		profileLayout = findViewById(R.id.profileLayout);

		// Most reads go through user; onResume swaps in a fresh instance before reloading the
		// drawer header.
		user = new UserSharedPreferences(this);
		userSharedPreferences = new UserSharedPreferences(this, "");
		share = getSharedPreferences("myref", Context.MODE_PRIVATE);
		// The stored ref_code is reset to empty on each creation of this screen, before any
		// request here is built.
		user.setref_code("");
		rv_honrizontal = findViewById(R.id.recyclerView_horizontal);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_honrizontal.setLayoutManager(layoutManager);
		rv_honrizontal.setHasFixedSize(true);
		rv_honrizontal.setNestedScrollingEnabled(false);

		// While loading, the avatar shows blankimage, and an empty or failed URI shows congrrr;
		// images are cached on disk only, not in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.blankimage)
				.showImageForEmptyUri(R.drawable.congrrr)
				.showImageOnFail(R.drawable.congrrr).cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true).build();

		// The cache directory is deleted here, again at the end of onCreate and in onDestroy;
		// deleteDir removes the directory itself as well as its contents.
		deleteCache(this);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// widthPixels and heightPixels are raw pixel sizes of the default display, stored in
		// Constants for other screens to read.
		wm.getDefaultDisplay().getMetrics(metrics);
		Constants.Width = metrics.widthPixels;
		Constants.Height = metrics.heightPixels;
		nw = new NetworkConnection(HomeActivity.this);
		// A missing key yields a single space rather than an empty string, so later text fields
		// are never handed an absent value.
		img_url = share.getString("image", " ");
		name = user.getname();
		email = user.getuseremail();
		college = share.getString("collage", " ");
		state = user.getstate();
		phone = user.getMobile();
		Constants.User_Email = email;
		Constants.Phone = phone;
		Constants.GCMID = share.getString("gcmid", "");

		PACKAGE_NAME = getPackageName();
		Log.e("package_name ", PACKAGE_NAME);
		// initToolbar reads user and phone, so it must follow the lines above; it also finds the
		// drawer header views that onResume writes into.
		initToolbar();

		initViewPagerAndTabs();

		// The installed versionCode must be known before checkversion runs, since the reply is
		// compared to it; if the lookup fails version_code stays 0 and any positive server code
		// shows the update dialog.
		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version_code = pInfo.versionCode;
			versionName = pInfo.versionName;
			Log.e("verisn", "" + version_code);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		checkversion();

		CheckUser();

		Calendar cal = Calendar.getInstance();
		Date dt = cal.getTime();

		// The pattern gives a four-digit year and two-digit month and day in the device's time
		// zone; the result goes into the date field that CheckDuration sends.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd");
		date = sdf.format(dt);
		Utility.Logg("date", date);

		// The upload runs only when a positive duration is stored; zero means nothing is waiting
		// to be sent.
		if (user.getvideo_dur() > 0) {
			CheckDuration();
		}
		dynamicLink();
		deleteCache(this);
	}

	/**
	 * Posts the stored watch duration with the user id, mobile, today's date and code. Only a
	 * reply whose status equals "success" resets the stored duration to 0; on any other status, a
	 * parse failure or a network error the value is kept and sent again on the next onCreate.
	 */
	private void CheckDuration() {
		Log.e("duration_total", "" + user.getvideo_dur());
		RequestQueue requestQueue = ParseApplication.getRequestQueue(HomeActivity.this);
		// Only spaces are encoded here; the rest of the URL is used as it stands.
		final String url = (Constants.URL_new + "video_duration").replace(" ",
				"%20");
		Utility.Logg("video_duration", url);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonResponse = new JSONObject(response);
							Log.e("video_duration_rspns", "" + jsonResponse);
							if (jsonResponse.getString("status").equals(
									"success")) {
								user.setvideo_dur(0);
							}
						} catch (JSONException e) {
							Utility.Logg("hi", e.getMessage());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utility.Logg("error", error.toString());
					}
				}) {
			// add params <key,value>
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", user.getuserId());
				params.put("mobile", user.getMobile());
				params.put("date", date);
				params.put("duration", user.getvideo_dur()+"");
				params.put("ref_code", user.getcode());
				Log.e("submit_params", "" + params);
				return params;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Session check: posts the user id and reads back a registration_id. When that id is present
	 * and differs, ignoring case, from Constants.Registration_id, preferences are cleared and the
	 * login screen starts in a fresh task; a reply whose status lacks "success" shows the server's
	 * message as a toast.
	 */
	private void CheckUser() {
		RequestQueue requestQueue = ParseApplication.getRequestQueue(HomeActivity.this);
		final String url = (Constants.URL_new + "getuserinfo").replace(" ",
				"%20");
		Utility.Logg("name", url);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonResponse = new JSONObject(response);
							Log.e("rspns", "" + jsonResponse);
							if (jsonResponse.getString("status").contains("success")) {
								// The check against the text "null" is needed because org.json's
								// getString turns a JSON null into that string instead of
								// throwing.
								if (jsonResponse.getJSONObject("data").getString("registration_id") != null
										&& !jsonResponse.getJSONObject("data")
										.getString("registration_id")
										.isEmpty()
										&& !jsonResponse.getJSONObject("data")
										.getString("registration_id")
										.equals("null")) {
									Log.e("play", Constants.GCMID + " " + jsonResponse.getJSONObject("data")
											.getString("registration_id"));
									// signed in on another device: log out here
									if (!(Constants.Registration_id)
											.equalsIgnoreCase(jsonResponse.getJSONObject("data")
													.getString("registration_id"))) {
										user.Clear();
										Intent i = new Intent(
												getApplicationContext(),
												LoginScreen.class);
										// CLEAR_TASK with NEW_TASK removes this screen and any
										// others beneath it, so back cannot return to the
										// signed-out session; finish ends this instance at once.
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										finish();
									}
								}
							} else {
								Toast.makeText(HomeActivity.this,
										jsonResponse.getString("message"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Utility.Logg("hi", e.getMessage());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utility.Logg("error", error.toString());
					}
				}) {
			// add params <key,value>
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", user.getuserId());
				Log.e("submit_params", "" + params);
				return params;
			}
		};

		requestQueue.add(stringRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every attached fragment gets every result, whatever the requestCode. A payment result is
		// acted on only by the page whose list started that order (its orderId), so once.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragmentList) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}

		// Only logs the payment service's request code; the result itself is handled by the
		// fragments above.
		Log.e("request", "ReqCode : " + CFPaymentService.REQ_CODE);

	}

	/**
	 * Builds the toolbar and the drawer: it finds the header views, fills them from the stored
	 * user and sets click handlers that open the info screens, the profile editor, the
	 * notifications list, the share chooser and logout.
	 */
	private void initToolbar() {
		toolbar = findViewById(R.id.toolbar);
		notification = toolbar.findViewById(R.id.notification);
		current_affair = toolbar.findViewById(R.id.current_affair);
		tv_title = (TextView) toolbar.findViewById(R.id.tv_title);
		setSupportActionBar(toolbar);
		// The layout's own title stays unless a non-empty school name is stored.
		if (user.getschoolname().length() > 0) {
			tv_title.setText(user.getschoolname());
		}
		lay_post_comment = (LinearLayout) findViewById(R.id.post_comment);
		lay_post_question = (LinearLayout) findViewById(R.id.post_question);
		lay_post_link = (LinearLayout) findViewById(R.id.post_link);
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		// The built-in drawer indicator is turned off and replaced with the sidemenu drawable;
		// with the indicator off, the toggle hands nav-button taps to the click listener below,
		// which opens and closes the drawer by hand.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		toggle.setDrawerIndicatorEnabled(false);
		toggle.setHomeAsUpIndicator(AppCompatDrawableManager.get().getDrawable(
				this, R.drawable.sidemenu));
		toggle.setToolbarNavigationClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isDrawerVisible is true even while the drawer is partly open, so a tap during a
				// slide closes it.
				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);

				} else {
					drawer.openDrawer(Gravity.START);
				}
			}
		});

		// The header is inflated at runtime, so its views must be looked up on nav_view_header
		// rather than through the activity's findViewById.
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		View nav_view_header = navigationView
				.inflateHeaderView(R.layout.header_layout);
		RelativeLayout lay_profile = (RelativeLayout) nav_view_header
				.findViewById(R.id.lay_profile);
		dr_image = (CircleImageView) nav_view_header.findViewById(R.id.profile);
		dr_name = (TextView) nav_view_header.findViewById(R.id.dr_nameid);
		dr_leaderboard = (TextView) nav_view_header
				.findViewById(R.id.dr_leaderboard);

		dr_college = (TextView) nav_view_header.findViewById(R.id.dr_collegeid);
		dr_state = (TextView) nav_view_header.findViewById(R.id.dr_stateid);
		dr_phone = (TextView) nav_view_header.findViewById(R.id.dr_phoneid);
		dr_reward = (TextView) nav_view_header.findViewById(R.id.dr_rewardid);
		dr_comment = (TextView) nav_view_header
				.findViewById(R.id.dr_commentid);
		dr_share = (TextView) nav_view_header.findViewById(R.id.dr_shareid);
		dr_contact_us = (TextView) nav_view_header
				.findViewById(R.id.dr_contactus);
		dr_about_us = (TextView) nav_view_header.findViewById(R.id.dr_about_us);
		dr_blockuser = (TextView) nav_view_header
				.findViewById(R.id.dr_blockuser);
		dr_cashback = (TextView) nav_view_header.findViewById(R.id.dr_cashback);

		ShareandEarnLayout = (LinearLayout) nav_view_header
				.findViewById(R.id.share_layout);
		relogout = (LinearLayout) nav_view_header.findViewById(R.id.relogout);
		blocked_user_layout = (LinearLayout) nav_view_header
				.findViewById(R.id.lay_blockeduser);
		lay_leaderboard = (LinearLayout) nav_view_header
				.findViewById(R.id.lay_leaderboard);

		AboutUsLayout = (LinearLayout) nav_view_header
				.findViewById(R.id.aboutus_layout);
		ContactUsLayout = (LinearLayout) nav_view_header
				.findViewById(R.id.contactus_layout);

		lay_mentors = (LinearLayout) nav_view_header
				.findViewById(R.id.lay_mentors);
		lay_champions = (LinearLayout) nav_view_header
				.findViewById(R.id.lay_champions);
		refunt_layout = (LinearLayout) nav_view_header
				.findViewById(R.id.refunt_layout);
		Mentors = (TextView) nav_view_header.findViewById(R.id.dr_mentor);
		Champions = (TextView) nav_view_header.findViewById(R.id.dr_champions);

		// Logout clears the stored user and restarts the login screen in a new task, the same exit
		// path the session check uses.
		relogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				user.Clear();
				Intent i = new Intent(getApplicationContext(),
						LoginScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});

		AboutUsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						About_US.class);
				startActivity(intent);

			}
		});

		ContactUsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						Contact_US.class);
				startActivity(intent);

			}
		});

		ShareandEarnLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("click", "click");
				// The try keeps a failed startActivity from ending the app; the chooser lets the
				// user pick any app that accepts text/plain.
				try {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String sub = "Defence";
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sub);

					String sAux = "\nLet me recommend you this application\n\n";
					sAux = sAux
							+ "https://play.google.com/store/apps/details?id="
							+ PACKAGE_NAME + "\n\n";
					sharingIntent.putExtra(Intent.EXTRA_TEXT, sAux);
					startActivity(Intent
							.createChooser(sharingIntent, "choose one"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		refunt_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						Legal_Policy.class);
				startActivity(intent);
			}
		});

		lay_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,
						Profile_edit.class);
				startActivity(intent);

			}
		});

		dr_name.setText(user.getname());
		// A stored email equal to the text "null" is shown as an empty line rather than as that
		// word.
		if (user.getuseremail() != null
				&& !user.getuseremail().equals("null"))
			dr_college.setText(user.getuseremail());
		else
			dr_college.setText("");
		dr_state.setText(user.getstate());
		// phone comes from the static field set in onCreate, so this method must run after it is
		// filled.
		dr_phone.setText(phone);

		notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this, Notifications.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Asks Firebase Dynamic Links for a short link whose path is the user's code. The result
	 * arrives later on the main thread, so shortLink stays null, or keeps an older value, until
	 * the task completes; the listener is tied to this activity's lifecycle.
	 */
	public void dynamicLink() {
		Task shortLinkTask = FirebaseDynamicLinks.getInstance()
				.createDynamicLink()
				.setLink(Uri.parse("https://link.brand.example/" + (user.getcode())))
				.setDomainUriPrefix("https://link.brand.example")
				.setAndroidParameters(
						new DynamicLink.AndroidParameters.Builder(
								"com.defence.android")
								.build())
				.setSocialMetaTagParameters(
						new DynamicLink.SocialMetaTagParameters.Builder()
								.setTitle("Defence")
								.setDescription("Sign up with this code !")
								.build())
				.buildShortDynamicLink()
				.addOnCompleteListener(this,
						new OnCompleteListener<ShortDynamicLink>() {
							@Override
							public void onComplete(
									@NonNull Task<ShortDynamicLink> task) {
								// On failure only the task is logged and shortLink is left
								// unchanged.
								if (task.isSuccessful()) {
									shortLink = task.getResult().getShortLink();
									Uri flowchartLink = task.getResult()
											.getPreviewLink();
									Utility.Logg("shortlink",
											shortLink.toString());
									Utility.Logg("flowchartLink",
											flowchartLink.toString());
								} else {
									Utility.Logg("shortlink", task.toString());
								}
							}
						});
		Log.e("shortLinkTask", shortLinkTask.toString());
	}

	/**
	 * The order of addFragment calls fixes the page indices 0 to 4 that the bottom bar clicks,
	 * onPageSelected and the back handling rely on; Home sits at index 2.
	 */
	private void initViewPagerAndTabs() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		PagerAdapter1 adapter = new PagerAdapter1(getSupportFragmentManager());
		adapter.addFragment(new MyCoursesFragment(), "My Courses");
		adapter.addFragment(new PdfTestBookFragment(), "Pdf & test");
		adapter.addFragment(new HomePageSchool(), "Home");
		adapter.addFragment(new ShopingFragment(), "Shoping");
		adapter.addFragment(new ProfileFragment(), "Profile");
		viewPager.setAdapter(adapter);

		TabLayout tabLayout = findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);

		iv_notification = findViewById(R.id.imageView13);
		// With five pages, an offscreen limit of 4 keeps every page created and attached, which is
		// also why the loop in onActivityResult reaches all five fragments.
		viewPager.setOffscreenPageLimit(4);
		// The start page is set before the change listener is attached, so onPageSelected does not
		// run for it; the bottom bar starts with the layout's colours plus the FAB tint set next.
		viewPager.setCurrentItem(2);
		fab_add_ad.setBackgroundTintList(ColorStateList.valueOf(Color
				.parseColor("#E540FE")));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// During a drag this holds the index of the leftmost visible page, so
				// Constants.viewpagercurrentitem can briefly differ from the selected page.
				Constants.viewpagercurrentitem = position;
			}

			@Override
			public void onPageSelected(int position) {
				// Each pair of branches paints the selected item pink and the others gray; the FAB
				// has no label and changes tint instead. Selecting 3, for example, turns Shopping
				// pink, the other labels gray and the FAB the lighter pink.
				Constants.viewpagercurrentitem = position;
				if (position == 0) {
					myCoursesText.setTextColor(Color.parseColor("#E540FE"));
					myCoursesImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.darkPink));
				} else {
					myCoursesText.setTextColor(Color.parseColor("#444444"));
					myCoursesImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.textColor));
				}
				if (position == 1) {
					pdfText.setTextColor(Color.parseColor("#E540FE"));
					pdfImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.darkPink));
				} else {
					pdfText.setTextColor(Color.parseColor("#444444"));
					pdfImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.textColor));
				}
				if (position == 2) {
					fab_add_ad.setBackgroundTintList(ColorStateList
							.valueOf(Color.parseColor("#E540FE")));
				} else {
					fab_add_ad.setBackgroundTintList(ColorStateList
							.valueOf(Color.parseColor("#E18ADC")));
				}
				if (position == 3) {
					shopingText.setTextColor(Color.parseColor("#E540FE"));
					shopingImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.darkPink));
				} else {
					shopingText.setTextColor(Color.parseColor("#444444"));
					shopingImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.textColor));
				}
				if (position == 4) {
					profileText.setTextColor(Color.parseColor("#E540FE"));
					profileImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.darkPink));
				} else {
					profileText.setTextColor(Color.parseColor("#444444"));
					profileImage.setColorFilter(ContextCompat.getColor(
							HomeActivity.this, R.color.textColor));
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		myCourcesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(0);
			}
		});
		pdfTestLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(1);
			}
		});
		fab_add_ad.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(2);
			}
		});
		shopingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(3);
			}
		});
		profileLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				viewPager.setCurrentItem(4);
			}
		});
	}

	/**
	 * Holds the pages in two parallel lists that addFragment keeps the same length, so a position
	 * gives both a fragment and its tab title. getItem hands back the instance built in
	 * initViewPagerAndTabs, and all pages are added before setAdapter reads getCount.
	 */
	static class PagerAdapter1 extends FragmentPagerAdapter {

		private final List<Fragment> fragmentList = new ArrayList<>();
		private final List<String> fragmentTitleList = new ArrayList<>();

		public PagerAdapter1(FragmentManager manager) {
			super(manager);
		}

		public void addFragment(Fragment fragment, String title) {
			fragmentList.add(fragment);
			fragmentTitleList.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentTitleList.get(position);
		}
	}

	/**
	 * Three menu ids start screens; any other id only closes the drawer. Returning true marks the
	 * item as selected.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_aboutus) {
			startActivity(new Intent(getApplicationContext(), About_US.class));
		} else if (item.getItemId() == R.id.menu_contactus) {
			startActivity(new Intent(getApplicationContext(), Contact_US.class));
		} else if (item.getItemId() == R.id.menu_share_earn) {
			startActivity(new Intent(getApplicationContext(),
					Share_and_Earn.class));
		}

		((DrawerLayout) findViewById(R.id.drawer_layout))
				.closeDrawer(Gravity.START);
		return true;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

	}

	/**
	 * Back from any page other than Home returns to Home first; only from Home does it ask to
	 * exit. From page 4, one back goes to page 2 and a second shows the dialog.
	 */
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() != 2) {
			viewPager.setCurrentItem(2);
		} else {
			exitapp();
		}

	}

	/**
	 * Rebuilds the user preferences and refreshes the drawer name, email, state and avatar, so
	 * edits made in Profile_edit appear on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		share = getSharedPreferences("myref", Context.MODE_PRIVATE);
		user = new UserSharedPreferences(HomeActivity.this);
		img_url = user.getimage();
		name = user.getname();
		dr_name.setText(user.getname());
		dr_college.setText(user.getuseremail().equals("null") ? "" : user.getuseremail());
		dr_state.setText(user.getstate());
		college = share.getString("collage", " ");
		state = share.getString("state", " ");
		phone = share.getString("phone", " ");
		// The loader is a process-wide singleton and is handed a default configuration on each
		// resume before the avatar is loaded with the options from onCreate.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		ImageLoader.getInstance().displayImage(img_url, dr_image, options,
				animateFirstListener);
		// Because onResume follows onCreate, the first start sends the session check twice; each
		// later return sends it once.
		CheckUser();
	}

	/**
	 * Compares the server's version_code with the installed one and shows the update dialog only
	 * when the server's is higher and Constants.Check_version is not yet "true". Network errors
	 * are ignored, and a reply without a "data" object only prints a stack trace.
	 */
	public void checkversion() {

		RequestQueue requestQueue = ParseApplication.getRequestQueue(HomeActivity.this);

		final String url = Constants.URL_new + "appversion";

		Utility.Logg("checkversion_url", url);

		System.out.println("URL:   " + url);

		Log.e("URLL", url);
		Log.d("URLLL", url);

		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					Utility.Logg("data", "" + response);
					JSONObject jsonObject = new JSONObject(response);
					JSONObject jsonObject1 = jsonObject.getJSONObject("data");
					newvers_code = jsonObject1.getInt("version_code");
					Utility.Logg("version code", version_code + "  " + newvers_code);
					// For example installed 12 and server 13 shows the dialog; a server value of
					// 12 or lower does nothing.
					if (newvers_code > version_code) {
						if (!Constants.Check_version.equalsIgnoreCase("true")) {
							versiondialog(jsonObject1);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});

		// Adding request to volley request queue
		requestQueue.add(stringRequest);
	}

	/**
	 * Shows the update dialog with title, text and button labels taken from the server object,
	 * filling them in after show. "Not now" cancels; the update button opens the store page when
	 * "action" is "update" and leaves the dialog open, otherwise it just dismisses it.
	 */
	public void versiondialog(final JSONObject jsonObject1) {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;

		final Dialog dialog = new Dialog(HomeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.versiondialog_layout);
		dialog.show();
		TextView notnowid = (TextView) dialog.findViewById(R.id.notnowid);
		TextView update_click = (TextView) dialog.findViewById(R.id.updateid);
		TextView title = (TextView) dialog.findViewById(R.id.titleid);
		TextView description = (TextView) dialog.findViewById(R.id.descriptionid);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutid);
		// Setting the minimum width to the screen width makes the dialog span the full display.
		layout.setMinimumWidth(width);

		try {
			title.setText(jsonObject1.getString("title"));
			description.setText(jsonObject1.getString("description"));
			notnowid.setText(jsonObject1.getString("button_neg"));
			update_click.setText(jsonObject1.getString("button_text"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Setting the flag after showing means later checkversion replies in this process skip the
		// dialog, even if the user never pressed a button.
		Constants.Check_version = "true";

		notnowid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		update_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String appPackageName = "";
				try {
					if (jsonObject1.getString("action").equalsIgnoreCase("update")) {
						appPackageName = getPackageName(); // package name of the app
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
						startActivity(intent);
					} else {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * "Yes" starts the home screen in a new task, which moves the app to the background without
	 * finishing this activity; "No" only closes the dialog.
	 */
	public void exitapp() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this,
				R.style.yourDialog);
		MyAlertDialog.setIcon(R.drawable.exit);
		MyAlertDialog.setTitle("Confirm to Quit?");
		MyAlertDialog.setMessage("Do You Want To Exit " + Constants.APPNAME
				+ " ?");
		MyAlertDialog.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						startActivity(intent);
					}

				});
		MyAlertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}

				});
		MyAlertDialog.show();

	}

	/**
	 * The positive button only moves the pager to Home; it does not retry any request itself.
	 */
	public void internetconnection() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setMessage("Check Your Internet Connection activity?");
		alertDialog.setPositiveButton("Reresh",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						viewPager.setCurrentItem(2);

					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();

	}

	@Override
	protected void onDestroy() {
		Utility.Logg("call_onDestroy()", "Call onDestroy()");
		super.onDestroy();
		// The cache is cleared after super.onDestroy, through the same helper used in onCreate.
		deleteCache(HomeActivity.this);
	}

	/**
	 * Any exception thrown while deleting is swallowed, so a partial deletion is silent.
	 */
	public void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first, since File.delete fails on a non-empty directory, and stops at the
	 * first failure, returning false and leaving the rest. For cache/a/b.txt it deletes b.txt,
	 * then a, then cache; null or a path that does not exist returns false.
	 */
	public boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * Posts the stored order id with status CANCELLED and shows the server's message when status
	 * equals "success", ignoring case.
	 */
	private void CancelPayment() {
		RequestQueue requestQueue;
		requestQueue = ParseApplication.getRequestQueue(HomeActivity.this);

		final String url = Constants.URL_new + "cancel_payment";

		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e(" checkoutcancel ", response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equalsIgnoreCase("success")) {
								Toast.makeText(HomeActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Log.e("onResponse:cancel ", "" + e);
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String message;
						// Connection and auth errors get the connectivity text, server, parse and
						// timeout errors their own texts, and any other error type a null message.
						if (error instanceof NetworkError) {
							message = "Cannot connect to Internet...Please check your connection!";
						} else if (error instanceof ServerError) {
							message = "The server could not be found. Please try again after some time!!";
						} else if (error instanceof AuthFailureError) {
							message = "Cannot connect to Internet...Please check your connection!";
						} else if (error instanceof ParseError) {
							message = "Parsing error! Please try again after some time!!";
						} else if (error instanceof NoConnectionError) {
							message = "Cannot connect to Internet...Please check your connection!";
						} else if (error instanceof TimeoutError) {
							message = "Connection TimeOut! Please check your internet connection.";
						} else {
							message = null;
						}
						Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				params.put("order_id", user.getorder_id());
				params.put("status", "CANCELLED");

				Log.e("getParams:checkout ", "" + params);

				return params;
			}
		};
		// The first attempt waits 50000 ms; Volley's default retry count is 1 with backoff
		// multiplier 1, so the single retry waits 50000 + 50000 × 1 = 100000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		requestQueue.add(stringRequest);

	}

	/**
	 * Clears the stored order id, then posts key as both order and transaction id together with
	 * referenceId and status SUCCESS; uses the same error texts and retry policy as CancelPayment.
	 */
	private void checkoutMethod(final String key, final String referenceId) {

		// The stored order id is cleared before the request is sent, so it is gone whether or not
		// the post succeeds.
		user.setorder_id("");

		RequestQueue requestQueue;
		requestQueue = ParseApplication.getRequestQueue(HomeActivity.this);

		final String url = Constants.URL_new + "order_response";

		StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("onResponse : checkout  ", response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("status").equalsIgnoreCase("success")) {
								Toast.makeText(HomeActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Log.e("onResponse: ", "" + e);
							e.printStackTrace();
						}

					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String message;
						if (error instanceof NetworkError) {
							message = "Cannot connect to Internet...Please check your connection!";
						} else if (error instanceof ServerError) {
							message = "The server could not be found. Please try again after some time!!";
						} else if (error instanceof AuthFailureError) {
							message = "Cannot connect to Internet...Please check your connection!";
						} else if (error instanceof ParseError) {
							message = "Parsing error! Please try again after some time!!";
						} else if (error instanceof NoConnectionError) {
							message = "Cannot connect to Internet...Please check your connection!";
						} else if (error instanceof TimeoutError) {
							message = "Connection TimeOut! Please check your internet connection.";
						} else {
							message = null;
						}
						Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();

				params.put("order_id", key);
				params.put("transaction_id", key);
				params.put("referral_id", referenceId);
				params.put("status", "SUCCESS");

				Log.e("getParams:checkout ", "" + params);

				return params;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		requestQueue.add(stringRequest);

	}

}
