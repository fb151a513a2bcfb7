/*
 * Shows the saved picture records as a staggered grid inside an activity that has an action bar.
 * The records are loaded newest id first on a background task, and the grid is redrawn from the
 * shared `datas` list. A long press stores the item's position in `curPosition` and opens a
 * quick-action menu. Its remark, delete and share actions all act on `datas.get(curPosition)`, so
 * the position must be set before the menu is shown. The add button opens an add screen for a
 * result, and returning from it reloads the whole list.
 */
package com.lordador.myhelper.modules.newui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.socialize.media.UMImage;
import com.lordador.androidutils.component.quickaction.ActionItem;
import com.lordador.androidutils.component.quickaction.QuickAction;
import com.lordador.androidutils.component.staggeredgridview.StaggeredGridView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.ShareUtil;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.base.PictureData;
import com.lordador.myhelper.modules.picture.PictureAddActivity;
import com.lordador.myhelper.modules.picture.PicturePagerActivity;
import com.lordador.myhelper.modules.view.adapter.PictureGridAdapter;
import com.lordador.myhelper.modules.view.base.BaseLFragment;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureGridAcitvity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("相册");
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only when the content container is empty, so a fragment the system
		// restores after recreation is not joined by a second one.
		if (fm.findFragmentById(android.R.id.content) == null) {
			// main content
			PictureGridFragment fragment = new PictureGridFragment();
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	public static class PictureGridFragment extends BaseLFragment {
		ArrayList<PictureData> datas = null;
		PictureGridAdapter mAdapter;
		TextView tvNull;
		private RuntimeExceptionDao<PictureData, Integer> pictureDao;
		private Activity mActivity;
		private QuickAction quickAction;
		private int curPosition;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			MenuItem item = menu.add("add");
			item.setIcon(R.drawable.add);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The item is matched by the same "add" title given to `menu.add`, not by an id. The
			// home case below closes the host activity.
			if (item.getTitle().equals("add")) {
				Intent newIntent = new Intent(mActivity, PictureAddActivity.class);
				// The request code is 100, but `onActivityResult` reloads for every code and
				// result.
				startActivityForResult(newIntent, 100);
			}
			switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();
				break;
			}
			return false;
		}
		
		/**
		 * Builds the menu once per view creation. The listener does not receive the picture, so it
		 * reads `datas` at `curPosition`, which the long-press handler sets just before showing
		 * the menu.
		 */
		public void initQuiclAction(){
			// action ids: 5 = remark, 1 = delete, 6 = share
			ActionItem markItem = new ActionItem(5,"备注");
			ActionItem delItem = new ActionItem(1, "删除");
			ActionItem shareItem = new ActionItem(6,"分享");
			quickAction = new QuickAction(mActivity, QuickAction.VERTICAL);
			quickAction.addActionItem(markItem);
			quickAction.addActionItem(delItem);
			quickAction.addActionItem(shareItem);
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					switch (actionId) {
					case 5:
						markDialog(datas.get(curPosition).getDescribe());
						break;
					case 1:
						// A stored preference decides whether deletion first asks for confirmation
						// or happens at once.
						if (StatedPerference.getDeleteShowDialog()) {
							DialogFragment newFragment = new XUtil.TwoAlertDialogFragment(
									R.drawable.icon_del, "删除") {
								public void doPositiveClick() {
									delPicture();
								}
								public void doNegativeClick() {
								}
							};
							newFragment.show(getActivity()
									.getSupportFragmentManager(), "dialog");
						} else {
							delPicture();
						}
						break;
					case 6:
						shareDo(datas.get(curPosition).getDescribe(), datas.get(curPosition).getPath());
						break;
					}
				}
			});
		}
		
		protected void shareDo(String describe,String path){
			Bitmap bitmap = XUtil.decodeSampledBitmapFromFile(path, 640,320);
			// When the file cannot be decoded and the bitmap is null, nothing is shared and no
			// message is shown.
			if(bitmap != null){
				ShareUtil.getInstance(mActivity).share(mActivity, describe, new UMImage(mActivity, bitmap));
			}
		}
		
		protected void markDo(String content){
			try {
				// The DAO is fetched lazily here as well, so this method still works if the field
				// was not set.
				if (pictureDao == null)
					pictureDao = getHelper().getPictureDataDao();
				PictureData data = datas.get(curPosition);
				data.setDescribe(content);
				if (data != null) {
					// The modify time is set before `update`, so the stored row and the in-memory
					// item carry the same time. Any exception goes to the handler, and no success
					// toast is shown.
					data.setModify_time(System.currentTimeMillis());
					pictureDao.update(data);
					datas.set(curPosition, data);
					mAdapter.setItems(datas);
					L.toastShort("修改成功~");
				}
			} catch (Exception e) {
				CheckedExceptionHandler.handleException(e);
			}
		}
		private void delPicture() {
			try {
				if (pictureDao == null)
					pictureDao = getHelper().getPictureDataDao();
				PictureData data = datas.get(curPosition);
				if (data != null) {
					// The row is deleted first. If that throws, the list entry and the file are
					// left untouched. Removing at `curPosition` shifts later items down one, so
					// grid positions stay aligned with `datas` after `setItems`.
					pictureDao.deleteById(data.getId());
					datas.remove(curPosition);
					mAdapter.setItems(datas);
					XUtil.delFile(data.getPath());
					L.toastShort("删除成功~");
				}
			} catch (Exception e) {
				CheckedExceptionHandler.handleException(e);
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater,container, savedInstanceState);	
			mActivity = getActivity();
			datas = new ArrayList<>();
			pictureDao = getHelper().getPictureDataDao();

			mAdapter = new PictureGridAdapter(mActivity) {
				public void setData(int position,PictureGridHolder holder) {
					// The binder reads the `datas` field at bind time, so it follows the list that
					// `onPostExecute` may replace.
					PictureData data = datas.get(position);
					if (StrUtil.notEmptyOrNull(data.getDescribe())) {
						holder.tvDescribe.setVisibility(View.VISIBLE);
						// The date from `getTime()` is shown together with the description, and
						// only when a description exists. Otherwise the text view is removed from
						// the layout.
						holder.tvDescribe.setText(TimeUtils.getChineseDate(new Date(data.getTime().longValue()))+" "+data.getDescribe());
					}else {
						holder.tvDescribe.setVisibility(View.GONE);
					}
					// The stored path goes through `replaceMiniPicturePath` before loading, and
					// the image view is hidden when the result is empty or null.
					String path = StrUtil.replaceMiniPicturePath(data.getPath());
					if (StrUtil.notEmptyOrNull(path)) {
						holder.ivIcon.setVisibility(View.VISIBLE);
						holder.ivIcon.setImageURI(Uri.parse(new File(path).toString()));
					}else {
						holder.ivIcon.setVisibility(View.GONE);
					}
				}
			};
			mAdapter.setItems(datas);
			// The same size is used for the gap between items and for the left and right padding,
			// so the outer edges match the inner gaps.
			int margin = getResources().getDimensionPixelSize(R.dimen.sp14);
			staggeredGridView.setItemMargin(margin); 
			staggeredGridView.setPadding(margin, 0, margin, 0); 
			
			staggeredGridView.setAdapter(mAdapter);
			initQuiclAction();
			staggeredGridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
				@Override
				public void onItemClick(StaggeredGridView parent, View view, int position,long id) {
					Intent intent = new Intent(mActivity,PicturePagerActivity.class);
					intent.putExtra("current", position);
					
					ArrayList list = new ArrayList<>();
					list.add(datas);
					intent.putParcelableArrayListExtra("key_list_data ", list);
					mActivity.startActivity(intent);
				}
			});
			
			staggeredGridView.setOnItemLongClickListener(new StaggeredGridView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(StaggeredGridView parent,View view, int position, long id) {
							// The position must be stored before `show`, because the menu's
							// actions read it later. Returning true marks the long press as
							// handled.
							curPosition = position;
							quickAction.show(view);
							return true;
						}
					});
			// The first load passes true, so `datas` is replaced rather than appended to.
			getData(true);
			return view;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Nothing is saved here, because `onCreateView` rebuilds `datas` from the database
			// each time.
			super.onSaveInstanceState(outState);
		}

		/**
		 * `bFirst` chooses between replacing and appending. If `datas` holds 3 items and the query
		 * returns 5, true leaves 5 and false leaves 8.
		 */
		private void getData(boolean bFirst) {
			GetData getData = new GetData();
			getData.execute(new Boolean[] { bFirst });
		}

		class GetData extends AsyncTask<Boolean, Integer, Integer> {
			// The pictures the query found, put into datas by onPostExecute.
			private List<PictureData> list;
			private boolean bFirst;

			@Override
			protected Integer doInBackground(Boolean... params) {
				try {
					bFirst = params[0];
					RuntimeExceptionDao<PictureData, Integer> simpleDao = getHelper().getPictureDataDao();
					QueryBuilder<PictureData, Integer> builder = simpleDao.queryBuilder();
					// Descending by id puts the highest id, the latest inserted row, at position
					// 0.
					builder.orderBy("id", false);
					list = simpleDao.query(builder.prepare());
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
				// The result is always 0. `onPostExecute` uses only the `list` field.
				return 0;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer ret) {
				super.onPostExecute(ret);
				// Runs on the UI thread after the query finishes, whether or not it threw. The list
				// is replaced here, on the thread where the grid and its taps read it.
				if(StrUtil.listNotNull(list)){
					// When the query found nothing or threw, this block is skipped and the adapter
					// is reset with the unchanged `datas`.
					if (bFirst)
						datas = new ArrayList<PictureData>();
					datas.addAll(list);
				}
				mAdapter.setItems(datas);
			}
		}
		private void markDialog(String oldDescribe) {
			DialogFragment newFragment = new XUtil.TwoEtAlertDialogFragment(
					"备注",oldDescribe) {
				public void doPositiveClick(String content) {
					// Empty input is ignored, so this dialog cannot clear a remark.
					if(StrUtil.notEmptyOrNull(content)){
						markDo(content);
					}
				}
				public void doNegativeClick() {
				}
			};
			newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Reloads with replacement after any result, including a cancelled add, so the grid
			// matches the database.
			getData(true);
		}
	}
}
