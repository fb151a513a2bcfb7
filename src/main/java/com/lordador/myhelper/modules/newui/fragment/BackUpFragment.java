/*
 * Exports the app's notes, checklists and account records from the ORMLite database into text
 * files on external storage, and opens the most recent export in a viewer. Each export button
 * starts an AsyncTask: doInBackground queries the table ordered by time, passes the rows to a
 * writer method, and returns 1 on success or 0 on failure, and onPostExecute turns that code into
 * a toast. Each writer saves the file name it used in StatedPerference, and the matching open
 * button rebuilds the path from that saved name. The database helper and the three DAOs are fields
 * shared by all tasks; they are created lazily, and the helper is released in onDestroy.
 */
package com.lordador.myhelper.modules.newui.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.alibaba.fastjson.JSON;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.lordador.androidutils.component.ormlite.DatabaseHelper;
import com.lordador.myhelper.R;
import com.lordador.myhelper.component.utils.XUtil;
import com.lordador.myhelper.data.base.AccountData;
import com.lordador.myhelper.data.base.CheckListData;
import com.lordador.myhelper.data.base.NoteData;
import com.lordador.myhelper.global.SharedApplication;
import com.lordador.myhelper.utils.DeviceUtil;
import com.lordador.myhelper.utils.L;
import com.lordador.myhelper.utils.StrUtil;
import com.lordador.myhelper.utils.TimeUtils;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;
import com.lordador.myhelper.utils.file.PathUtil;
import com.lordador.myhelper.utils.sp.StatedPerference;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

/**
 * Handles every button in the layout itself through onClick, so each button only needs its id
 * listed in the switch.
 */
public class BackUpFragment extends SherlockFragment implements View.OnClickListener {

    private View view;
    private Button btnExportNote;
    private Button btnExportCheckList;
    private Button btnExportAccount;
    private Button btnBackUpData;
    private Button btnAllOpen;
    private Button btnNoteOpen;
    private Button btnCheckListOpen;
    private Button btnAccountOpen;

    /**
     * Stays null until getHelper first runs; onDestroy releases it and sets it back to null, so a
     * later getHelper would acquire a fresh one.
     */
    private DatabaseHelper databaseHelper = null;
    /**
     * The DAO fields are filled lazily: initData fills only the note DAO, and each task fills any
     * DAO it finds still null before querying.
     */
    private RuntimeExceptionDao<NoteData, Integer> noteDao = null;
    private RuntimeExceptionDao<CheckListData, Integer> checkListDao = null;
    private RuntimeExceptionDao<AccountData, Integer> accountListDao = null;

    /**
     * OpenHelperManager counts its users, so the null check makes this fragment acquire the helper
     * at most once, and that matches the single releaseHelper call in onDestroy. It uses the
     * application context rather than the activity, so the helper does not hold on to the
     * activity.
     */
    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(SharedApplication
                    .getInstance().ctx, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only when getHelper actually acquired a helper, which keeps OpenHelperManager's
        // use count balanced.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ac_backup, null);

        // initView needs the inflated view to find the buttons, and initData is what acquires the
        // database helper while the view is created.
        initView();
        initData();

        return view;
    }

    private void initData() {
        // Only the note DAO is fetched here; the checklist and account DAOs are obtained on first
        // use inside their tasks.
        noteDao = getHelper().getNoteDataDao();
    }

    private void initView() {

        btnExportNote = (Button) view.findViewById(R.id.btnExportNote);
        btnExportCheckList = (Button) view.findViewById(R.id.btnExportCheckList);
        btnExportAccount = (Button) view.findViewById(R.id.btnExportAccount);
        btnBackUpData = (Button) view.findViewById(R.id.btnBackUpData);

        btnAllOpen = (Button) view.findViewById(R.id.btnAllOpen);
        btnNoteOpen = (Button) view.findViewById(R.id.btnNoteOpen);
        btnCheckListOpen = (Button) view.findViewById(R.id.btnCheckListOpen);
        btnAccountOpen = (Button) view.findViewById(R.id.btnAccountOpen);

        btnExportNote.setOnClickListener(this);
        btnExportCheckList.setOnClickListener(this);
        btnExportAccount.setOnClickListener(this);
        btnBackUpData.setOnClickListener(this);

        btnAllOpen.setOnClickListener(this);
        btnNoteOpen.setOnClickListener(this);
        btnCheckListOpen.setOnClickListener(this);
        btnAccountOpen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Export cases start background work and return at once. Open cases build a path from the
        // data directory, a fixed subdirectory and the file name the last export stored. For
        // example, a stored name myhelper_note_T.txt gives dataPath/backup/myhelper_note_T.txt.
        switch (v.getId()) {
            case R.id.btnExportNote:
                exportNote();
                break;

            case R.id.btnNoteOpen:
                String path = PathUtil.getDataPath() + "/backup/"
                        + StatedPerference.getBackupNotePath();
                openFile(path);
                break;

            case R.id.btnExportCheckList:
                exportCheckList();
                break;

            case R.id.btnCheckListOpen:
                path = PathUtil.getDataPath() + "/backup/"
                        + StatedPerference.getBackupCheckListPath();
                openFile(path);
                break;

            case R.id.btnExportAccount:
                exportAccount();
                break;

            // backUpAccount stores the account name twice, and the CSV name is stored last, so
            // this button opens the .csv file rather than the .txt one.
            case R.id.btnAccountOpen:
                path = PathUtil.getDataPath() + "/backup/"
                        + StatedPerference.getBackupAccountPath();
                openFile(path);
                break;

            case R.id.btnBackUpData:
                backUpDo();
                break;

            case R.id.btnAllOpen:
                // The full backup goes in backup/data/, one level below the single-table exports,
                // so this path needs the extra segment.
                path = PathUtil.getDataPath() + "/backup/data/"
                        + StatedPerference.getBackupAllPath();
                openFile(path);
                break;
        }
    }

    /**
     * Starts the full backup; the GetDataAll task later calls the three-list overload of backUpAll
     * on its worker thread.
     */
    private void backUpDo() {
        backUpAll();
    }

    private void backUpAll() {
        GetDataAll getData = new GetDataAll();
        getData.execute();
    }

    /**
     * Appends every record's JSON object in a row with no separator or enclosing array. For
     * example, two notes give {...}{...}, so the file is not a single JSON document, and anything
     * reading it back must split the objects itself. Notes come first, then checklists, then
     * accounts, each in the time order of the query. Returns 1 once the file is written, else 0.
     */
    private int backUpAll(List<NoteData> noteList,
                           List<CheckListData> checkListList, List<AccountData> accountList) {

        // Each row is turned into a JSON object and appended directly, so the lists only need to
        // be non-null; an empty list adds nothing.
        StringBuffer allStr = new StringBuffer();
        //note
        for (NoteData data : noteList) {
            allStr.append(JSON.toJSON(data));
        }
        //checkList
        for (CheckListData data : checkListList) {
            allStr.append(JSON.toJSON(data));
        }
        //account
        for (AccountData data : accountList) {
            allStr.append(JSON.toJSON(data));
        }
        //执行导出
        try {
            if (DeviceUtil.isSDCardAvailable()) {
                String PATH = PathUtil.getDataPath() + "/backup/data/";
                String FILENAME = "myhelper_data_" + TimeUtils.getBackUpTime()
                        + ".txt";
                // The name is stored before the file is written, so if the write then throws, the
                // open button still points at this new name.
                StatedPerference.setBackupAllPath(FILENAME);
                File fileDir = new File(PATH);
                File file = new File(PATH + FILENAME);
                try {
                    if (!fileDir.exists()) {
                        // mkdirs is used here because the target is the nested backup/data/ path,
                        // and it also creates any missing parent directories.
                        fileDir.mkdirs();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Opening the stream creates or truncates the file whether or not the
                // createNewFile step above succeeded; an exception from here on reaches the outer
                // catch and leads to a return of 0.
                FileOutputStream outputStream = new FileOutputStream(file);
                // getBytes uses the platform default charset, so that charset decides how any
                // non-ASCII text is encoded.
                outputStream.write((allStr.toString()).getBytes());
                outputStream.close();
                L.i("所有数据备份完毕~");
                return 1;
            } else {
                L.toastShort("备份失败,请检查sdcard~");
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
        return 0;
    }

    /**
     * The intent comes from XUtil.getTextFileIntent. If startActivity throws, for example because
     * no activity can handle the intent, the exception is only printed and the user sees nothing.
     */
    private void openFile(String path) {
        Intent openFileIntent = XUtil.getTextFileIntent(path);
        try {
            startActivity(openFileIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exportNote() {
        GetDataNote getData = new GetDataNote();
        getData.execute();
    }

    /**
     * Queries every note on a worker thread and returns backUpNote's code. onPostExecute runs on
     * the UI thread and picks the success toast for 1 and the failure toast otherwise.
     */
    class GetDataNote extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            try {
                if (noteDao == null) {
                    noteDao = getHelper().getNoteDataDao();
                }
                QueryBuilder<NoteData, Integer> builder = noteDao
                        .queryBuilder();
                // Sorts ascending on the "time" column, so the oldest record gets number 1 in the
                // file.
                builder.orderBy("time", true);
                List<NoteData> list = noteDao.query(builder.prepare());
                // When listNotNull rejects the result, nothing is written and 0 is returned, so an
                // empty table also shows the failure toast.
                if (StrUtil.listNotNull(list)) {
                    return backUpNote(list);
                } else {
                    return 0;
                }
            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            // ret is unboxed for the comparison; each path through doInBackground returns a
            // non-null 0 or 1.
            if (ret == 1) {
                L.toastShort("导出完毕~");
            } else {
                L.toastShort("导出失败,请检查sdcard~");
            }
        }

    }

    /**
     * Writes one numbered entry per note. For example, content "buy milk" with tag "home" gives
     * "1.buy milk\n-home(t)\n", where t is the note time formatted by getTimeYMDHM. An empty
     * content or tag is just left out, and the number and time are still written.
     */
    private int backUpNote(List<NoteData> list) {
        //生成note txt文件
        StringBuffer allNoteStr = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            NoteData note = list.get(i);
            allNoteStr.append(i + 1).append(".");
            if (StrUtil.notEmptyOrNull(note.getContent())) {
                allNoteStr.append(note.getContent());
            }
            if (StrUtil.notEmptyOrNull(note.getTag())) {
                allNoteStr.append("\n-").append(note.getTag());
            }
            allNoteStr.append("(")
                    .append(TimeUtils.getTimeYMDHM(new Date(note.getTime())))
                    .append(")\n");
        }
        //执行导出
        try {
            if (DeviceUtil.isSDCardAvailable()) {
                String PATH = PathUtil.getDataPath() + "/backup/";
                String FILENAME = "myhelper_note_" + TimeUtils.getBackUpTime()
                        + ".txt";
                // Remembered so that the note open button can find the newest export.
                StatedPerference.setBackupNotePath(FILENAME);
                File fileDir = new File(PATH);
                File file = new File(PATH + FILENAME);
                try {
                    if (!fileDir.exists()) {
                        // mkdir creates only the backup directory itself, so the data path above
                        // it must already exist for the createNewFile call to succeed.
                        fileDir.mkdir();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write((allNoteStr.toString()).getBytes());
                outputStream.close();

                return 1;
            } else {
                // With no SD card the method returns 0 without touching preferences, and the task
                // shows the failure toast.
                return 0;
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
        return 0;
    }

    private void exportCheckList() {
        GetDataCheckList getData = new GetDataCheckList();
        getData.execute();
    }

    /**
     * Same flow as GetDataNote but for checklist rows, with backUpCheckList as the writer.
     */
    class GetDataCheckList extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            try {
                if (checkListDao == null) {
                    checkListDao = getHelper().getCheckListDataDao();
                }
                QueryBuilder<CheckListData, Integer> builder = checkListDao
                        .queryBuilder();
                builder.orderBy("time", true);
                List<CheckListData> list = checkListDao.query(builder
                        .prepare());
                if (StrUtil.listNotNull(list)) {
                    return backUpCheckList(list);
                } else {
                    return 0;
                }
            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            if (ret == 1) {
                L.toastShort("导出完毕~");
            } else {
                L.toastShort("导出失败,请检查sdcard~");
            }
        }

    }

    /**
     * Each entry gets a status line taken from isbFinish. For example, an unfinished item "call"
     * gives "1.call\n-" followed by the unfinished label and then "(t)\n".
     */
    private int backUpCheckList(List<CheckListData> list) {
        //生成checklist txt文件
        StringBuffer allCheckListStr = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            CheckListData data = list.get(i);
            allCheckListStr.append(i + 1).append(".");
            if (StrUtil.notEmptyOrNull(data.getContent())) {
                allCheckListStr.append(data.getContent());
            }
            allCheckListStr.append("\n-").append(data.isbFinish() ? "已完成" : "未完成");
            allCheckListStr.append("(")
                    .append(TimeUtils.getTimeYMDHM(new Date(data.getTime())))
                    .append(")\n");
        }
        //执行导出
        try {
            if (DeviceUtil.isSDCardAvailable()) {
                String PATH = PathUtil.getDataPath() + "/backup/";
                String FILENAME = "myhelper_checklist_"
                        + TimeUtils.getBackUpTime() + ".txt";
                StatedPerference.setBackupCheckListPath(FILENAME);
                File fileDir = new File(PATH);
                File file = new File(PATH + FILENAME);
                try {
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write((allCheckListStr.toString()).getBytes());
                outputStream.close();

                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
        return 0;
    }

    private void exportAccount() {
        GetDatAccount getData = new GetDatAccount();
        getData.execute();
    }

    /**
     * Same flow as the note task, but backUpAccount writes two files, and 1 is returned only after
     * both are written.
     */
    class GetDatAccount extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            try {
                if (accountListDao == null) {
                    accountListDao = getHelper().getAccountDataDao();
                }
                QueryBuilder<AccountData, Integer> builder = accountListDao
                        .queryBuilder();
                builder.orderBy("time", true);
                List<AccountData> list = accountListDao
                        .query(builder.prepare());
                if (StrUtil.listNotNull(list)) {
                    return backUpAccount(list);
                } else {
                    return 0;
                }
            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            if (ret == 1) {
                L.toastShort("导出完毕~");
            } else {
                L.toastShort("导出失败,请检查sdcard~");
            }
        }

    }

    /**
     * Builds a readable text file and a CSV in a single pass. For tag "food", money 12.5 and no
     * remark, the text line is "1.food 12.5(t)\n" and the CSV row is "1,food,12.5,,t\n".
     */
    private int backUpAccount(List<AccountData> list) {
        //生成account txt文件
        StringBuffer allAccountStr = new StringBuffer();
        //生成一份csv数据
        StringBuffer allAccountCSVStr = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            AccountData data = list.get(i);
            allAccountStr.append(i + 1).append(".");
            allAccountCSVStr.append(i + 1).append(",");
            if (StrUtil.notEmptyOrNull(data.getTag())) {
                allAccountStr.append(data.getTag());
                allAccountCSVStr.append(data.getTag()).append(",");
            } else {
                // An empty field plus a comma keeps every CSV row at five columns (index, tag,
                // money, remark, time) even when the tag or remark is missing.
                allAccountCSVStr.append("").append(",");
            }
            allAccountStr.append(" ").append(data.getMoney());
            allAccountCSVStr.append(data.getMoney()).append(",");
            if (StrUtil.notEmptyOrNull(data.getRemark())) {
                allAccountStr.append(" ").append(data.getRemark());
                allAccountCSVStr.append(data.getRemark()).append(",");
            } else {
                allAccountCSVStr.append("").append(",");
            }
            allAccountStr.append("(")
                    .append(TimeUtils.getTimeYMDHM(new Date(data.getTime())))
                    .append(")\n");
            // The CSV time uses the same getTimeYMDHM format as the text file, and a newline ends
            // the row.
            allAccountCSVStr.append(TimeUtils.getTimeYMDHM(new Date(data.getTime())))
                    .append("\n");
        }
        //执行导出
        try {
            if (DeviceUtil.isSDCardAvailable()) {
                String PATH = PathUtil.getDataPath() + "/backup/";
                String FILENAME = "myhelper_account_"
                        + TimeUtils.getBackUpTime() + ".txt";
                StatedPerference.setBackupAccountPath(FILENAME);
                File fileDir = new File(PATH);
                File file = new File(PATH + FILENAME);
                try {
                    if (!fileDir.exists()) {
                        fileDir.mkdir();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write((allAccountStr.toString()).getBytes());
                outputStream.close();

                //csv
                FILENAME = "myhelper_account_"
                        + TimeUtils.getBackUpTime() + ".csv";
                // This replaces the .txt name stored just above, so preferences end up holding the
                // CSV name.
                StatedPerference.setBackupAccountPath(FILENAME);
                File csvFileDir = new File(PATH);
                File csvFile = new File(PATH + FILENAME);
                try {
                    if (!csvFileDir.exists()) {
                        csvFileDir.mkdir();
                    }
                    if (!csvFile.exists()) {
                        csvFile.createNewFile();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FileOutputStream csvOutputStream = new FileOutputStream(csvFile);
                csvOutputStream.write((allAccountCSVStr.toString()).getBytes());
                csvOutputStream.close();
                // Reached only after both files are written; an exception while writing the CSV
                // leaves the text file on disk but returns 0.
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            CheckedExceptionHandler.handleException(e);
        }
        return 0;
    }

    /**
     * Returns 1 only when backUpAll wrote the file. A query error, a missing SD card or a failed
     * write returns 0 and shows the failure toast.
     */
    class GetDataAll extends AsyncTask<Boolean, Integer, Integer> {

        @Override
        protected Integer doInBackground(Boolean... params) {
            try {
                // The DAOs are fetched here, on the worker thread, if initData or an earlier
                // export has not already filled them.
                if (noteDao == null) {
                    noteDao = getHelper().getNoteDataDao();
                }
                if (checkListDao == null) {
                    checkListDao = getHelper().getCheckListDataDao();
                }
                if (accountListDao == null) {
                    accountListDao = getHelper().getAccountDataDao();
                }
                // All three tables are read with the same ascending "time" order before anything
                // is written.
                QueryBuilder<NoteData, Integer> noteBuilder = noteDao
                        .queryBuilder();
                noteBuilder.orderBy("time", true);
                List<NoteData> noteList = noteDao
                        .query(noteBuilder.prepare());

                QueryBuilder<CheckListData, Integer> checkListBuilder = checkListDao
                        .queryBuilder();
                checkListBuilder.orderBy("time", true);
                List<CheckListData> checkListList = checkListDao
                        .query(checkListBuilder.prepare());

                QueryBuilder<AccountData, Integer> accountBuilder = accountListDao
                        .queryBuilder();
                accountBuilder.orderBy("time", true);
                List<AccountData> accountList = accountListDao
                        .query(accountBuilder.prepare());

                // Unlike the single-table tasks, empty results are not rejected here, so with all
                // three tables empty backUpAll writes an empty file and returns 1.
                return backUpAll(noteList, checkListList, accountList);
            } catch (Exception e) {
                CheckedExceptionHandler.handleException(e);
            }
            return 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            if (ret == 1) {
                L.toastShort("导出完毕~");
            } else {
                L.toastShort("导出失败,请检查sdcard~");
            }
        }

    }

}
