/*
 * Lets the signed-in user edit their profile and optionally replace their photo, then sends the
 * changes to the server as a multipart POST. onCreate fills the form from UserSharedPreferences.
 * Tapping the photo or edit label opens a picker, then a cropper; onActivityResult shrinks the
 * crop and keeps its PNG bytes in byteArray. SAVE runs updateProfile, which validates the form and
 * calls uploadBitmap. On a "success" reply the returned fields are written back to preferences and
 * the screen closes. A Google API client with the location API is connected in onStart and
 * disconnected in onDestroy, and onDestroy also empties the app cache directory.
 */
package com.alnorio.android;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.alnorio.android.V2.Base_Activity;
import com.alnorio.android.utils.AnimateFirstDisplayListener;
import com.alnorio.android.utils.Constants;
import com.alnorio.android.utils.NetworkConnection;
import com.alnorio.android.utils.UserPreferences;
import com.alnorio.android.utils.UserSharedPreferences;
import com.alnorio.android.utils.Utility;
import com.alnorio.android.utils.VolleyMultipartRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Google API callback and LocationListener methods below have empty bodies, so a connection or
 * location update changes no state here.
 */
public class Profile_edit extends Base_Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	ImageView iv_location, shareimage;
	static final int CAMERA_CAPTURE = 1;
	LinearLayout shareLayout;
	TextView shareBtn;
	Button bt_update;

	boolean is_collegechange = false;
	Switch tv_collegestudent;
	public GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	/**
	 * Read only by createLocationRequest, together with FATEST_INTERVAL and DISPLACEMENT.
	 */
	private static int UPDATE_INTERVAL = 10000; // 10 sec
	private static int FATEST_INTERVAL = 5000; // 5 sec
	private static int DISPLACEMENT = 10; // 10 meters

	final static int REQUEST_LOCATION = 199;
	static final int MY_PERMISSIONS_REQUEST_LOCATION = 1999;
	private Uri mCropImageUri;
	Location mLastLocation;
	double lat, lng;

	ImageLoader imageLoader;

	private DisplayImageOptions options;
	private Uri picUri;

	/**
	 * Loaded from preferences in onCreate; updateProfile validates this phone value, not the text
	 * of et_phone, and sends it back to preferences on success.
	 */
	String photo = "", name, mail, phone, strotp = "";
	final int PIC_CROP = 3;
	final int MY_PERMISSIONS_REQUEST = 4;

	ArrayList<ArrayList<String>> l_year, l_college, l_collegeid;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	EditText et_phone, et_name, et_email, et_state;
	/**
	 * PNG bytes of the last successful crop. It stays null until a crop succeeds, and getByteData
	 * attaches an image part only when it is non-null.
	 */
	byte[] byteArray;

	/**
	 * st_imagename becomes a millisecond timestamp after a crop, so its length over 2 tells the
	 * response handler that a new image was sent.
	 */
	String st_imagename = "", st_base64 = "";

	ArrayAdapter<String> spinnerArrayAdapter;
	UserSharedPreferences user;
	TextView tv_edit, tv_name, tv_phone, tv_collage;
	CircleImageView iv_profile;
	Typeface font_medium, font_demi;

	ProgressDialog progress;
	Switch sw_notification;
	NetworkConnection nw;
	UserPreferences userPref;
	LinearLayout lay_college, lay_precollege;
	Spinner sp_branch, sp_college, sp_stream, sp_year;
	ArrayList<String> l_branch, l_branchid,  citylist,statelist;
	ArrayList<ArrayList<ArrayList<String>>> l_stream;
	String collage, city, state, city_str="", state_str="", postcode="", course_id="", course_name="", college_id="", stream="", year="";
	JSONObject cityobject;
	EditText et_collage;

	/**
	 * Set from the intent's "boolean" extra; in this class it is only logged by updateProfile.
	 */
	boolean b_college=false;

	File file = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_edit1);
		// The client must exist before onStart, which connects it.
		buildGoogleApiClient();
		shareLayout=(LinearLayout)findViewById(R.id.shareLayout);
		shareLayout.setVisibility(View.VISIBLE);
		shareLayout.setBackgroundColor(Color.WHITE);
		shareimage=(ImageView)findViewById(R.id.shareimage);
		shareimage.setVisibility(View.GONE);
		shareBtn=(TextView)findViewById(R.id.shareBtn);
		// The toolbar's share button is reused as the SAVE action, and its share icon is hidden.
		shareBtn.setText("SAVE");
		shareBtn.setTextColor(Color.BLACK);
		et_state=(EditText)findViewById(R.id.et_state);
		et_email=(EditText)findViewById(R.id.et_email);

		user = new UserSharedPreferences(Profile_edit.this);

		l_branch = new ArrayList<String>();
		l_college = new ArrayList<ArrayList<String>>();

		l_branchid = new ArrayList<String>();
		l_collegeid = new ArrayList<ArrayList<String>>();
		l_stream = new ArrayList<ArrayList<ArrayList<String>>>();

		l_year = new ArrayList<ArrayList<String>>();
		userPref = new UserPreferences(Profile_edit.this);
		nw = new NetworkConnection(Profile_edit.this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setTitle("Edit Profile");
		TextView headertextid = (TextView) findViewById(R.id.headertextid);
		headertextid.setText("Edit Profile");

		Utility.applyFontForToolbarTitle(toolbar,this);
		ImageView backArrowBtn = (ImageView) findViewById(R.id.backArrowBtn);
		backArrowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Profile_edit.this.finish();

			}
		});
		statelist=new ArrayList<String>();
		citylist=new ArrayList<String>();
		if (getIntent().hasExtra("boolean"))
			b_college=getIntent().getBooleanExtra("boolean",false);

		iv_profile = (CircleImageView) findViewById(R.id.iv_profile);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_collage = (EditText) findViewById(R.id.et_collage);
		et_name = (EditText) findViewById(R.id.et_username);

		sw_notification = (Switch) findViewById(R.id.switchid);
		tv_collegestudent = (Switch) findViewById(R.id.switch_collegestudent);
		lay_college = (LinearLayout) findViewById(R.id.lay_college);
		lay_precollege = (LinearLayout) findViewById(R.id.lay_precollege);
		sp_branch = (Spinner) findViewById(R.id.sp_department);
		sp_college = (Spinner) findViewById(R.id.sp_college);
		sp_stream = (Spinner) findViewById(R.id.sp_stream);
		sp_year = (Spinner) findViewById(R.id.sp_year);

		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_collage = (TextView) findViewById(R.id.tv_collage);

		// Allow file:// URIs to be shared with other apps (e.g. the camera)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The same user_default drawable is shown while loading, for an empty URI and on failure;
		// images are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default).showImageForEmptyUri(R.drawable.user_default).showImageOnFail(R.drawable.user_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		photo = user.getimage();
		name = user.getname();
		mail = user.getuseremail();
		phone = user.getMobile();

		et_name.setText(name);
		// The college field is fixed to "Defence", the same value getParams always sends.
		et_collage.setText("Defence");
		et_phone.setText(phone);

		// A stored email that is null or the literal string "null" leaves the field empty, with a
		// prompt as its hint.
		if ((user.getuseremail() != null) && !(user.getuseremail().equals("null")))
			et_email.setText(user.getuseremail());
		else
			et_email.setHint("Please update your email ID");

		et_state.setText(user.getstate().toString());

		// The remote photo is requested only when a stored URL exists; an empty string skips the
		// load.
		if (photo.length() > 0) {
			imageLoader.getInstance().displayImage(photo, iv_profile, options,animateFirstListener);
		}
		iv_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// If any of the three permissions is missing, all three are requested and the
				// picker is not opened on this tap. A later tap, once they are granted, reaches
				// onSelectImageClick.
				String[] permissions ={Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA};
				if (!Utility.hasPermissions(Profile_edit.this,permissions)) {
					Log.e("checking", "checking");
					ActivityCompat.requestPermissions(Profile_edit.this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST);
				} else {
					onSelectImageClick();

				}

			}
		});
		// Same permission check and picker flow as tapping the photo itself.
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				String[] permissions ={Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA};
				if (!Utility.hasPermissions(Profile_edit.this,permissions)) {
					Log.e("checking", "checking");
					ActivityCompat.requestPermissions(Profile_edit.this,
							new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST);
				} else {
					onSelectImageClick();

				}

			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateProfile();
			}
		});

	}


	/**
	 * Invoke to delete all files and sub directories under cache
	 *
	 * @param context
	 */
	public void deleteCache(Context context) {
		// Any exception from deletion is swallowed, so cache cleanup never interrupts the caller.
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth first, because a directory can only be removed once its children are gone. It
	 * returns false for null or a path that is neither a file nor a directory.
	 */
	public boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				// Stops at the first child that fails to delete, leaving the siblings already
				// removed deleted and the rest in place.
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
	 * The chooser's result comes back to onActivityResult under PICK_IMAGE_CHOOSER_REQUEST_CODE.
	 */
	public void onSelectImageClick() {
		CropImage.startPickImageActivity(Profile_edit.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {

		// Stage one: a picked image is forwarded straight into the cropper, whose result returns
		// under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
			Uri imageUri = CropImage.getPickImageResultUri(Profile_edit.this, result);
			mCropImageUri = imageUri;
			startCropImageActivity(mCropImageUri);
		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult res = CropImage.getActivityResult(result);
			if (resultCode == RESULT_OK) {
				Log.e("original", "" + mCropImageUri);
				mCropImageUri = res.getUri();
				try {
					// The crop is scaled so its longer side is 500 px before being shown and
					// encoded, which bounds the upload size.
					Bitmap bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(mCropImageUri));
					Log.e("height_width", bm.getHeight() + " " + bm.getWidth());
					bm = getResizedBitmap(bm, 500);
					Log.e("height_width", bm.getHeight() + " " + bm.getWidth());
					iv_profile.setImageBitmap(bm);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so Android ignores the quality value of 100.
					bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byteArray = stream.toByteArray();
					st_base64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
					// The timestamp only marks that a new image exists; getByteData builds its own
					// file name.
					st_imagename = String.valueOf(System.currentTimeMillis());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("exception", "e", e);
				}

				Log.e("imageuri", res.getUri() + " " + mCropImageUri);
			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Toast.makeText(this, "Cropping failed: " + res.getError(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Scales so the longer side equals newWidth and keeps the aspect ratio. For example, 1000×500
	 * gives ratio 2.0, width 500 and height 250; 400×800 gives 0.5, height 500 and width 250.
	 * Smaller images are scaled up, so 100×100 becomes 500×500.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		float aspectRatio = bm.getWidth() /
				(float) bm.getHeight();


		int width = newWidth;


		int height = newWidth;

		// Square images (ratio exactly 1) take the else branch and come out newWidth × newWidth.
		if (aspectRatio > 1) {

			width = newWidth;


			height = (int) (width / aspectRatio);


		} else {

			height = newWidth;


			width = (int) (height * aspectRatio);


		}

		bm = Bitmap.createScaledBitmap(bm, width

				, height, true);

		return bm;
	}

	private void startCropImageActivity(Uri imageUri) {
		// Returns to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		CropImage.activity(imageUri)
				.setGuidelines(CropImageView.Guidelines.ON)
				.setMultiTouchEnabled(true)
				.start(Profile_edit.this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Checks run in order and only the first failure is shown as a toast. Upload starts only when
	 * every check passes and phone equals the stored mobile; if it differs, no branch runs and
	 * nothing is sent.
	 */
	private void updateProfile() {
		Log.e("b_collage",b_college+" ");
		try {
			// If reading the field throws NullPointerException, the stored name is used instead.
			name = et_name.getText().toString();
		} catch (NullPointerException e) {
			name = user.getname();
		}
		if (name.length() < 1) {
			Toast.makeText(this, "Please Enter Valid Name", Toast.LENGTH_LONG).show();
		}
		else if (phone.length() != 10) {
			Toast.makeText(this, "Please Enter Valid Phone No.", Toast.LENGTH_LONG).show();
		}
			else if (phone.contains(".")) {
			Toast.makeText(this, "Please Enter Valid Phone No.", Toast.LENGTH_LONG).show();
		}
		else if (et_state.getText().toString().isEmpty()) {
			Toast.makeText(this, "Please enter state name", Toast.LENGTH_LONG).show();
		}
		else if(phone.equalsIgnoreCase(user.getMobile())){
			// The earlier length check guarantees at least one character, so substring(0, 1)
			// cannot fail; "abc" becomes "Abc".
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			uploadBitmap();
		}


	}
	private void uploadBitmap() {
		// When offline, a dialog is shown instead, and its refresh button calls this method again.
		if (!nw.isConnectingToInternet()) {
			internetconnection(1);
		} else {
			// The progress dialog cannot be cancelled by the user. The response listener dismisses
			// it after either branch or in its catch, and the error listener dismisses it before
			// anything else.
			progress = ProgressDialog.show(Profile_edit.this, null, null, true);
			progress.setContentView(R.layout.progressdialog);
			progress.setCanceledOnTouchOutside(false);
			progress.setCancelable(false);
			progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progress.show();

			VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
					Constants.URL_new + "profile_update",
					new Response.Listener<NetworkResponse>() {
						@Override
						public void onResponse(NetworkResponse response) {
							try {
								JSONObject obj = new JSONObject(new String(response.data));
								Log.e("network response ", "" + obj);
								// Only a "success" status updates preferences and closes the
								// screen; any other status shows the server's "message". A missing
								// "data" key throws and lands in the parse-error toast.
								if (obj.optString("status").equalsIgnoreCase("success")) {
									Toast.makeText(Profile_edit.this, "Upload Successfully", Toast.LENGTH_LONG).show();

									// The image URL is saved only when a new photo was cropped;
									// otherwise the stored photo URL is kept.
									if (st_imagename.length() > 2) {
										user.setimage(obj.getJSONObject("data").getString("image"));
									}
									user.setname(obj.getJSONObject("data").getString("name"));
									user.setuseremail(obj.getJSONObject("data").getString("email"));
									user.setMobile(phone);
									user.setstate(obj.getJSONObject("data").getString("state"));
									finish();

								} else {
									Toast.makeText(Profile_edit.this, obj.getString("message"), Toast.LENGTH_LONG).show();
								}
								progress.dismiss();
							} catch (Exception e) {
								progress.dismiss();
								Toast.makeText(Profile_edit.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progress.dismiss();
							Log.e("Volleyerror", "e", error);
							String errorString = null;
							// In Volley, NoConnectionError extends NetworkError, so it is matched
							// by the first branch; both give the same text. Other error types
							// leave errorString null.
							if (error instanceof NetworkError) {
								errorString = "Cannot connect to Internet...Please check your connection!";
							} else if (error instanceof ServerError) {
								errorString = "The server could not be found. Please try again after some time!!";
							} else if (error instanceof AuthFailureError) {
								errorString = "Cannot connect to Internet...Please check your connection!";
							} else if (error instanceof ParseError) {
								errorString = "Parsing error! Please try again after some time!!";
							} else if (error instanceof NoConnectionError) {
								errorString = "Cannot connect to Internet...Please check your connection!";
							} else if (error instanceof TimeoutError) {
								errorString = "Connection TimeOut! Please check your internet connection.";
							}
							Toast.makeText(Profile_edit.this, errorString, Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					// Text fields are sent as multipart form parts; the email and state values are
					// read from their fields when the request is built.
					Map<String, String> params = new HashMap<>();
					params.put("user_id", user.getuserId());
					params.put("name", name);
					params.put("college", "Defence");
					params.put("email",et_email.getText().toString());
					params.put("state",et_state.getText().toString());
					Log.e("submit_profile_params", "" + params);
					return params;
				}

				@Override
				protected Map<String, DataPart> getByteData() {
					Map<String, DataPart> params = new HashMap<>();
                    // A fresh millisecond timestamp names the upload, for example
                    // "1700000000000.png", independent of st_imagename.
                    String imagename = System.currentTimeMillis() + ".png";
                    if (byteArray!=null)
					params.put("image", new DataPart(imagename, byteArray));
					Log.e("image_name ", imagename);
					Log.e("getByteData: ", "" + params);
					return params;
				}

			};
			// Requests go through the shared queue from ParseApplication instead of a queue owned
			// by this activity.
			ParseApplication.getRequestQueue(Profile_edit.this).add(volleyMultipartRequest);
		}

	}
	/**
	 * Shows a full-screen confirmation with the given message; its submit button dismisses the
	 * dialog and finishes the activity.
	 */
	private void successAlert(final String message) {
		final Dialog dialog = new Dialog(Profile_edit.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.post_confirmation_dialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		wlp.gravity = Gravity.CENTER;
		// Clears only the dim flag, so the screen behind is not darkened and other window flags
		// stay set.
		wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(wlp);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		TextView tv_title = (TextView) dialog.findViewById(R.id.text);
		TextView tv_message = (TextView) dialog.findViewById(R.id.text1);
		TextView tv_submit = (TextView) dialog.findViewById(R.id.tv_submit);
		tv_message.setText(message);
		tv_title.setTypeface(font_medium);
		tv_message.setTypeface(font_medium);
		tv_submit.setTypeface(font_demi);

		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Profile_edit.this.finish();

			}
		});
	}
	/**
	 * Loads the two asset fonts and applies the medium one to the name, phone and college views.
	 */
	private void setTypeface() {
		Typeface typefaceDemibold = Typeface.createFromAsset(getAssets(), "avenirnextdemibold.ttf");
		Typeface typefaceMedium = Typeface.createFromAsset(getAssets(), "avenirnextmediumCn.ttf");
		et_collage.setTypeface(typefaceMedium);
		et_name.setTypeface(typefaceMedium);
		et_phone.setTypeface(typefaceMedium);
		tv_name.setTypeface(typefaceMedium);
		tv_phone.setTypeface(typefaceMedium);
	}
	/**
	 * Refresh dismisses the dialog and retries uploadBitmap, which checks connectivity again;
	 * cancel only dismisses. The int argument is not read.
	 */
	public void internetconnection(final int s) {

		final Dialog dialog = new Dialog(Profile_edit.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.network_alert);
		dialog.show();

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		ImageView canelbtn = (ImageView) dialog.findViewById(R.id.iv_cancel);

		TextView refreshbtn = (TextView) dialog.findViewById(R.id.tv_refresh);

		refreshbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				uploadBitmap();
			}
		});

		canelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connects here and disconnects in onDestroy; onStop leaves the connection open.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {

	}

	@Override
	public void onConnected(Bundle arg0) {

	}

	@Override
	protected void onDestroy() {
		// The client is disconnected first, then the whole app cache directory is deleted.
		super.onDestroy();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

		Utility.Logg("call_onDestroy()", "Call onDestroy()");

		deleteCache(this);

	}

	@Override
	public void onConnectionSuspended(int arg0) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * This activity is registered as both the connection and the failure callback for the location
	 * API.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * Asks for high-accuracy updates every 10 s, no faster than every 5 s, and only after moving
	 * at least 10 m.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FATEST_INTERVAL);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		mLocationRequest.setSmallestDisplacement(DISPLACEMENT); // 10 meters
	}
	/**
	 * For example, 180° becomes π and 90° becomes π/2; rad2deg is the inverse.
	 */
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
