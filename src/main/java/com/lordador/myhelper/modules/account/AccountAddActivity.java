/*
 * Lets the user enter a new spending or edit an existing one. onCreate fills the fields from a
 * passed entry, if there is one, and shows a grid of earlier tags that can be tapped into the tag
 * field. The save menu item parses the amount, then updates the passed entry's row or inserts a
 * new one, both with type 1, and closes with RESULT_OK. dao is set first in onCreate because the
 * tag query below uses it.
 */
package com.lordador.myhelper.modules.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.tag.TagGridView;
import com.lordador.myhelper.R;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.modules.base.BaseActivity;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 记一笔支出,或修改"basedata"传来的那一笔
 */
public class AccountAddActivity extends BaseActivity {

	private EditText etMoney, etTag, etRemark;
	/**
	 * Non-null only when editing; its id and time are kept on save.
	 */
	private AccountData baseData;
	private RuntimeExceptionDao<AccountData, Integer> dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_account_add);
		dao = getHelper().getAccountDataDao();
		etMoney = (EditText) findViewById(R.id.etMoney);
		etTag = (EditText) findViewById(R.id.etTag);
		etRemark = (EditText) findViewById(R.id.etRemark);

		baseData = (AccountData) getIntent().getSerializableExtra("basedata");
		if (baseData != null) {
			getSupportActionBar().setTitle("修改账目");
			// The ##.## pattern shows at most two decimals and drops trailing zeros, so 12.50
			// shows as 12.5 and 3.0 as 3.
			etMoney.setText(new DecimalFormat("##.##").format(baseData.getMoney()));
			etTag.setText(baseData.getTag());
			etRemark.setText(baseData.getRemark());
		} else {
			getSupportActionBar().setTitle("记账");
		}

		TagGridView tagGridView = new TagGridView(this) {
			@Override
			public void setData(String tag) {
				etTag.setText(tag);
				// Moves the cursor to the end of the tapped tag so typing continues after it.
				etTag.setSelection(tag.length());
			}

			@Override
			public void setItemLongClick(String tag) {
			}
		};
		((LinearLayout) findViewById(R.id.llTags)).addView(tagGridView);
		tagGridView.initGV(usedTags());
	}

	/**
	 * 用过的标签,最近用的在前
	 */
	private ArrayList<String> usedTags() {
		// A LinkedHashSet keeps each tag at its first appearance, and the rows arrive newest
		// first, so each tag sits at its latest use: tags A, B, A from newest to oldest give [A,
		// B].
		LinkedHashSet<String> tags = new LinkedHashSet<String>();
		try {
			QueryBuilder<AccountData, Integer> builder = dao.queryBuilder();
			builder.orderBy("time", false);
			List<AccountData> list = dao.query(builder.prepare());
			for (AccountData data : list) {
				if (StrUtil.notEmptyOrNull(data.getTag())) {
					tags.add(data.getTag());
				}
			}
		} catch (Exception e) {
			// On a query error the tags gathered so far are still returned, so the grid may be
			// partial or empty.
			CheckedExceptionHandler.handleException(e);
		}
		return new ArrayList<String>(tags);
	}

	private void saveAccount() {
		double money;
		try {
			// Empty or non-numeric text throws here, so nothing is saved and the screen stays open
			// with a hint.
			money = Double.parseDouble(etMoney.getText().toString().trim());
		} catch (NumberFormatException e) {
			L.toastShort("请输入金额~");
			return;
		}
		String tag = etTag.getText().toString().trim();
		String remark = etRemark.getText().toString().trim();
		if (baseData != null) {
			// Rebuilt with the old id and time, so dao.update rewrites that same row and the entry
			// keeps its original date.
			AccountData data = new AccountData(money, tag, remark, 1, baseData.getTime());
			data.setId(baseData.getId());
			dao.update(data);
		} else {
			dao.create(new AccountData(money, tag, remark, 1, System.currentTimeMillis()));
		}
		// Tells the caller that a row was written before this screen closes.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("save");
		item.setIcon(R.drawable.save);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Matched by the title given in onCreateOptionsMenu; the two strings must stay equal or
		// the save button does nothing.
		if (item.getTitle().equals("save")) {
			saveAccount();
		}
		return false;
	}
}
