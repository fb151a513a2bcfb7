/*
 * Lets the user write or edit a note with a tag, images, a voice recording and a place, and stores
 * it through ORMLite DAOs. onCreate sets up the views, then the recording controls, then text
 * shared from another app, then the tags, the note being edited and the Baidu location client.
 * Images and drawings arrive in onImageChosen and onActivityResult and go into the shared paths
 * list that the attachment grid shows. A recording runs through initRecord, startRecorder and
 * stopRecorder, and mHandler drives the volume and timer tasks. saveContinue builds a NoteData
 * from the text, the tag and the last location fix, and for a new note stores voice and attachment
 * rows linked to its id.
 */
package com.lordador.myhelper.modules.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;
import com.lordador.androidutils.component.expression.ExpressionGridView;
import com.lordador.androidutils.component.expression.ExpressionUtil;
import com.lordador.androidutils.component.imagechooser.api.ChosenImage;
import com.lordador.androidutils.component.imagechooser.api.ImageChooserListener;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.AudioRecordUtils;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.base.LocationInfo;
import com.lordador.myhelper.data.base.NoteAttachmentData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.data.base.NoteVoiceData;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.modules.drawing.DrawingActivity;
import com.lordador.myhelper.utils.DeviceUtil;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.ViewUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.file.PathUtil;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the bottom-bar buttons, the image-chooser callback and the
 * action-bar list navigation listener, whose selection sets mTag.
 */
public class NoteAddActivity extends BaseActivity implements
		View.OnClickListener, ImageChooserListener, ActionBar.OnNavigationListener {

	private EditText etContent;
	/**
	 * Tag the note is saved with. It is set from the action-bar list selection and, when editing,
	 * from the loaded note.
	 */
	private String mTag = "";
	/**
	 * True when the screen was opened by an ACTION_SEND intent. In that case the preselected tag
	 * is "分享" and the saved tag is not remembered as the default.
	 */
	private boolean bShare = false;
	/**
	 * Set once initData has loaded a note. It switches saveContinue from create to update and
	 * makes backDo return the note.
	 */
	private boolean bModify = false;// 是否修改便签
	private boolean bTagShow = false;// 是否显示标签说明
	private InputMethodManager imm;
	/**
	 * The attachment adapter uses this as its item list. It grows from chosen images and drawings,
	 * and rows are written for it only when a new note is created.
	 */
	private ArrayList<String> paths; // save image path

	private AttachmentAdapter attachmentAdapter;
	private ArrayList<String> tags;
	private LinearLayout llBottomBar;
	private NoteData noteData;
	private Activity ctx;
	/**
	 * Tracks whether the expression grid is shown, so the face button and menu item 5 can toggle
	 * it.
	 */
	private boolean bFace = false;
	private LinearLayout mAttachmentView;
	private ActionBar actionBar;
	private LinearLayout llTag;
	private GridView gvAttachment;
	private RuntimeExceptionDao<NoteData, Integer> dao;
	private RuntimeExceptionDao<NoteAttachmentData, Integer> attachmentDao;
	private RuntimeExceptionDao<NoteVoiceData, Integer> voiceDao;

	private ExpressionGridView expressionGridView;
	/**
	 * True only after a fix whose address string is non-empty. saveContinue copies the location
	 * only when this is set.
	 */
	private boolean bLocation = false;
	private TextView tvLocation;
	/**
	 * Latest fix from MyLocationListener, replaced on every callback.
	 */
	private LocationInfo locationInfo;
	private LinearLayout llRecordStatus;// 录音状态view
	/**
	 * Built once in initData, started in getMyAddr and stopped in onDestroy.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();

	/**
	 * Order matters: initView must run first because the later steps use etContent.
	 * initOtherAppDatas must run before initData because getTagPosition reads bShare.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_note_add);
		ctx = this;
		dao = getHelper().getNoteDataDao();
		attachmentDao = getHelper().getNoteAttachmentDataDao();
		voiceDao = getHelper().getNoteVoiceDataDao();
		initView();
		initVoice();
		initOtherAppDatas();
		initData();
	}

	// ===========录音===============
	private static final int POLL_INTERVAL = 300;

	private ImageView ivVolume;
	private TextView tvSave, tvCancel, tvTime;
	private RelativeLayout rlVolume;
	private LinearLayout mVoiceView;
	private ImageView ivVoice;
	private TextView tvVoiceSecond;
	private FrameLayout flVoice;
	private Handler mHandler;


	private AudioRecordUtils recordUtils;
	private File amrFile;
	/**
	 * Set when the prompt sound starts and cleared by stopRecorder. The prompt's completion
	 * listener, onDestroy and mTimerTask all read it.
	 */
	private boolean isRecording = false;
	/**
	 * Bare file name of the recording, without a directory. It is joined to
	 * PathUtil.getVoicePath() for playback, deletion and the stored voice row.
	 */
	private String fileName;
	private boolean isOvertime = false;
	private boolean bVoice = false;
	/**
	 * Wall-clock milliseconds. voiceSpendT is their difference in whole seconds, so 7,900 ms gives
	 * 7.
	 */
	long startVoiceT = 0;
	long endVoiceT = 0;
	int voiceSpendT = 0;
	/**
	 * True after Save on the recording panel and false after Cancel. A new note gets a voice row
	 * only while this is true.
	 */
	private boolean bRecord = false;

	/**
	 * Binds the recording panel and the saved-voice bubble. The handlers here use mHandler, which
	 * initData creates, so they only work once onCreate has finished.
	 */
	private void initVoice() {
		flVoice = (FrameLayout) findViewById(R.id.flVoice);
		rlVolume = (RelativeLayout) findViewById(R.id.rlVolume);
		ivVolume = (ImageView) findViewById(R.id.ivVolume);
		tvSave = (TextView) findViewById(R.id.tvSave);
		tvCancel = (TextView) findViewById(R.id.tvCancel);
		tvTime = (TextView) findViewById(R.id.tvTime);
		mVoiceView = (LinearLayout) findViewById(R.id.mVoiceView);
		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		tvVoiceSecond = (TextView) findViewById(R.id.tvVoiceSecond);
		mVoiceView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivVoice.setVisibility(View.GONE);
				playVoice();
			}
		});
		tvSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRecording = false;
				endVoiceT = System.currentTimeMillis();
				// Integer division truncates, and the start time comes from initRecord, so the
				// prompt sound's length is included.
				voiceSpendT = (int) ((endVoiceT - startVoiceT) / 1000);
				stopRecorder();
				// The voice bubble becomes visible so the user can tap it to play the recording
				// back.
				mVoiceView.setVisibility(View.VISIBLE);
				bRecord = true;
				tvVoiceSecond.setText(voiceSpendT + "''");
				// The recording panel is hidden again after a one-second delay posted on mHandler.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						llRecordStatus.setVisibility(View.GONE);
					}
				}, 1000);
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVoiceView.setVisibility(View.GONE);
				bRecord = false;
				// 删除文件
				deleteVoiceFile();
				amrFile = null;
				stopRecorder();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						llRecordStatus.setVisibility(View.GONE);
					}
				}, 1000);

			}
		});
	}

	/**
	 * Created in initData, reused for every playback and released in onDestroy.
	 */
	public MediaPlayer player;

	/**
	 * 播放音频
	 */
	private void playVoice() {
		// The player is stopped while it is playing and reset every time, also after a failed
		// prepare, so setDataSource can be called again.
		try {

			// The path is built with "/", while saving and deleting use File.separator around the
			// same fileName.
			String voicePath = PathUtil.getVoicePath() + "/" + fileName;
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
				player.setDataSource(voicePath);
				player.prepare();
				player.start();
				ivVoice.setVisibility(View.GONE);
			} catch (Exception e) {
				// On any failure the play icon comes back so the user can tap again.
				ivVoice.setVisibility(View.VISIBLE);
				L.toastShort("播放失败");
			}
			// The completion listener is set again on each playback. When playback ends it stops
			// and resets the player and shows the play icon.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						L.i("播放完毕");
						mp.stop();
						mp.reset();
						ivVoice.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles text shared from another app. An ACTION_SEND intent fills the editor with EXTRA_TEXT
	 * and sets bShare; any other or missing action leaves both untouched.
	 */
	private void initOtherAppDatas() {
		Intent intent = getIntent();
		if (intent != null && intent.getAction() != null) {
			if (intent.getAction().equals(Intent.ACTION_SEND)) {
				bShare = true;
				String content = String.valueOf(intent.getExtras().getString(
						Intent.EXTRA_TEXT));
				etContent.setText(content);
			}
		}
	}

	/**
	 * Creates the attachment list, tags, handler, player and recorder, then sets up list
	 * navigation over tags. It loads the note to edit, builds the location client and, if enabled,
	 * starts locating.
	 */
	private void initData() {
		paths = new ArrayList<String>(); //已经添加的附件
		initTags();
		mHandler = new Handler();
		player = new MediaPlayer();
		recordUtils = new AudioRecordUtils();
		// actionbar的其他布局
		ArrayAdapter<String> tagAdapter = new ArrayAdapter<String>(this,
				R.layout.sherlock_spinner_item, tags);
		tagAdapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(tagAdapter, this);
		// getTagPosition picks the first selection. When a note is loaded further down, its tag
		// then overwrites mTag.
		int navigationItem = getTagPosition();
		// initTags leaves at least one entry, and getTagPosition returns 0 when nothing matches,
		// so the index is normally within range.
		if (navigationItem < tags.size() && navigationItem >= 0) {
			getSupportActionBar().setSelectedNavigationItem(navigationItem);
		}

		Intent intent = getIntent();
		// With ACTION_VIEW the note id comes from EXTRA_UID (default 0) and the row is read from
		// the database. Otherwise a serialized NoteData under "basedata" is used. With neither,
		// noteData stays null and a new note is written.
		if (TextUtils.equals(Intent.ACTION_VIEW, intent.getAction())) {
			int id = intent.getIntExtra(Intent.EXTRA_UID, 0);
			try {
				noteData = dao.queryForId(id);
			} catch (Exception e) {
				CheckedExceptionHandler.handleException(e);
			}
		} else {
			noteData = (NoteData) getIntent().getSerializableExtra("basedata");
		}
		if (noteData != null) {
			bModify = true;
			if (StrUtil.notEmptyOrNull(noteData.getContent())) {
				// Stored content passes through ExpressionUtil so expression codes show as images
				// in the editor.
				etContent.setText(ExpressionUtil.getExpressionString(noteData
						.getContent()));
				// The cursor is placed at the end, using the length of the raw stored content.
				etContent.setSelection(noteData.getContent().length());
			}
			mTag = noteData.getTag();
		}
		// The client is created only once and is not started here; getMyAddr starts it. The
		// options ask for addresses, Baidu coordinates and up to five nearby points.
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this); // 声明LocationClient类
			mLocationClient.setAK("YOUR_BAIDU_LOCATION_AK");
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("all");// 返回的定位结果包含地址信息
			option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
			option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
			option.disableCache(true);// 禁止启用缓存定位
			option.setPoiNumber(5); // 最多返回POI个数
			option.setPoiDistance(1000); // poi查询距离
			option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
			mLocationClient.setLocOption(option);
		}
		// StatedPerference.getAutoLocation decides whether locating begins without a tap.
		if (StatedPerference.getAutoLocation())
			getMyAddr();

	}

	/**
	 * Shows the location label and, when a network is available, starts the client and requests a
	 * fix; the result arrives later in MyLocationListener. Without a network the label asks for a
	 * tap, and tapping it calls this method again.
	 */
	private void getMyAddr() {
		tvLocation.setVisibility(View.VISIBLE);
		if (DeviceUtil.isNetWorkAvailable(ctx)) {
			mLocationClient.start();
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.requestLocation();
			}
		} else {
			tvLocation.setText("#网络无连接,无法定位,点击重试#");
		}
	}

	/**
	 * Collects the tags of saved notes into tags, distinct and newest first. A query failure goes
	 * to CheckedExceptionHandler and keeps whatever was already added.
	 */
	private void initTags() {
		try {
			if (dao == null) {
				dao = getHelper().getNoteDataDao();
			}
			tags = new ArrayList<String>();
			QueryBuilder<NoteData, Integer> builder = dao.queryBuilder();
			builder.selectColumns("tag").distinct();
			builder.orderBy("time", false);
			List<NoteData> list = dao.query(builder.prepare());
			if (StrUtil.listNotNull(list)) {
				for (NoteData noteData : list) {
					tags.add(noteData.getTag());
				}
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
		// With no saved tags the single entry "其他" keeps the navigation spinner non-empty.
		if (tags.size() == 0) {
			tags.add("其他");
		}
	}

	/**
	 * Looks up the views and wires them up. It must run before anything that touches etContent,
	 * expressionGridView or tvLocation.
	 */
	private void initView() {
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMyAddr();
			}
		});
		llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
		llBottomBar.setBackgroundColor(StatedPerference.getColorTheme());
		etContent = (EditText) findViewById(R.id.diary_add_et_content);
		etContent.addTextChangedListener(mTextWatcher);
		etContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				expressionGridView.setVisibility(View.GONE);
				bFace = false;
			}
		});
		expressionGridView = (ExpressionGridView) findViewById(R.id.mFaceView);
		// The expression grid gets the editor so it can insert the chosen expressions into it.
		expressionGridView.initEt(etContent);
		mAttachmentView = (LinearLayout) findViewById(R.id.mAttachmentView);

		// The attachment grid is built in code and added into mAttachmentView. It stays hidden
		// until an attachment action makes that container visible.
		gvAttachment = getGridView();
		mAttachmentView.addView(gvAttachment);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// One call binds this activity's onClick to the four bottom-bar buttons.
		ViewUtils.bindClickListenerOnViews(ctx, this, R.id.ibAttachment,
				R.id.ibFace, R.id.ibInsertcurrenttime,R.id.ibLocation);
		llRecordStatus=(LinearLayout) findViewById(R.id.llRecordStatus);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibAttachment:
				expressionGridView.setVisibility(View.GONE);
				bFace = false;
				mAttachmentView.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				attachmentChoose();
				break;
			case R.id.ibFace:
				if (bFace == false) {
					expressionGridView.setVisibility(View.VISIBLE);
					bFace = true;
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				} else {
					expressionGridView.setVisibility(View.GONE);
					bFace = false;
				}
				break;

			case R.id.ibLocation:
				getMyAddr();
				break;
			case R.id.ibInsertcurrenttime:
				// Appends the current time with two spaces on each side at the end of the text.
				// Menu item 4 instead inserts "#time#" at the cursor.
				etContent.append("  " + TimeUtils.getFullDate2(new Date())
						+ "  ");
				break;
		}
	}

	/**
	 * The dialog choice index selects the action: 0 calls takePicture, 1 calls chooseImage, and 2
	 * starts DrawingActivity with request code 100.
	 */
	private void attachmentChoose() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("图片来源")
				.setItems(new String[]{"拍照", "选取图片", "涂鸦"},
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
							                    int which) {
								switch (which) {
									case 0:
										takePicture();
										break;
									case 1:
										chooseImage();
										break;
									case 2:
										Intent intent = new Intent(
												NoteAddActivity.this,
												DrawingActivity.class);
										startActivityForResult(intent, 100);
										break;
									default:
										break;

								}

							}
						}).create();
		dialog.show();
	}

	private void saveExit() {
		// Saves first, then leaves, so backDo can return the updated noteData.
		saveContinue();
		backDo();

	}

	/**
	 * Returns RESULT_OK, with the saved note under "basedata" when editing. It asks the keyboard
	 * to hide and finishes 100 ms later.
	 */
	private void backDo() {
		Intent back_intent = new Intent();
		if (bModify)
		{
			back_intent.putExtra("basedata", noteData);

		}

		setResult(Activity.RESULT_OK, back_intent);

		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

	/**
	 * Writes the editor text as a note, then clears the editor. Text that is empty or only
	 * whitespace writes nothing but still clears the editor.
	 */
	private void saveContinue() {
		String content = etContent.getText().toString().trim();
		String tag = mTag;
		// Only a fresh note that did not come from a share remembers its tag as the default for
		// next time.
		if (!bShare && !bModify) {
			StatedPerference.setNoteTag(tag);
		}
		// The DAOs are fetched again if still null.
		if (dao == null) {
			dao = getHelper().getNoteDataDao();
		}
		if (attachmentDao == null) {
			attachmentDao = getHelper().getNoteAttachmentDataDao();
		}
		if (voiceDao == null) {
			voiceDao = getHelper().getNoteVoiceDataDao();
		}
		if (StrUtil.notEmptyOrNull(content)) {
			NoteData data = new NoteData(content, tag);
			// Location is written only when a fix with a non-empty address arrived (bLocation) and
			// locationInfo exists.
			if (bLocation && locationInfo != null) {
				data.setPx(locationInfo.getLatitude());
				data.setPy(locationInfo.getLongitude());
				data.setPlace(locationInfo.getAddrStr());
			}
			if (data != null) {
				// An update keeps the old id and creation time, and keeps the old place unless a
				// fix with an address arrived; modify_time is set to now. Voice and attachment
				// rows are written only on the create path below.
				if (bModify) {
					data.setId(noteData.getId());
					data.setTime(noteData.getTime());
					if (!(bLocation && locationInfo != null)) {
						data.setPx(noteData.getPx());
						data.setPy(noteData.getPy());
						data.setPlace(noteData.getPlace());
					}
					data.setModify_time(System.currentTimeMillis());
					// noteData now holds the saved values, which backDo returns.
					noteData = data;
					dao.update(data);
				} else {
					dao.create(data);
					int noteId = 0;
					try {
						ArrayList<NoteData> noteDatas = new ArrayList<NoteData>();
						QueryBuilder<NoteData, Integer> builder = dao
								.queryBuilder();
						// The id of the row just created is taken as the highest id in the table.
						// If that query fails, noteId stays 0 and the voice and attachment rows below
						// are linked to 0.
						builder.orderBy("id", false).limit(1L);
						noteDatas = (ArrayList<NoteData>) dao.query(builder
								.prepare());
						L.i("noteDatas: " + noteDatas);
						noteId = noteDatas.get(0).getId();
					} catch (Exception e) {
					}
					// 录音的存数据库
					if (bRecord && StrUtil.notEmptyOrNull(fileName)) {
						String path = PathUtil.getVoicePath() + File.separator
								+ fileName;
						NoteVoiceData voiceData = new NoteVoiceData(noteId, path,
								voiceSpendT);
						voiceDao.create(voiceData);

					}
					// Writes one attachment row per entry in paths, in the order they were added,
					// all with the same noteId.
					if (StrUtil.listNotNull(paths)) {
						for (String path : paths) {
							NoteAttachmentData attachmentData = new NoteAttachmentData(
									noteId, path);
							attachmentDao.create(attachmentData);

						}
					}
				}
			}
		}
		etContent.setText("");
	}

	/**
	 * Back goes through backAsk's unsaved-text check; every key, including Back, returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAsk();
		}
		return false;
	}

	/**
	 * A non-empty name is appended to tags, which is the list the navigation adapter was built on,
	 * and then selected, so onNavigationItemSelected sets mTag. An empty name does nothing.
	 */
	private void tagDialog() {
		DialogFragment newFragment = new XUtil.TwoEtAddAlertDialogFragment(
				"新标签") {

			@Override
			public void doPositiveClick(String content) {
				if (StrUtil.notEmptyOrNull(content)) {
					tags.add(content);
					getSupportActionBar().setSelectedNavigationItem(
							tags.size() - 1);
				}

			}

			@Override
			public void doNegativeClick() {

			}
		};
		newFragment.show(getSupportFragmentManager(), "dialog");

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		// A recording (or its prompt sound) still going ends with the screen.
		if (isRecording) {
			stopRecorder();
		}
		player.release();
		super.onDestroy();
	}

	/**
	 * Builds a transparent four-column grid whose adapter shows each entry of paths as an image.
	 * Item clicks and long clicks do nothing.
	 */
	public GridView getGridView() {
		GridView gv = new GridView(ctx);
		gv.setNumColumns(4);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(5);
		gv.setVerticalSpacing(5);
		gv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		attachmentAdapter = new AttachmentAdapter(ctx) {

			@Override
			public void setData(int position,
			                    AttachmentViewHolder attachmentViewHolder) {
				// The file path goes through File and Uri.parse to become a URI for setImageURI.
				attachmentViewHolder.ivAttachement.setImageURI(Uri.parse(new File(paths.get(position)).toString()));

			}
		};

		attachmentAdapter.setItems(paths);
		gv.setAdapter(attachmentAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
			                        int position, long arg3) {

			}
		});
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
			                               int position, long id) {

				return false;
			}
		});
		return gv;
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				paths.add(image.getFileThumbnailSmall());
				L.i("image : " + image.getFileThumbnailSmall());
				attachmentAdapter.setItems(paths);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the drawing activity started in attachmentChoose.
		if (resultCode == Activity.RESULT_OK && data != null) {
			switch (requestCode) {
				case 100:
					// DrawingActivity returns its file path under "drawing_path". A missing or
					// cancelled result adds nothing.
					String path = data.getExtras().getString("drawing_path");
					paths.add(path);
					L.i("path=== : " + path);
					attachmentAdapter.setItems(paths);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu("操作")
				.setIcon(
						R.drawable.abs__ic_menu_moreoverflow_normal_holo_dark);
		sub.add(0, 1, 0, "保存继续");
		sub.add(0, 2, 0, "添加图片");
		sub.add(0, 3, 0, "录音");
		sub.add(0, 4, 0, "插入时间");
		sub.add(0, 5, 0, "表情");
		sub.add(0, 6, 0, "定位");
		sub.add(0, 7, 0, "加标签");

		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);// 当菜单总个数过多时可以显示三个点
		MenuItem saveItem = menu.add("save");
		saveItem.setIcon(R.drawable.save);
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Title checks run before the id switch. Save stores the note and leaves only if the text
		// is non-empty; otherwise it shows a toast.
		if (item.getTitle().equals("save")) {
			if (StrUtil.notEmptyOrNull(etContent.getText().toString())) {
				saveExit();
			} else {
				L.toastShort( "先说点什么吧~");
			}

		} else if (item.getTitle().equals("add_tag")) {
			tagDialog();
		} else if (item.getTitle().equals("tag")) {
			if (bTagShow == false) {
				bTagShow = true;
				llTag.setVisibility(View.VISIBLE);
			} else {
				bTagShow = false;
				llTag.setVisibility(View.GONE);
			}
		}
		switch (item.getItemId()) {
			case android.R.id.home:
				backAsk();
				break;
			// Save-and-continue stores the note, then empties the attachment list and hides its
			// grid so the next note starts without attachments.
			case 1:
				if (StrUtil.notEmptyOrNull(etContent.getText().toString())) {
					saveContinue();
					paths.clear();
					mAttachmentView.setVisibility(View.GONE);
					attachmentAdapter.setItems(paths);
				} else {
					L.toastShort("先说点什么吧~");
				}
				break;
			case 2://添加附件
				expressionGridView.setVisibility(View.GONE);
				bFace = false;
				mAttachmentView.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				attachmentChoose();
				break;
			case 3:
				initRecord();
				break;
			case 4:
				// Inserts "#time#" at the cursor position given by getSelectionStart.
				String str = "#"+TimeUtils.getFullDate2(new Date())+"#";
				int position = etContent.getSelectionStart();
				Editable edit = etContent.getText();
				edit.insert(position, str);
				break;
			case 5:
				if (bFace == false) {
					expressionGridView.setVisibility(View.VISIBLE);
					bFace = true;
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
				} else {
					expressionGridView.setVisibility(View.GONE);
					bFace = false;
				}
				break;
			case 6:
				getMyAddr();
				break;
			case 7:
				tagDialog();
				break;

		}

		return false;
	}

	/**
	 * Recording starts only when the prompt sound has finished, in its completion listener, unless
	 * save, cancel or leaving the screen has ended it meanwhile. Start time and file name are set
	 * now, so the measured duration includes the sound's length.
	 */
	private void initRecord() {
		isRecording = true;
		MediaPlayer promptPlayer = MediaPlayer.create(ctx, R.raw.notificationsound);
		promptPlayer.start();
		isOvertime = false;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = dateFormat.format(new Date());
		fileName = timeStamp + "amr";
		startVoiceT = System.currentTimeMillis();
		llRecordStatus.setVisibility(View.VISIBLE);

		promptPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				if (isRecording) {
					startRecorder(fileName);
				}
			}
		});
	}

	/**
	 * After each edit, writes the length of the text captured in beforeTextChanged, followed by
	 * "字", into the word-count label.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			ViewUtils.setTextView(NoteAddActivity.this,
					R.id.diary_add_et_content_word_count, String.valueOf(
							temp.length())
							+ "字");

		}
	};

	/**
	 * Empty text finishes at once. Otherwise a confirm dialog appears: OK hides the keyboard and
	 * finishes without saving, and Cancel leaves the screen as it is.
	 */
	private void backAsk() {
		if (StrUtil.isEmptyOrNull(etContent.getText().toString())) {
			finish();
		} else {
			DialogFragment newFragment = new XUtil.TwoAlertDialogFragment(
					"日记尚未保存,确定要退出吗?") {

				@Override
				public void doPositiveClick() {
					imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
					finish();
				}

				@Override
				public void doNegativeClick() {

				}
			};
			newFragment.show(getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public void onError(String reason) {
		super.onError(reason);
	}

	/**
	 * A shared note looks for the tag "分享", any other note for the tag remembered by
	 * StatedPerference. The first match wins and 0 is returned when none matches; for example,
	 * tags [工作, 分享] with bShare gives 1.
	 */
	private int getTagPosition() {
		int ret = 0;
		for (int i = 0; i < tags.size(); i++) {
			if (bShare) {
				if (tags.get(i).equals("分享")) {
					ret = i;
					break;
				}
			} else if (tags.get(i).equals(StatedPerference.getNoteTag())) {
				ret = i;
				break;
			}
		}

		return ret;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		mTag = tags.get(itemPosition);
		return false;
	}
	/**
	 * Runs from the prompt sound's completion. It starts AudioRecordUtils on fileName, schedules
	 * the volume poll after POLL_INTERVAL and the seconds timer after 1 s, all on mHandler.
	 */
	private void startRecorder(String name) {
		getSupportActionBar().setTitle("停止录音");
		recordUtils.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		mHandler.postDelayed(mTimerTask, 1000);
	}
	private void stopRecorder() {
		// isRecording is cleared first, so a prompt completion still pending does not start a
		// recording.
		isRecording = false;
		llRecordStatus.setVisibility(View.GONE);
		mHandler.removeCallbacks(mPollTask);
		mHandler.removeCallbacks(mTimerTask);
		// Both scheduled tasks are removed before the recorder stops, and the meter goes back to
		// its lowest image.
		recordUtils.stop();
		amrFile = new File(fileName);
		ivVolume.setImageResource(R.drawable.amp1);
	}
	/**
	 * Deletes the recording by joining the voice directory with fileName, the same way it was
	 * stored.
	 */
	private void deleteVoiceFile() {
		File voiceFile = new File(PathUtil.getVoicePath() + File.separator + fileName);
		voiceFile.delete();

	}
	/**
	 * Maps the amplitude, truncated to an int, to seven meter images, two units per step: 0-1
	 * shows amp1 and 10-11 shows amp6, and any other value shows amp7. For example, 5.8 becomes 5
	 * and shows amp3.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
			case 0:
			case 1:
				ivVolume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				ivVolume.setImageResource(R.drawable.amp2);
				break;

			case 4:
			case 5:
				ivVolume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				ivVolume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				ivVolume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				ivVolume.setImageResource(R.drawable.amp6);
				break;
			default:
				ivVolume.setImageResource(R.drawable.amp7);
				break;
		}
	}
	/**
	 * Reschedules itself every POLL_INTERVAL until stopRecorder removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = recordUtils.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Each run adds one second to the label and reschedules itself only while isRecording is true.
	 */
	private Runnable mTimerTask = new Runnable() {
		int seconds = 0;

		public void run() {
			if (isRecording) {
				seconds++;
				if (seconds > 0) {
					tvTime.setVisibility(View.VISIBLE);
					tvTime.setText(seconds + "''");
				} else {
					tvTime.setVisibility(View.GONE);
				}
				mHandler.postDelayed(mTimerTask, 1000);
			}
		}
	};

	/**
	 * Receives each fix from the Baidu client and builds a text summary in sb. It stores latitude,
	 * longitude, address and city in a new LocationInfo, shows the address between "#" signs, and
	 * sets bLocation from whether the address is non-empty.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A null fix only shows a toast and keeps the previous locationInfo and bLocation.
			if (location == null) {
				L.toastShort("暂时无法定位,请稍后重试.");
			} else {
				StringBuffer sb = new StringBuffer();
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());// 单位：km/h
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() ==
						BDLocation.TypeNetWorkLocation) {
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				locationInfo = new LocationInfo();
				locationInfo.setLatitude(location.getLatitude());
				locationInfo.setLongitude(location.getLongitude());
				locationInfo.setAddrStr(location.getAddrStr());
				locationInfo.setCity(location.getCity());
				tvLocation.setText("#" + location.getAddrStr() + "#");
				if (StrUtil.notEmptyOrNull(location.getAddrStr())) {
					bLocation = true;
				} else
					bLocation = false;

			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
		}
	}
}
