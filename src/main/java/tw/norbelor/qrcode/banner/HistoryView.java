/*
 * Shows stored scan results as a checkable list and acts on the checked ones. onCreateView builds
 * itemList and hands that same instance to ListViewAdapter, then starts HistoryThread, which reads
 * every row through HistoryDao and posts them to the UI thread. deleteItem and setHistoryAllFlag
 * work on short-lived threads and report back through uiHandler messages; deleted items leave
 * itemList in the handler, not in the worker. shareHistory writes itemList as CSV and offers the
 * file through a chooser. activity, set in onAttach, must be non-null before deleteItem or
 * shareHistory is called.
 */
package tw.norbelor.qrcode.banner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.scan.HistoryDao;
import app.scan.HistoryItem;
import tw.norbelor.qrcode.banner.result.ResultHandler;
import tw.norbelor.qrcode.banner.result.ResultHandlerFactory;

/**
 * Lists the scan history read through HistoryDao. A background thread reads the items, and
 * uiHandler puts them into itemList, then refreshes the adapter, the action bar count and the
 * delete progress dialog on the thread that created this fragment.
 */
public class HistoryView extends Fragment  {

	/**
     * 執行完更新歷史清單
     */
    private static final int MESSAGE_UPDATE_HISTORY = 100;

    /**
     * 更新進度按鈕
     */
    private static final int MESSAGE_UPDATE_PROGRESSBAR = 110;

    /**
     * 執行完更新進度按鈕
     */
    private static final int MESSAGE_CLOSE_PROGRESSBAR = 111;

    /**
     * 歷史清單資料
     */
    private ArrayList<HistoryItem> itemList;

    /**
     * 歷史清單物件
     */
    private ListView listView;

    /**
     * Activity物件
     */
    private FragmentActivity activity;

    /**
     * 清除所有或是勾選所有的旗標<br>
     * true:勾選
     */
    private boolean historyAllFlag;

    /**
     * 歷史清單執行緒
     */
    private HistoryThread historyThread;

    /**
     * 歷史清單轉接物件
     */
    private ListViewAdapter customListAdapter;

    /**
     * 進度按鈕物件
     */
    private ProgressDialog barProgressDialog;

    /**
     * 處理回傳資料
     */
    Handler uiHandler = new Handler() {

        // The Handler is built with no looper argument, so it runs on the looper of the thread
        // that constructed the fragment. Each message kind ends with an adapter refresh.
        @Override
        public void handleMessage(Message msg) {

            // Worker threads report here. This handler is the only place their work touches
            // views and the list.
            switch (msg.what) {

                // Sent in batches by the loader and once by setHistoryAllFlag. For twelve items
                // the title becomes the menu_history text followed by "(12)".
                case MESSAGE_UPDATE_HISTORY:

                    customListAdapter.notifyDataSetChanged();

                    //更新工具列上的數字
                    if (activity != null && activity.getActionBar() != null) {
                        activity.getActionBar().setTitle(activity.getResources().getString(R.string.menu_history) + "(" + itemList.size() + ")");
                    }

                    break;

                case MESSAGE_UPDATE_PROGRESSBAR:

                    // msg.obj is typed Object, so this calls remove(Object), not remove(int), and
                    // drops the first element equal to the deleted item. If none matches, the list
                    // is left unchanged.
                    itemList.remove(msg.obj);
                    customListAdapter.notifyDataSetChanged();

                    // 更新進度按鈕
                    if (barProgressDialog != null) {

                        // arg2 is the running count of deletions, and progress moves only for
                        // values from 1 to max. For example, the second of three deletions sets
                        // the bar to 2 of 3.
                        if (msg.arg2 != 0 && msg.arg2 <= barProgressDialog.getMax()) {
                            barProgressDialog.setProgress(msg.arg2);
                        }
                    }
                    break;

                // Sent once after the delete loop and also when it threw, so the dialog closes
                // either way. barProgressDialog was set by deleteItem before the worker started.
                case MESSAGE_CLOSE_PROGRESSBAR:

                    // 關閉進度按鈕
                    barProgressDialog.dismiss();

                    customListAdapter.notifyDataSetChanged();

                    //更新工具列上的數字
                    if (activity != null && activity.getActionBar() != null) {
                        activity.getActionBar().setTitle(activity.getResources().getString(R.string.menu_history) + "(" + itemList.size() + ")");
                    }

                    break;

            }

            super.handleMessage(msg);
        }
    };

    /**
     * Keeps the host for dialogs and HistoryDao. If the context is not a FragmentActivity, it
     * falls back to getActivity().
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //清單全選或全不選
        historyAllFlag = false;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Stays 0 when the theme attribute cannot be resolved, and then the menu layout keeps its
        // XML size.
        int actionBarHeight = 0;

        View fragmentView = inflater.inflate(R.layout.history_list, container, false);

        TypedValue tv = new TypedValue();
        if (Build.VERSION.SDK_INT >= 11) {
            if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        } else {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        if (actionBarHeight != 0) {
            LinearLayout menuLayout = (LinearLayout) fragmentView.findViewById(R.id.menuLayout);
            if (menuLayout != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
                // Heights are in pixels, so an action bar of 168 px gives 176. The params object
                // is edited in place while the view is still unattached.
                params.height = (actionBarHeight + 8);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }


        // The adapter gets this same list instance, so the loader and the delete worker fill or
        // shrink it in place through uiHandler. The adapter sees their changes after
        // notifyDataSetChanged.
        itemList = new ArrayList<HistoryItem>();

        listView = (ListView) fragmentView.findViewById(R.id.listView);


        customListAdapter = new ListViewAdapter(getActivity(), fragmentView, R.layout.history_content, itemList);
        listView.setAdapter(customListAdapter);

        showHistory();

        // A loader still alive from an earlier view is kept. A dead or absent one is replaced with
        // a fresh thread.
        if (historyThread == null || historyThread.isAlive() == false) {
            historyThread = null;
            historyThread = new HistoryThread();
        }
        // Only a never-started thread is started, because Thread.start on a started thread throws
        // IllegalThreadStateException.
        if (historyThread.getState() == Thread.State.NEW) {
            historyThread.start();
        }

        return fragmentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // A delete still running ends without its progress dialog, whose window goes with the
        // activity.
        if (barProgressDialog != null) {
            barProgressDialog.dismiss();
        }

        try {
            // Relies on onCreateView having set historyThread. After the interrupt, the calling
            // thread blocks for half a second.
            if (historyThread.isAlive()) {
                historyThread.interrupt();
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 刪除歷史清單Item
     */
    public void deleteItem() {


        // Both guards below show the same msg_history_no_data_delete message, one for an empty
        // list and one for a list with nothing checked. Each dialog appears only while the
        // activity is not finishing.
        if (itemList == null || itemList.size() == 0) {
            //沒有可以刪除的資料

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.msg_history_no_data_delete));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (activity.isFinishing() == false) {
                        dialog.dismiss();
                    }
                }
            });

            if (activity.isFinishing() == false) {
                builder.show();
            }

            return;
        }

        /*
         計算勾選的資料筆數
         */
        int deleteDataCount = 0;
        // Counts the checked items to size the progress bar. With 3 checked out of 10, the max
        // becomes 3.
        for (int i = 0; i < itemList.size(); i++) {

            HistoryItem tempItem = itemList.get(i);
            if (tempItem.isChecked() == true) {
                deleteDataCount++;
            }
        }
        if (deleteDataCount <= 0) {
			/*
			 沒有勾選任何選項
			 */
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.msg_history_no_data_delete));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (activity.isFinishing() == false) {
                        dialog.dismiss();
                    }
                }
            });

            if (activity.isFinishing() == false) {
                builder.show();
            }

            return;
        }

        /*
         建立進度條
         */
        barProgressDialog = new ProgressDialog(activity);
        barProgressDialog.setMessage("Processing ...");
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        barProgressDialog.setProgress(0);
        // The max equals the number of checked items, which matches the arg2 that the worker
        // raises by one per deletion.
        barProgressDialog.setMax(deleteDataCount);

        barProgressDialog.show();

        // The worker walks a copy; the handler takes each deleted item out of itemList.
        final ArrayList<HistoryItem> list = new ArrayList<HistoryItem>(itemList);
        // 執行耗時的工作
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    int dataCount = 0;
                    // i advances only past unchecked items, because after a removal the next item
                    // slides into index i. For [A checked, B, C checked], A goes at i=0, B moves i
                    // to 1, and C goes at i=1, so the messages carry arg1 0 then 1 and arg2 1 then
                    // 2.
                    for (int i = 0; i < list.size(); ) {
                        HistoryItem tempItem = list.get(i);
                        if (tempItem.isChecked() == true) {

                            // A new HistoryDao is created for each deleted row.
                            HistoryDao historyDao = new HistoryDao(activity);
                            historyDao.delete(tempItem.getId());
                            dataCount++;
                            list.remove(i);
                            Message msg = new Message();
                            msg.what = MESSAGE_UPDATE_PROGRESSBAR;
                            // arg1 holds the index at removal and obj the item, which the handler
                            // removes.
                            msg.arg1 = i;
                            msg.obj = tempItem;
                            msg.arg2 = dataCount;

                            uiHandler.sendMessage(msg);

                        } else {
                            i++;
                        }
                    }

                    Message msg = new Message();
                    msg.what = MESSAGE_CLOSE_PROGRESSBAR;
                    uiHandler.sendMessage(msg);
                } catch (Exception ex) {
                    // Any exception stops the loop. Rows already deleted stay deleted, and their
                    // messages are already queued ahead of this one.
                    Message msg = new Message();
                    msg.what = MESSAGE_CLOSE_PROGRESSBAR;
                    uiHandler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * 顯示歷史清單
     */
    protected void showHistory() {

        // Makes the action bar visible again, because PermissionFragment hides it when created.
        listView.setVisibility(View.VISIBLE);

        //顯示選單
        if (activity != null && activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
    }

    /**
     * 歷史清單內的資料筆數
     */
    public int getItemCount() {
        // itemList is null until onCreateView has run.
        if (itemList == null) {
            return 0;
        } else {
            return itemList.size();
        }
    }

    /**
     * 歷史清單內容執行緒
     */
    class HistoryThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Runs off the UI thread, so HistoryDao.getAll does not block the UI.
            processHistoryData();
        }

    }

    /**
     * 抓取資料庫內的歷史記錄
     */
    private void processHistoryData() {

        // With no activity yet, nothing is loaded and the list stays empty.
        if (activity == null) {
            return;
        }

        HistoryDao historyDao = new HistoryDao(activity);
        final List buildItems = historyDao.getAll();

        // The list is filled on the UI thread, the list the view shows then.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling keeps the same instance the adapter holds, so the adapter
                // sees the new rows.
                if (itemList == null) {
                    itemList = new ArrayList<HistoryItem>();
                }
                itemList.clear();

                for (int i = 0; i < buildItems.size(); i++) {

                    // Null rows are skipped but still count toward i, so batching follows the
                    // source index.
                    if (buildItems.get(i) == null) {
                        continue;
                    }

                    ((List) itemList).add(buildItems.get(i));


                    // Queues a refresh at i = 5, 10, 15 and so on. These messages wait behind this
                    // runnable on the same looper, so they run after the loop ends. Twelve rows
                    // give messages at 5 and 10 plus the final one, three refreshes in all.
                    if (i != 0 && (i % 5) == 0) {

                        Message msg = new Message();
                        msg.what = MESSAGE_UPDATE_HISTORY;
                        uiHandler.sendMessage(msg);
                    }
                }

                Message msg = new Message();
                msg.what = MESSAGE_UPDATE_HISTORY;
                uiHandler.sendMessage(msg);
            }
        });

    }

    /**
     * 傳回 Handler 物件
     *
     * @return Handler 物件
     */
    public Handler getUIHandler() {
        return uiHandler;
    }


    /**
     * Each call flips historyAllFlag and then applies it to every item on a worker thread. The
     * first call after onCreate checks all items, and the second unchecks them. The refresh goes
     * through MESSAGE_UPDATE_HISTORY, which also rewrites the title count. Any exception in the
     * worker is dropped, and then no refresh follows.
     */
    public void setHistoryAllFlag() {
        if (historyAllFlag == true) {
            historyAllFlag = false;
        } else {
            historyAllFlag = true;
        }


        // 執行耗時的工作
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    for (int i = 0; i < itemList.size(); i++) {
                        HistoryItem item = itemList.get(i);
                        item.setChecked(historyAllFlag);
                    }

                    if (uiHandler != null) {
                        Message msg = new Message();
                        msg.what = MESSAGE_UPDATE_HISTORY;
                        uiHandler.sendMessage(msg);
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            customListAdapter.notifyDataSetChanged();
                                        }
                                    }
                            );
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * 分享歷史記錄
     */
    public void shareHistory() {
        // Requires itemList to be non-null, so onCreateView must have run.
        if (itemList.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.msg_history_no_data));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (activity.isFinishing() == false) {
                        dialog.dismiss();
                    }
                }
            });

            if (activity.isFinishing() == false) {
                builder.show();
            }
            return;
        }


        // 執行耗時的工作
        new Thread(new Runnable() {

            @Override
            public void run() {
                String text = "";
                FileOutputStream fos = null;
                try {

                    for (int i = 0; i < itemList.size(); i++) {
                        HistoryItem item = itemList.get(i);
                        String displayString = item.getDisplay();

                        // CSV quoting doubles inner double quotes, so say "hi" becomes say ""hi""
                        // inside its quoted field. Only the display field is escaped.
                        displayString = displayString.replace("\"", "\"\"");

                        // Each row holds date, type and display, each in quotes, and ends with a
                        // newline.
                        text = text + "\"" + item.getDate() + "\",\"" + item.getType() + "\",\"" + displayString + "\"\n";


                    }
                    // The file has a fixed name under the app's external cache dir. The old file
                    // is deleted first, so each share writes fresh contents.
                    String filePath = activity.getExternalCacheDir().getAbsolutePath() + "/history.csv";
                    File deleteFile = new File(filePath);
                    deleteFile.delete();


                    fos = new FileOutputStream(filePath);
                    // getBytes uses the platform default charset.
                    fos.write(text.getBytes());
                    fos.close();


                    File filelocation = new File(filePath);
                    // The authority is the package name plus ".fileprovider" and must match a
                    // FileProvider declared for this package. The content URI lets the receiving
                    // app read the file without a file path.
                    Uri path = FileProvider.getUriForFile(getContext(), activity.getPackageName() + ".fileprovider", filelocation);
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "QR Code History");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                    emailIntent.setType("text/plain");
                    // Grants the chosen app read access to the content URI it receives.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);


                    // The chooser is started on the UI thread, while the file work above stays on
                    // this worker.
                    activity.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    Intent chooserIntent = Intent.createChooser(emailIntent, "Application chooser");
                                    activity.startActivity(chooserIntent);
                                }
                            }
                    );


                } catch (Exception ex) {
                    // Closes the stream when writing failed before the close above.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                        }
                    }

                    // The error dialog is built on the UI thread, since this code runs on the
                    // worker.
                    activity.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage(activity.getString(R.string.msg_history_write_exception));
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(activity.getString(R.string.btn_close), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (activity.isFinishing() == false) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });

                                    if (activity.isFinishing() == false) {
                                        builder.show();
                                    }

                                }
                            }
                    );
                }
            }
        }).start();
    }


    public boolean getScanMode() {
        return true;
    }

    /**
     * 歷史清單控制物件
     */
    class ViewHolder {
        CheckBox itemCheck;
        TextView scanDate;
        TextView displayValue;
        ImageView image;
    }

    /**
     * 歷史清單轉接物件
     */
    public class ListViewAdapter extends ArrayAdapter {

        private Context context;
        private View rootView;
        private int layoutResourceId;
        /**
         * The constructor replaces this with the caller's list, so the adapter counts and reads
         * the same list that itemList refers to.
         */
        private ArrayList data = new ArrayList();
        private LayoutInflater inflater = null;

        public ListViewAdapter(Context context, View rootView, int layoutResourceId, ArrayList data) {
            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
            this.rootView = rootView;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The count comes from the shared list, so after notifyDataSetChanged it matches
            // itemList.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads items straight from data, not through getItem, which returns null for
            // every position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;
            // On first use the row is inflated and its child views are cached in a tag. Recycled
            // rows reuse that holder.
            if (v == null) {
                v = inflater.inflate(R.layout.history_content, parent, false);
                holder = new ViewHolder();

                holder.itemCheck = (CheckBox) v.findViewById(R.id.itemCheckBox);
                holder.scanDate = (TextView) v.findViewById(R.id.scanDate);
                holder.displayValue = (TextView) v.findViewById(R.id.displayValue);

                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Guards against a position past the end when the list has shrunk before the ListView
            // re-reads the count. The row is then returned without rebinding.
            if (position >= data.size()) {
                return v;
            }


            final HistoryItem item = (HistoryItem) data.get(position);


            // Listeners are reset on every bind, because a recycled row would otherwise still
            // point at an earlier item.
            holder.displayValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (activity == null) {
                        return;
                    }

                    // A null handler means this result has no action, so the click does nothing.
                    ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(activity, item.getResult());
                    if (resultHandler == null) {
                        return;
                    }

                    //Decoder
                    QrResultFragment resultFragment = new QrResultFragment();
                    resultFragment.setData(item.getResult(), resultHandler, false);

                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.mainframe, resultFragment, "TAG_FRAGMENT");
                    // commitAllowingStateLoss lets the swap go through even after the activity has
                    // saved its state, but then the change is not kept across a restore.
                    transaction.commitAllowingStateLoss();

                }
            });

            // OnClickListener fires only on user taps, so the setChecked binding below does not
            // write back into the item.
            holder.itemCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setChecked(((CheckBox) v).isChecked());
                }
            });

            holder.itemCheck.setChecked(item.isChecked());
            holder.displayValue.setText(item.getDisplay());
            holder.scanDate.setText(item.getDate());

            return v;
        }
    }

}
