/*
 * Shows stored checklist rows in a list whose header row is a text input, where pressing Enter
 * saves a new row. Tapping a row opens a popup to mark it done, reopen it or post it as a
 * notification, and a long press opens one to delete, edit or copy it. Rows load in pages on a
 * background AsyncTask, and reaching the last item fetches the next page after the rows already
 * held. Adds, edits and status changes reload the first page, while a delete removes the row
 * locally. The action-bar search swaps in matching rows and pauses paging until the query is
 * cleared.
 */
package com.lordador.myhelper.modules.newui;

import android.app.Activity;
import android.app.NotificationManager;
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
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.quickaction.ActionItem;
import com.lordador.androidutils.component.quickaction.QuickAction;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.pullrefresh.PullToRefreshBase;
import com.lordador.myhelper.component.utils.NotificationHelper;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.component.view.EditView;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.global.GlobalConstants;
import com.lordador.myhelper.modules.view.adapter.ChekListAdapter;
import com.lordador.myhelper.modules.view.base.BaseBottomFragment;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckListF extends BaseBottomFragment {
	private Activity mActivity;
	private ChekListAdapter mAdapter;
	/**
	 * Rows on screen, in the order the adapter shows them: a first-page load or a search replaces
	 * this list and a next-page load appends to it.
	 */
	private List<CheckListData> datas = null;
	private TextView tvNull;
	/**
	 * quickAction is rebuilt on every tap so its first entry fits the tapped row, while
	 * quickActionLong is built once in onCreateView.
	 */
	private QuickAction quickAction,quickActionLong;
	/**
	 * Holds an index into datas, not a ListView position, because the header offset is already
	 * subtracted; the popup actions read it later.
	 */
	private int curPosition;//点击项
	private RuntimeExceptionDao<CheckListData, Integer> dao = null;
	private EditView editView;
	/**
	 * True while a non-empty search query is shown; it stops last-item paging from appending
	 * unfiltered rows to the search results.
	 */
	private boolean bSearch = false;
	/**
	 * getData adds one and onPostExecute subtracts one, so zero means no page query is still
	 * waiting to hand over its rows.
	 */
	private int loads = 0;//未返回的加载数
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the search item does not appear.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String SEARCH = "Search";
        MenuItem item = menu.add(SEARCH);
        item.setIcon(android.R.drawable.ic_menu_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SherlockFragmentActivity activity = (SherlockFragmentActivity) getActivity();
        View searchView = SearchViewCompat
                .newSearchView(activity.getSupportActionBar().getThemedContext());
        // SearchViewCompat gives null where the platform has no SearchView, and the menu item then
        // stays without an action view.
        if (searchView != null) {
            SearchViewCompat.setOnQueryTextListener(searchView,
                    new SearchViewCompat.OnQueryTextListenerCompat() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            // Non-empty text runs the query at once on the UI thread; cleared text
                            // drops the search state and reloads the first page.
                            if(StrUtil.notEmptyOrNull(newText)){
                            	bSearch = true;
                            	try {
                                	QueryBuilder<CheckListData,Integer> queryBuilder = dao.queryBuilder();
                        	        // The text is trimmed and wrapped in wildcards, so typing "
                        	        // milk " matches any content containing "milk".
                        	        queryBuilder.where().like("content", "%" + newText.toString().trim() + "%");
                        	        List<CheckListData> datas = dao.query(queryBuilder.prepare());
                        	        // The local list shadows the field, so it is assigned here so
                        	        // that tap indices and the adapter both refer to the filtered
                        	        // rows.
                        	        CheckListF.this.datas = datas;
        							mAdapter.setItems(CheckListF.this.datas);
                        			loadComplete();
        						} catch (Exception e) {
        							e.printStackTrace();
        						}
                            }else{
                            	bSearch = false;
                            	getData(true);
                            }
                            return true;
                        }
                    });
            item.setActionView(searchView);
        }
	    
	}
	
	/**
	 * 设置quickaction
	 */
	public void initQuiclAction(boolean bFinish){
		// The ids 3, 4 and 11 are the values the listener below switches on: a finished row gets
		// the restart entry, an open row gets the finish entry, and both get notify.
		ActionItem restartItem = new ActionItem(4, "重启");
		ActionItem finishItem = new ActionItem(3, "完成");
		ActionItem notifyItem = new ActionItem(11, "通知");
		quickAction = new QuickAction(mActivity, QuickAction.VERTICAL);
		if(bFinish)
			quickAction.addActionItem(restartItem);
		else
			quickAction.addActionItem(finishItem);
		quickAction.addActionItem(notifyItem);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// 3 marks the row done and 4 reopens it; both save the row and reload the first
				// page.
				switch (actionId) {
				case 3:
					doBFinish(true);
					break;
				case 4:
					doBFinish(false);
					break;
				case 11:
					notifyCheckList();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 设置quickaction
	 */
	public void initLongQuiclAction(){
		// The ids 1, 2 and 8 are the values the switch below matches.
		ActionItem delItem = new ActionItem(1, "删除");
		ActionItem editItem = new ActionItem(2, "修改");
		ActionItem copyItem = new ActionItem(8, "复制");
		quickActionLong = new QuickAction(mActivity, QuickAction.VERTICAL);
		quickActionLong.addActionItem(delItem);
		quickActionLong.addActionItem(editItem);
		quickActionLong.addActionItem(copyItem);
		quickActionLong.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 4:
					doBFinish(false);
					break;
				case 1:
					// A stored preference decides whether deletion waits for a confirm dialog or
					// runs at once.
					if(StatedPerference.getDeleteShowDialog()){
						DialogFragment newFragment = new XUtil.TwoAlertDialogFragment(R.drawable.icon_del,"删除") {
							
							@Override
							public void doPositiveClick() {
								delCheckList();
							}
							
							@Override
							public void doNegativeClick() {
								
							}
						};
						newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
					}else{
						delCheckList();
					}
					break;
				case 2:
					// The edit dialog is prefilled with the current content, and an empty result
					// is ignored.
					String name = datas.get(curPosition).getContent();
					DialogFragment newFragment = new XUtil.TwoEtAlertDialogFragment("修改",name) {
						@Override
						public void doPositiveClick(String editStr) {
							if(StrUtil.notEmptyOrNull(editStr)){
								updateChekListDo(editStr);
							}
						}
						@Override
						public void doNegativeClick() {
							
						}
					};
					newFragment.show(getSherlockActivity().getSupportFragmentManager(), "dialog");
					break;
				case 8:
					copyCheckList();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 复制
	 */
	private void copyCheckList(){
		CheckListData data = datas.get(curPosition);
		StrUtil.copyText(mActivity, data.getContent());
	}
	
	
	/**
	 * 通知
	 */
	private void notifyCheckList(){
		CheckListData data = datas.get(curPosition);
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Activity.NOTIFICATION_SERVICE);
		// The notification title follows the row's finish state and the content becomes its text.
		NotificationHelper.showMessageNotification(mActivity, nm, data.isbFinish()?"已完成":"未完成", data.getContent(), data.getId(),3,true);
	}
	
	/**
	 * 删除
	 */
	private void delCheckList(){
		try {
			// The row is deleted by id and the same index is removed from datas instead of
			// reloading, so the next page offset drops by one.
			RuntimeExceptionDao<CheckListData, Integer> simpleDao = getHelper().getCheckListDataDao();
			CheckListData data = datas.get(curPosition);
			if(data!=null){
				simpleDao.deleteById(data.getId());
				L.toastShort("已删除");
				datas.remove(curPosition);
				mAdapter.setItems(datas);
    			loadComplete();
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mActivity = this.getActivity();
		
		editView = new EditView(mActivity) {
			@Override
			public void enterKeyDo() {
				// Only trimmed, non-empty input creates a row, and the field is cleared afterwards
				// so the next entry starts empty.
				String content = editView.getEtInput().getText().toString().trim();
				if(StrUtil.notEmptyOrNull(content)){
					addChekListDo(content);
					editView.getEtInput().setText("");
				}
			}
		};
		editView.getEtInput().setHint("输入安排然后回车试试吧~");
		datas = new ArrayList<CheckListData>();
		dao = getHelper().getCheckListDataDao();
		// setData reads datas by position. A finished row gets a light gray background and its
		// time as a month-day date (hidden if null); an open row gets grey2 and no time.
		mAdapter = new ChekListAdapter(mActivity) {
			@Override
			public void setData(int position, ChekListViewHolder holder) {
				CheckListData data = datas.get(position);
				if(StrUtil.notEmptyOrNull(data.getContent())){
					holder.tvContent.setVisibility(View.VISIBLE);
					holder.tvContent.setText(data.getContent());
				}else{
					holder.tvContent.setVisibility(View.GONE);
				}
				if(data.isbFinish()){
					if(data.getTime() != null){
						holder.tvTime.setVisibility(View.VISIBLE);
						holder.tvTime.setText(TimeUtils.getMDDate(new Date(data.getTime()))); 
					}else{
						holder.tvTime.setVisibility(View.GONE);
					}
					holder.tvContent.setTextColor(getResources().getColor(R.color.black));
					holder.llBg.setBackgroundColor(getResources().getColor(R.color.light_gray));
				}else{
					holder.tvContent.setTextColor(getResources().getColor(R.color.black));
					holder.llBg.setBackgroundColor(getResources().getColor(R.color.grey2));
					holder.tvTime.setVisibility(View.GONE);
				}
			}
		};
		mAdapter.setItems(datas);
		// The header is added before setAdapter, and from then on click positions count it, so the
		// handlers subtract getHeaderViewsCount.
		lvBase.addHeaderView(editView);
		lvBase.setAdapter(mAdapter);
		lvBase.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 点击头部输入框时不处理
				if(position < lvBase.getHeaderViewsCount()){
					return;
				}
				// With one header, tapping list position 3 selects datas index 2.
				curPosition = position - lvBase.getHeaderViewsCount();//-1,由于添加了plist的heardview
				CheckListData data = datas.get(curPosition);
				initQuiclAction(data.isbFinish());
				quickAction.show(v);
			}
		});
		lvBase.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// A long press on the header input row is ignored. Returning true keeps the normal
				// click handling from running after the long press.
				if(position >= lvBase.getHeaderViewsCount()){
				    curPosition = position - lvBase.getHeaderViewsCount();//-1,由于添加了plist的heardview
				    quickActionLong.show(itemView);
				}
				return true;
			}
		});
		// The long-press popup must exist before any long press; initListView sets up paging, then
		// the first page loads.
		initLongQuiclAction();
		initListView();
	    getData(true);
	    
		return view;
	}
	
	private void updateChekListDo(String editStr) {
		RuntimeExceptionDao<CheckListData, Integer> dao = getHelper().getCheckListDataDao();
		try {
			CheckListData data = datas.get(curPosition);
			data.setContent(editStr);
			if(data!=null){
				// The new content and modify time are saved, then the first page reloads so the
				// list shows stored values in query order.
				data.setModify_time(System.currentTimeMillis());
				dao.update(data);
				getData(true);
				L.toastShort("修改成功~");
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}
	/**
	 * 设置下是否完成
	 * @param bFinish
	 */
	private void doBFinish(boolean bFinish) {
		try {
			if(dao == null){
				dao = getHelper().getCheckListDataDao();
			}
			CheckListData data = datas.get(curPosition);
			data.setbFinish(bFinish);
			if(data!=null){
				// A finish time is stamped only when marking done, and reopening leaves the
				// earlier finish time in place.
				if(bFinish)data.setFinish_time(System.currentTimeMillis());
				data.setModify_time(System.currentTimeMillis());
				dao.update(data);
				// Reloading moves the row between the open and finished groups, since the query
				// sorts on bFinish first.
				getData(true);
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	class GetData extends AsyncTask<Boolean, Integer, Integer> {
		// The rows the query found, put into datas by onPostExecute on the UI thread.
		private List<CheckListData> list;
		private boolean bFirst;

		@Override
		protected Integer doInBackground(Boolean... params) {
			try {
				// bFirst is kept so onPostExecute knows whether to replace or append.
				bFirst = params[0];
				if(dao == null){
					dao = getHelper().getCheckListDataDao();
				}
				QueryBuilder<CheckListData,Integer> queryBuilder = dao.queryBuilder();
				// Sorting is ascending on bFinish, then descending on id within each group.
				queryBuilder.orderBy("bFinish", true).orderBy("id", false);
				if(params[0]){
					queryBuilder.orderBy("id", false).limit(Long.valueOf(GlobalConstants.DB_PAGE_SIZE));
				}else{
					// Next page: if datas holds 40 rows, the offset of 40 skips those and returns
					// the following page.
					queryBuilder.orderBy("id", false).limit(Long.valueOf(GlobalConstants.DB_PAGE_SIZE)).offset(Long.valueOf(datas.size()));
				}
				list = dao.query(queryBuilder.prepare());
			} catch (Exception e) {
				CheckedExceptionHandler.handleException(e);
			}
			// The return value is not read; on an exception list stays null and onPostExecute
			// leaves datas unchanged.
			return 0;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer ret) {
			// datas changes only here on the UI thread, where the adapter reads it, and the
			// adapter is told at once.
			super.onPostExecute(ret);
			loads--;
			// An empty or null result keeps the old rows, even on a first-page load.
			if(StrUtil.listNotNull(list)){
				if(bFirst){
					datas = new ArrayList<CheckListData>();
				}
				datas.addAll(list);
			}
			loadComplete();
			mAdapter.setItems(datas);
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Any returning activity result reloads the first page, whatever its codes.
			getData(true);
	}
	
	private void addChekListDo(String name) {
		RuntimeExceptionDao<CheckListData, Integer> dao = getHelper().getCheckListDataDao();
		try {
			CheckListData data = new CheckListData(name);
			if(data!=null){
				// The row is inserted, then the first page reloads so it appears in query order.
				dao.create(data);
				getData(true);
			}
		} catch (Exception e) {
			CheckedExceptionHandler.handleException(e);
		}
	}
	

	public void initListView(){
    		tvNull = new TextView(mActivity);
    		tvNull.setGravity(Gravity.CENTER);
    		tvNull.setText("无清单,赶紧安排吧~");
    		// Pull-to-refresh is switched off, so the only load trigger here is reaching the last
    		// item.
    		plListView.setPullToRefreshEnabled(false);
		plListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// While a search is shown, or a load has not yet handed over its rows (the next
				// page starts after the rows in datas), reaching the last item only ends the
				// loading state and does not fetch a next page.
				if(!bSearch && loads == 0){
					getData(false);
				}else{
					loadComplete();
				}
			}
		});
	}
	
    private void getData(boolean bFirst){
    		GetData getData = new GetData();
    		// The counter goes up before execute, so a last-item event that comes before this load
    		// finishes sees it pending.
    		loads++;
		getData.execute(bFirst) ;
    }

}
