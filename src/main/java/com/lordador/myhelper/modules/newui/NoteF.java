/*
 * Shows the notes of one chosen tag in a paged list, with tag switching, text search, adding notes
 * and long-press actions. onCreateView restores the saved tag, reads the tag list, binds an
 * adapter to datas, wires the list listeners and loads the first page. getData runs a GetData task
 * that queries one page of the current tag off the UI thread, then replaces or extends datas on
 * the UI thread. A non-empty search query replaces datas directly and sets bSearch, which stops
 * paging until the query is cleared. curPosition is set by a click or long press and read by the
 * edit, copy, delete and shortcut actions.
 */
package com.lordador.myhelper.modules.newui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SearchViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.expression.ExpressionUtil;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.androidutils.component.quickaction.ActionItem;
import com.lordador.androidutils.component.quickaction.QuickAction;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.pullrefresh.PullToRefreshBase;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.base.NoteAttachmentData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.data.base.NoteVoiceData;
import com.lordador.myhelper.global.GlobalConstants;
import com.lordador.myhelper.modules.note.NoteAddActivity;
import com.lordador.myhelper.modules.note.NotePagerActivity;
import com.lordador.myhelper.modules.view.adapter.NoteAdapter;
import com.lordador.myhelper.modules.view.base.BaseBottomFragment;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoteF extends BaseBottomFragment {

	/**
	 * Distinct tag values read by initTagData, newest first; the menu gives the tag at index i the
	 * item id 1000 + i.
	 */
	private ArrayList<String> tags;

	/**
	 * Fetched from the helper on first use in delNote, as is voiceDao below.
	 */
	private RuntimeExceptionDao<NoteAttachmentData, Integer> attachmentDao;

	private RuntimeExceptionDao<NoteVoiceData, Integer> voiceDao;

	/**
	 * Tag whose notes GetData queries; it is saved through StatedPerference when chosen and read
	 * back in onCreateView.
	 */
	private String mTag;

	private NoteAdapter mAdapter;

	/**
	 * Rows the adapter draws by position; its size is also the offset of the next page, so it must
	 * hold exactly the rows already loaded.
	 */
	public List<NoteData> datas = null;

	private RuntimeExceptionDao<NoteData, Integer> dao = null;

	/**
	 * True while the search box holds text; it blocks paging and switches the empty-view text to
	 * "not found".
	 */
	private boolean bSearch = false;

	// 未返回的加载数
	private int loads = 0;

	private Activity mActivity;
	private TextView tvNull;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// invoked.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem item = menu.add("search");
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu sub = menu.addSubMenu("标签");
		sub.setIcon(R.drawable.tags);

		// tags must already be filled; onCreateView calls initTagData before the menu is built.
		for (int i = 0; i < tags.size(); i++) {
			// The item id is the tag's index plus 1000, which marks it as a tag item for
			// onOptionsItemSelected. For example, the third tag gets id 1002.
			sub.add(0, i + 1000, 0, tags.get(i));
		}
		sub.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add("add").setIcon(R.drawable.add)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();

		View searchView = SearchViewCompat.newSearchView(activity
				.getSupportActionBar().getThemedContext());
		// If no search view is returned, the search item gets no action view and the list cannot
		// be searched.
		if (searchView != null) {
			SearchViewCompat.setOnQueryTextListener(searchView,
					new SearchViewCompat.OnQueryTextListenerCompat() {
						@Override
						public boolean onQueryTextChange(String newText) {
							// A non-empty query matches content anywhere in any note, whatever the
							// tag, and runs on the UI thread; for "milk" the pattern is "%milk%".
							// An empty query restores the current tag's first page.
							if (StrUtil.notEmptyOrNull(newText)) {
								bSearch = true;
								try {
									QueryBuilder<NoteData, Integer> builder = dao
											.queryBuilder();
									builder.where()
											.like("content",
													"%"
															+ newText.toString()
																	.trim()
															+ "%");
									List<NoteData> datas = dao
											.query(builder.prepare());
									NoteF.this.datas = datas;
									mAdapter.setItems(NoteF.this.datas);
									loadComplete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								bSearch = false;
								getData(true);
							}
							return true;
						}
					});
			item.setActionView(searchView);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Request code 100 is also used by edit and the pager; onActivityResult reloads the first
		// page whatever code or result comes back.
		if (item.getTitle().equals("add")) {
			Intent newIntent = new Intent(mActivity, NoteAddActivity.class);
			startActivityForResult(newIntent, 100);
		}

		SubMenu subMenu = item.getSubMenu();

		// Tag items carry ids from 1000 up and their tag as title, which stays right when tags
		// has been read again since the menu was built. Items added by title alone, such as
		// "search" and "add", have id 0 and give a negative result, so they skip this branch.
		if (item.getItemId() - 1000 >= 0) {
			mTag = String.valueOf(item.getTitle());
			if (subMenu != null) {
				subMenu.setHeaderTitle(mTag);
			}
			StatedPerference.setNoteTag(mTag);
			getData(true);
		}
		return false;
	}

	private QuickAction quickAction;

	/**
	 * Builds the long-press popup; the action ids 1, 9, 8 and 10 are the cases of the switch
	 * below. Each action works on curPosition, not on pos.
	 */
	public void initQuiclAction() {
		ActionItem delItem = new ActionItem(1, "删除");
		ActionItem editItem = new ActionItem(9, "修改");
		ActionItem copyItem = new ActionItem(8, "复制");
		ActionItem sendToDeskItem = new ActionItem(10, "快捷方式");

		quickAction = new QuickAction(mActivity, QuickAction.VERTICAL);
		quickAction.addActionItem(delItem);
		quickAction.addActionItem(editItem);
		quickAction.addActionItem(copyItem);
		quickAction.addActionItem(sendToDeskItem);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (actionId) {
						case 1:
							// 删除
							if (StatedPerference.getDeleteShowDialog()) {
								DialogFragment newFragment = new XUtil.TwoAlertDialogFragment(
										R.drawable.icon_del, "删除") {

									@Override
									public void doPositiveClick() {
										delNote();
									}

									@Override
									public void doNegativeClick() {
									}
								};
								newFragment.show(getActivity()
										.getSupportFragmentManager(), "dialog");
							} else {
								delNote();
							}
							break;
						case 8:
							// 复制
							copyNote();
							break;
						case 9:
							// 修改
							editNote();
							break;
						case 10:
							sendToDesk();
							break;

						}
					}

				});
	}

	/**
	 * Opens the editor with the note under "basedata"; an out-of-range curPosition is caught and
	 * passed to the exception handler.
	 */
	private void editNote() {
		try {
			NoteData data = datas.get(curPosition);
			if (data != null) {
				Intent newIntent = new Intent(mActivity, NoteAddActivity.class);
				newIntent.putExtra("basedata", data);
				startActivityForResult(newIntent, 100);
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}

	/**
	 * Unlike editNote, this method and sendToDesk have no catch, so an out-of-range curPosition
	 * throws to the caller.
	 */
	private void copyNote() {
		NoteData data = datas.get(curPosition);
		StrUtil.copyText(mActivity, data.getContent());
	}

	private void sendToDesk() {
		NoteData data = datas.get(curPosition);

		XUtil.sendToDesktop(mActivity, data.getId(), data.getContent());

	}

	public void delNote() {
		try {
			// Deletes the note row by id, then its attachment and voice rows together with their
			// files. Each cleanup has its own try, so a failure in one does not stop the other or
			// the list update.
			NoteData data = datas.get(curPosition);
			if (data != null) {

				DatabaseHelper databaseHelper = getHelper();

				RuntimeExceptionDao<NoteData, Integer> simpleDao = databaseHelper
						.getNoteDataDao();

				simpleDao.deleteById(data.getId());

				if (attachmentDao == null)
					attachmentDao = getHelper().getNoteAttachmentDataDao();

				if (voiceDao == null)
					voiceDao = getHelper().getNoteVoiceDataDao();

				List<NoteAttachmentData> delAttas = new ArrayList<NoteAttachmentData>();
				List<Integer> attachmentIds = new ArrayList<Integer>();
				try {
					QueryBuilder<NoteAttachmentData, Integer> builder = attachmentDao
							.queryBuilder();
					// Attachments are linked through the note_id column; each file is removed from
					// disk, then all the rows are deleted by id in one call.
					builder.where().eq("note_id", data.getId());
					delAttas = attachmentDao.query(builder.prepare());
					if (StrUtil.listNotNull(delAttas)) {
						for (NoteAttachmentData att : delAttas) {
							attachmentIds.add(att.getId());
							XUtil.delFile(att.getPath());
						}

						attachmentDao.deleteIds(attachmentIds);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// 删除音频附件
				List<NoteVoiceData> delVoices = new ArrayList<NoteVoiceData>();
				List<Integer> voiceIds = new ArrayList<Integer>();
				try {
					QueryBuilder<NoteVoiceData, Integer> builder = voiceDao
							.queryBuilder();
					builder.where().eq("note_id", data.getId());
					delVoices = voiceDao.query(builder.prepare());
					if (StrUtil.listNotNull(delVoices)) {
						for (NoteVoiceData voice : delVoices) {
							voiceIds.add(voice.getId());
							XUtil.delFile(voice.getPath());
						}

						voiceDao.deleteIds(voiceIds);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				L.toastShort("已删除");
				// Removing by position keeps datas in step with what is shown without querying
				// again.
				datas.remove(curPosition);
				// If rows remain they are shown again. If the tag is now empty, the first tag of
				// the fresh tag list becomes current and its first page loads. With no tags left,
				// the list just stays empty.
				if (StrUtil.listNotNull(datas)) {
					mAdapter.setItems(datas);
				} else if (StrUtil.listNotNull(tags)) {
					// The tags are read again first, so the emptied tag is no longer the first.
					initTagData();
					if (StrUtil.listNotNull(tags))
						mTag = tags.get(0);
					getData(true);
				}
				loadComplete();

			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}

	/**
	 * The list is replaced before the query, so if the query fails tags is empty rather than null
	 * and the menu loop still works.
	 */
	private void initTagData() {
		try {
			if (dao == null)
				dao = getHelper().getNoteDataDao();
			tags = new ArrayList<String>();
			QueryBuilder<NoteData, Integer> builder = dao.queryBuilder();
			// Only the tag column is selected, so each returned note carries just its tag.
			builder.selectColumns("tag").distinct();
			builder.orderBy("time", false);
			List<NoteData> list = dao.query(builder.prepare());
			if (StrUtil.listNotNull(list)) {
				for (NoteData note : list) {
					tags.add(note.getTag());
				}
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity = getActivity();
		// The tag is restored before the first getData call, which filters on it.
		mTag = StatedPerference.getNoteTag();

		datas = new ArrayList<NoteData>();
		dao = getHelper().getNoteDataDao();
		initTagData();

		mAdapter = new NoteAdapter(mActivity) {

			@Override
			public void setData(int position, NoteViewHolder holder) {

				// Rows are read from the field, not from the adapter's items, so every change to
				// datas is followed by setItems to keep the count and the rows in agreement.
				NoteData data = NoteF.this.datas.get(position);

				if (StrUtil.notEmptyOrNull(data.getContent())) {
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.tvContent.setText(ExpressionUtil
							.getExpressionString(data.getContent()));
				} else {
					holder.tvContent.setVisibility(View.GONE);
				}

				if (StrUtil.notEmptyOrNull(data.getTag())) {
					holder.tvTag.setVisibility(View.VISIBLE);
					// The tag is drawn with a leading dash, e.g. "work" shows as "-work".
					holder.tvTag.setText("-" + data.getTag());
				} else {
					holder.tvTag.setVisibility(View.GONE);
				}

				if (data.getTime() != null) {
					holder.tvTime.setVisibility(View.VISIBLE);
					// getTime holds epoch milliseconds, as new Date(long) expects.
					holder.tvTime.setText(TimeUtils.getChineseDate(new Date(data.getTime())));
				} else {
					holder.tvTime.setVisibility(View.GONE);
				}
			}
		};
		mAdapter.setItems(datas);
		lvBase.setAdapter(mAdapter);

		initQuiclAction();

		lvBase.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 减去ListView的header数
				curPosition = position - lvBase.getHeaderViewsCount();

				quickAction.show(view);
				// Returning true consumes the long press, so a normal click is not also handled.
				return true;
			}
		});

		plListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去ListView的header数
				curPosition = position - lvBase.getHeaderViewsCount();

				// Opens the pager at the tapped index; a return from it reloads the first page.
				Intent intent = new Intent(mActivity, NotePagerActivity.class);
				intent.putExtra("current", curPosition);
				ArrayList list = new ArrayList();
				list.add(datas);
				intent.putParcelableArrayListExtra("key_list_data ", list);

				startActivityForResult(intent, 100);

			}
		});

		initListView();

		getData(true);

		return view;
	}

	// 当前位置
	private int curPosition;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void initListView() {
		tvNull = new TextView(mActivity);
		tvNull.setGravity(Gravity.CENTER);
		tvNull.setText("无内容,赶紧记事吧~");

		// Pull-down refresh is off; more rows load only when the last item becomes visible.
		plListView.setPullToRefreshEnabled(false);

		plListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 上拉加载, once every load has handed over its rows, as the next page
						// starts after the rows in datas.
						if (!bSearch && loads == 0) {
							getData(false);
						} else {
							loadComplete();
						}

					}
				});
	}

	/**
	 * loads is raised here and lowered in onPostExecute, both on the UI thread, so it counts tasks
	 * whose rows are not yet in datas.
	 */
	private void getData(boolean bFirst) {
		GetData getData = new GetData();
		loads++;
		getData.execute(bFirst);
	}

	class GetData extends AsyncTask<Boolean, Integer, Integer> {

		// 新的数据, put into datas by onPostExecute on the UI thread.
		private List<NoteData> list;
		private boolean bFirst;

		@Override
		protected Integer doInBackground(Boolean... params) {
			try {
				bFirst = params[0];
				if (dao == null)
					dao = getHelper().getNoteDataDao();
				QueryBuilder<NoteData, Integer> builder = dao.queryBuilder();
				// mTag is read when the task runs, so a tag chosen just before getData is the one
				// queried.
				builder.where().eq("tag", mTag);

				// The first page takes the DB_PAGE_SIZE highest ids. A later page skips the rows
				// already loaded: with a page size of 20 and 20 rows shown, it returns the 21st to
				// 40th newest.
				if (params[0]) {
					builder.orderBy("id", false).limit(
							(long) GlobalConstants.DB_PAGE_SIZE);
				} else {

					builder.orderBy("id", false)
							.limit((long) GlobalConstants.DB_PAGE_SIZE)
							.offset((long) datas.size());
				}
				// 新的数据
				list = dao.query(builder.prepare());

			} catch (Exception e) {
				CheckedExceptionHandler.handleException(e);
			}
			// The result is not used; onPostExecute works from the list and bFirst fields.
			return 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			super.onPostExecute(ret);
			loads--;
			// The list is replaced only after the query has run, so the old rows stay intact
			// if the query throws; and only here on the UI thread, where the adapter reads it.
			if (bFirst && list != null) {// 清空数据
				datas = new ArrayList<NoteData>();
			}

			if (StrUtil.listNotNull(list)) {
				datas.addAll(list);
			}
			loadComplete();
			mAdapter.setItems(datas);

			// While searching, an empty result shows the "not found" text as the empty view.
			if (bSearch) {
				tvNull.setText("没有找到相关内容~");
				plListView.setEmptyView(tvNull);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any return from an activity started here reloads the current tag's first page.
		getData(true);
	}

}
