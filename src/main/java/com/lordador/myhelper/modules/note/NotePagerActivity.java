/*
 * Shows a list of notes as swipeable pages, one per note, starting at the index passed in the
 * intent. For each page, the pager adapter queries the note's picture attachments and voice clips
 * through lazily created ORMLite DAOs. It fills a NoteView and tags it with the note id, and the
 * delete and edit-result paths later use that tag to find the page to update. The menu offers
 * edit, delete and share on the current page; edits and deletions set a flag that makes the back
 * path return RESULT_OK. A single MediaPlayer and the database helper live for the whole activity
 * and are released in onDestroy.
 */
package com.lordador.myhelper.modules.note;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;
import com.lordador.androidutils.component.expression.ExpressionUtil;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.ShareUtil;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.base.NoteAttachmentData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.data.base.NoteVoiceData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.modules.base.HackyViewPager;
import com.lordador.myhelper.utils.DeviceUtil;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotePagerActivity extends SherlockFragmentActivity {

    private ViewPager mViewPager;

    /**
     * Notes shown by the pager; the adapter holds this same list, and delNote and onActivityResult
     * replace entries in it in place.
     */
    private ArrayList<NoteData>datas = null;

    /**
     * Holds the adapter made for the most recently built page with pictures; each grid keeps its
     * own adapter reference.
     */
    private AttachmentAdapter attachmentAdapter;

    private MediaPlayer player;

    private ActionBar actionBar;

    private int current;

    /**
     * Raw list from the intent; its first element is the note list.
     */
    private ArrayList list;

    /**
     * Set after a delete or a returned edit, so backDo reports RESULT_OK to the caller.
     */
    private boolean bModify = false;

    private DatabaseHelper databaseHelper = null;

    /**
     * Fetched on first use by either delNote or page building, then shared between them.
     */
    private RuntimeExceptionDao<NoteAttachmentData, Integer> attachmentDao;

    private RuntimeExceptionDao<NoteVoiceData, Integer> voiceDao;

    /**
     * Acquires the helper from OpenHelperManager at most once per activity, so the manager's usage
     * count is matched by the single releaseHelper in onDestroy.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(SharedApplication.getInstance().ctx, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_note_scan);

        mViewPager = (HackyViewPager) findViewById(R.id.vpNote);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // getExtras must not be null here; a missing index extra yields 0.
        current = getIntent().getExtras().getInt("current");
        // The extra key, trailing space included, must match the one the sender used, the same key
        // this class uses when launching NotePicturePagerActivity.
        list = getIntent().getExtras().getParcelableArrayList("key_list_data ");
        datas = (ArrayList<NoteData>) list.get(0);

        mViewPager.setAdapter(new SamplePagerAdapter(datas));
        // The title follows the page shown, also at either end, where no new page is built.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setTitle(datas.get(position).getTag());
            }
        });
        mViewPager.setCurrentItem(current);

        // One player serves every clip on every page and is released in onDestroy.
        player = new MediaPlayer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        SubMenu sub = menu.addSubMenu("操作").setIcon(R.drawable.more);

        // Items 1 and 2 in group 0 are matched by id in onOptionsItemSelected.
        sub.add(0, 1, 0, "编辑");
        sub.add(0, 2, 0, "删除");

        sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT |
                MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The share item is recognised by its title, so this string and the check in
        // onOptionsItemSelected must stay equal.
        MenuItem shareItem = menu.add("share");
        shareItem.setIcon(R.drawable.share);
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share sends only the current note's text, and only when that text is not empty.
        if (item.getTitle().equals("share")) {
            NoteData data = datas.get(mViewPager.getCurrentItem());
            if (StrUtil.notEmptyOrNull(data.getContent())) {
                ShareUtil.getInstance(this).share(this, data.getContent());
            }
        }
        // Id 1 opens the editor with request code 100, id 2 asks for confirmation before deleting,
        // and the home id comes from the up button enabled in onCreate.
        switch (item.getItemId()) {
            case 1:
                try {
                    NoteData data = datas.get(mViewPager.getCurrentItem());
                    if (data != null) {
                        // The note goes in as an extra under basedata; onActivityResult reads the
                        // edited note back under the same key.
                        Intent newIntent = new Intent(this, NoteAddActivity.class);
                        newIntent.putExtra("basedata", data);
                        startActivityForResult(newIntent, 100);
                    }
                } catch (Exception e) {
                    CheckedExceptionHandler.handleException(e);
                }
                break;
            case 2:
                // Confirming runs delNote on the current page; cancelling does nothing.
                DialogFragment newFragment = new XUtil.TwoAlertDialogFragment(R.drawable.icon_del,"删除") {

                    @Override
                    public void doPositiveClick() {
                        delNote();
                    }

                    @Override
                    public void doNegativeClick() {
                    }
                };
                newFragment.show(getSupportFragmentManager(),"dialog");
                break;
            case android.R.id.home:
                backDo();
                break;
        }
        return false;
    }

    /**
     * Deletes the current note's row, then its attachment rows and voice rows together with their
     * files. Each group runs in its own try, so a failure among the attachments still lets the
     * voice cleanup run. The page is not removed but shows a placeholder note built from a fixed
     * message, so the page count and positions stay the same.
     */
    public void delNote(){
        try{
            NoteData data = datas.get(mViewPager.getCurrentItem());
            if (data != null) {
                DatabaseHelper databaseHelper = getHelper();
                RuntimeExceptionDao<NoteData, Integer> simpleDao = databaseHelper.getNoteDataDao();
                simpleDao.deleteById(data.getId());

                // 删除附件表中的数据
                if (attachmentDao == null) {
                    attachmentDao = getHelper().getNoteAttachmentDataDao();
                }
                if (voiceDao == null) {
                    voiceDao = getHelper().getNoteVoiceDataDao();
                }

                List<NoteAttachmentData> list_attach = new ArrayList<NoteAttachmentData>();
                List<Integer> ids_attach = new ArrayList<Integer>();
                try {
                    // Finds every attachment row whose note_id equals the deleted note's id,
                    // removes each file by its path, then deletes all those rows in one call by
                    // their ids.
                    QueryBuilder<NoteAttachmentData, Integer> qbAt = attachmentDao.queryBuilder();
                    qbAt.where().eq("note_id", data.getId());
                    list_attach = attachmentDao.query(qbAt.prepare());
                    if (StrUtil.listNotNull(list_attach)) {
                        for (NoteAttachmentData item : list_attach) {
                            ids_attach.add(item.getId());

                            // 删除图片文件
                            XUtil.delFile(item.getPath());
                        }
                        attachmentDao.deleteIds(ids_attach);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // 删除语音
                List<NoteVoiceData> list_voice = new ArrayList<NoteVoiceData>();
                List<Integer> ids_voice = new ArrayList<Integer>();
                // 查询
                try {
                    // The same steps as for attachments, applied to the voice rows and audio
                    // files.
                    QueryBuilder<NoteVoiceData, Integer> qbVoice = voiceDao.queryBuilder();
                    qbVoice.where().eq("note_id", data.getId());
                    list_voice = voiceDao.query(qbVoice.prepare());
                    if (StrUtil.listNotNull(list_voice)) {
                        for (NoteVoiceData item : list_voice) {
                            ids_voice.add(item.getId());

                            // 删除语音文件
                            XUtil.delFile(item.getPath());
                        }
                        voiceDao.deleteIds(ids_voice);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                L.toastShort("已删除");

                // The placeholder takes the note's place in the list, so a later share or edit on
                // this page sees the placeholder rather than the deleted note.
                NoteData dataNote = new NoteData("日记已删除~");
                datas.set(mViewPager.getCurrentItem(),dataNote);
                // The page view keeps the deleted note's id as its tag, which is how it is found
                // here; only its content text is replaced.
                NoteView noteView = (NoteView) mViewPager.findViewWithTag( data.getId());
                noteView.getTvContent().setText(ExpressionUtil
                        .getExpressionString(dataNote.getContent()));

                bModify = true;
            }
        }catch (Exception e){
            CheckedExceptionHandler.handleException(e);
        }
    }


    /**
     * Builds one NoteView per note on demand. instantiateItem returns the view itself as the page
     * key, which isViewFromObject compares by identity and destroyItem removes from the container.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private ArrayList<NoteData> datas;

        public SamplePagerAdapter(ArrayList<NoteData>datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            final Context ctx = container.getContext();

            final NoteView noteView = new NoteView(ctx);

            final NoteData data = datas.get(position);

            List<NoteAttachmentData> list_attach = null;

            // 附件
            if (attachmentDao == null) {
                attachmentDao = getHelper().getNoteAttachmentDataDao();
            }

            // 语音
            if (voiceDao == null) {
                voiceDao = getHelper().getNoteVoiceDataDao();
            }

            // A query failure is only printed and leaves the list null, which is then treated the
            // same as a note without attachments.
            try {
                QueryBuilder<NoteAttachmentData, Integer> query = attachmentDao.queryBuilder();
                query.where().eq("note_id", data.getId());
                list_attach = attachmentDao.query(query.prepare());
            } catch ( SQLException e) {
                e.printStackTrace();
            }

            final ArrayList<String> paths = new ArrayList<String>();
            if (StrUtil.listNotNull(list_attach)) {
                for (NoteAttachmentData item : list_attach) {
                    paths.add(item.getPath());
                }
            }


            // The time text is the creation time, then the modification time with a suffix on a
            // second line if it is set, then the place on its own line when present.
            StringBuffer sbTime = new StringBuffer();
            sbTime.append(TimeUtils.getFullDate(
                    new Date(data.getTime())));

            if (data.getModify_time() != null) {
                sbTime.append("\n").append(TimeUtils.getFullDate(
                        new Date(data.getModify_time())));
                sbTime.append(" 编辑过~");
            }

            if (StrUtil.notEmptyOrNull(data.getPlace())) {
                sbTime.append("\n" + data.getPlace());
            }

            noteView.getTvTime().setText(sbTime.toString());
            noteView.getTvContent().
                    setText(ExpressionUtil.getExpressionString(data.getContent()));
            // The page counter is one-based, e.g. position 0 of 5 notes shows 1/5.
            noteView.getTvPage().setText((position+1)+"/"+datas.size());

            final int attachmentSize = paths.size();

            if (attachmentSize > 0) {
                // setData overrides the base adapter's default size on every bind. Several
                // pictures get square cells of device width / 3.5, e.g. 1080 / 3.5 = 308 px,
                // cropped to fill. A single picture gets a fixed 180 by 180 px cell aligned to the
                // start.
                attachmentAdapter = new AttachmentAdapter(NotePagerActivity.this) {
                    @Override
                    public void setData(int position, AttachmentViewHolder holder) {
                        if (attachmentSize > 1) {
                            holder.ivAttachement.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            AbsListView.LayoutParams moreParam = new AbsListView.LayoutParams(
                                    (int) (DeviceUtil.getDeviceWidth() / 3.5f),
                                    (int) (DeviceUtil.getDeviceWidth() / 3.5f));
                            holder.ivAttachement.setLayoutParams(new AbsListView.LayoutParams(moreParam));
                        } else {
                            holder.ivAttachement.setScaleType(ImageView.ScaleType.FIT_START);

                            AbsListView.LayoutParams singleParam =
                                    new AbsListView.LayoutParams(180, 180);
                            holder.ivAttachement.setLayoutParams(new AbsListView.LayoutParams(singleParam));
                        }

                        // The stored path is parsed directly as the image URI.
                        holder.ivAttachement.
                                setImageURI(Uri.parse(new File(paths.get(position)).toString()));
                    }
                };
                attachmentAdapter.setItems(paths);

                noteView.getLlPicture().setVisibility(View.VISIBLE);
                // The column count and the picture area's width and height are computed by XUtil
                // from the picture count, with the same 3.5 divisor the cells use.
                noteView.getGvPicture().setNumColumns(XUtil.gvNumColumns(attachmentSize));
                noteView.getLlPicture().
                        setLayoutParams(new LinearLayout.LayoutParams(XUtil.gvWidth(attachmentSize, 3.5f),
                                XUtil.gvHeight(attachmentSize, 3.5f)));
                noteView.getGvPicture().setGravity(Gravity.LEFT);
                noteView.getGvPicture().setAdapter(attachmentAdapter);
                // A tap opens the picture pager at the tapped index and passes the paths wrapped
                // in a one-element list, the same shape this activity reads its notes from.
                noteView.getGvPicture().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(ctx,NotePicturePagerActivity.class);
                        intent.putExtra("current", position);
                        ArrayList list = new ArrayList();
                        list.add(paths);
                        intent.putParcelableArrayListExtra("key_list_data ", list);
                        startActivity(intent);
                    }
                });
            } else {
                noteView.getLlPicture().setVisibility(View.GONE);
            }

            // The title comes from the pager's current item rather than this position, because
            // neighbouring pages are built here too and must not replace the title with their own
            // tag.
            actionBar.setTitle(datas.get(mViewPager.getCurrentItem()).getTag());

            container.addView(noteView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The note id tag is how delNote and onActivityResult find this page among the pager's
            // children.
            noteView.setTag(data.getId());

            // Voice rows are queried after the view is added; only the first clip is shown, with
            // its length followed by two quote marks.
            List<NoteVoiceData> list_voice = null;
            try {
                QueryBuilder<NoteVoiceData, Integer> query_v = voiceDao.queryBuilder();
                query_v.where().eq("note_id", data.getId());
                list_voice = voiceDao.query(query_v.prepare());

            } catch ( SQLException e) {
                e.printStackTrace();
            }

           if (StrUtil.listNotNull(list_voice)) {
               final NoteVoiceData voiceData = list_voice.get(0);
               if (noteView != null) {
                   noteView.getLlVoice().setVisibility(View.VISIBLE);
                   noteView.getTvVoiceSecond().setText(voiceData.getVs()+"''");
                   noteView.getLlVoice().setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           playVoice(voiceData.getPath(),noteView);
                       }
                   });
               } else {
                   stopPlay();
                   noteView.getLlVoice().setVisibility(View.GONE);
               }
           } else {
               // Building a page without a voice clip stops any playback, even when that page is
               // only a neighbour being prepared.
               stopPlay();
           }

            return noteView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }


    /**
     * Stops and resets the player only while a clip is playing; errors go to the shared exception
     * handler.
     */
    private void stopPlay(){
        try {
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
        }catch (Exception e){
            CheckedExceptionHandler.handleException(e);
        }
    }

    /**
     * The player must be reset before setDataSource accepts a new source, also after a clip
     * failed to prepare. prepare runs synchronously on this thread.
     */
    private void playVoice(final String voicePath, final NoteView noteView){
        try {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.setDataSource(voicePath);
            player.prepare();
            player.start();

            // The listener is set again on each play. On completion it stops and resets the
            // player, so the next playVoice starts from the idle state.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {

                    try {
                        mp.stop();
                        mp.reset();
                    } catch (Exception e){
                        CheckedExceptionHandler.handleException(e);
                    }
                }
            });
        } catch (Exception e){
            CheckedExceptionHandler.handleException(e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped and released here, and so is the database helper.
        stopPlay();
        player.release();
        // Release happens only if getHelper acquired the helper, and the field is cleared
        // afterwards.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through backDo, which sets the result and finishes; the event still
        // reaches the default handler afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backDo();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Without a change the result is left unset, so the caller receives RESULT_CANCELED; the empty
     * intent carries no data.
     */
    private void backDo() {
        Intent back_intent = new Intent();
        if (bModify) {
            setResult(RESULT_OK,back_intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the session resume to the MobclickAgent analytics library, paired with the
        // onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are not checked. Any returned intent carrying a basedata
        // note replaces the current page's note and its shown content text.
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            NoteData noteData = (NoteData) data.getSerializableExtra("basedata");
            if (noteData != null) {
                datas.set(mViewPager.getCurrentItem(),noteData);
                // Only the content text of the page is refreshed; its time, place and pictures
                // stay as they were built.
                NoteView noteView = (NoteView) mViewPager.findViewWithTag(noteData.getId());

                noteView.getTvContent().setText(ExpressionUtil
                        .getExpressionString(noteData.getContent()));

                bModify = true;
            }
        }
    }
}
