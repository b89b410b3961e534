/*
 * Shows the saved scans from HistoryDao in a ListView with a check box per row. It lets the user
 * open a row's result, check all or none, delete the checked rows, and send the list as CSV.
 * onCreateView builds an empty list, hands that same ArrayList to HistoryAdapter, and starts
 * HistoryLoadThread, which reads the database and posts a runnable that refills the list.
 * Deleting, toggling and exporting each run on a new Thread, and screen changes go through the
 * handler field, which updates the adapter, the action bar title and the delete progress dialog.
 */
package app.scan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.norbelor.qrcode.banner.QrResultFragment;
import tw.norbelor.qrcode.banner.R;
import tw.norbelor.qrcode.banner.result.ResultHandler;
import tw.norbelor.qrcode.banner.result.ResultHandlerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists saved scans and lets the user check, delete and export them. Loading, deleting and
 * toggling run on worker threads. They report to the UI only through the handler: codes 100, 110
 * and 111, and the loaded rows.
 */
public class HistoryFragment extends Fragment {
    /**
     * Set in onAttach, preferring the attach context; several methods return early or skip work
     * when it is null.
     */
    private FragmentActivity activity;
    /**
     * The list the adapter shows, created in onCreateView and passed by reference to
     * HistoryAdapter, so in-place changes appear after notifyDataSetChanged.
     */
    private ArrayList items;
    private HistoryAdapter adapter;
    private ListView listView;
    /**
     * Kept so onCreateView starts at most one live loader and onDestroy can interrupt it.
     */
    private HistoryLoadThread loadThread;
    /**
     * Flipped by each toggleSelectAll call and then written to every row, so the second call
     * clears the checks the first one set, whatever the user changed in between.
     */
    private boolean allChecked;
    /**
     * Created for each deleteChecked run; handler code 110 advances it and code 111 dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Runs on HistoryLoadThread. It reads the database there, then refills, on the UI thread, the
     * list the fragment shows now, so clear() is used rather than a new list.
     */
    private void loadHistory() {
        if(this.activity == null) {
            return;
        }
        HistoryDao dao = new HistoryDao(this.activity);
        // getAll runs here on the calling thread, which is HistoryLoadThread; only the list update
        // is posted.
        final List list = dao.getAll();
        // The handler was created along with the fragment, so this runnable runs on that thread's
        // looper.
        handler.post(new Runnable() {
            public void run() {
                if(items == null) {
                    items = new ArrayList();
                }
                items.clear();
                int i;
                for(i = 0; i < list.size(); i++) {
                    if(list.get(i) != null) {
                        items.add(list.get(i));

                        // Refreshes the list every fifth row, at indexes 5, 10, 15 and so on.
                        if ((i != 0) && (i % 5 == 0)) {
                            Message msg = new Message();
                            msg.what = 100;
                            handler.sendMessage(msg);
                        }
                    }
                }
                // A final refresh covers the rows after the last multiple of five; for example, 12
                // rows send refreshes after indexes 5 and 10 and then this one. The messages are
                // queued, so each refresh runs after this runnable ends and sees the full list.
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        });
        return;

    }

    /**
     * Deletes the checked rows from the database on a worker thread while a horizontal progress
     * dialog counts them. An empty list and a list with no checks both show the same
     * info_nothinggo alert and return.
     */
    public void deleteChecked() {
        if(this.items == null || this.items.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.activity.getString(R.string.info_nothinggo));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(this.activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if(!activity.isFinishing()) {
                        arg0.dismiss();
                    }
                }
            });
            // The alert is shown only while the activity is not finishing, since a dialog needs a
            // live window.
            if(!activity.isFinishing()) {
                builder.show();
            }
            return;
        }
        int count = 0;
        for(int iItem =0; iItem < this.items.size(); iItem++) {
            HistoryItem item = (HistoryItem)this.items.get(iItem);
            if(item.isChecked()) {
                count++;
            }
        }
        if(count <= 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.activity.getString(R.string.info_nothinggo));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(this.activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if(!activity.isFinishing()) {
                        arg0.dismiss();
                    }
                }
            });
            if(!activity.isFinishing()) {
                builder.show();
            }
            return;
        }

        // Max is the number of rows checked at this moment; for example, 3 checked rows give a bar
        // from 0 to 3 that code 110 moves one step per deleted row.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Processing ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(count);
        progressDialog.show();
        // The worker walks a copy; the handler takes each deleted row out of the shown list.
        final ArrayList list = new ArrayList(items);
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    int index = 0;
                    int deletedCount = 0;
                    // Removing at index without advancing leaves index on the next unvisited row.
                    // For example, [A checked, B, C checked] removes A at 0, steps past B to 1,
                    // and removes C at 1, sending arg1 0 then 1 and arg2 1 then 2.
                    while (index < list.size()) {
                        HistoryItem item = (HistoryItem) list.get(index);
                        if (item.isChecked()) {
                            // A new dao for each row, so each delete opens and closes its own
                            // database connection.
                            HistoryDao dao = new HistoryDao(activity);
                            dao.delete(item.getId());
                            deletedCount++;
                            list.remove(index);
                            Message msg = new Message();
                            msg.what = 110;
                            // arg1 is the position removed, obj the row and arg2 the running total
                            // deleted, which drives the progress bar.
                            msg.arg1 = index;
                            msg.obj = item;
                            msg.arg2 = deletedCount;
                            handler.sendMessage(msg);
                        }
                        else {
                            index++;
                        }
                    }
                    Message msg = new Message();
                    msg.what = 111;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = new Message();
                    msg.what = 111;
                    handler.sendMessage(msg);
                }
            }
        });
        t.start();


    }

    /**
     * Zero before onCreateView has created the list.
     */
    public int getItemCount() {
        if(this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView dateView;
        TextView displayView;
        CheckBox checkBox;
    }

    /**
     * Binds HistoryItem rows from the list it is given; getCount and getView read that list
     * directly.
     */
    public class HistoryAdapter extends ArrayAdapter {
        private Context context;
        private int itemLayout;
        private ArrayList items;
        private View parentView;
        private LayoutInflater inflater;

        public HistoryAdapter(Context context, View view, int itemID, ArrayList list) {
            super(context, itemID, list);
            this.inflater = null;
            this.itemLayout = itemID;
            this.context = context;
            this.items = list;
            this.parentView = view;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return this.items.size();
        }

        /**
         * Returns null for every position; getView reads rows from its own list instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public View getView(final int index, View convertView, ViewGroup parent) {
            HistoryFragment.ViewHolder holder;
            // A new row inflates historyitem and stores a fresh holder; a recycled row reuses the
            // holder in its tag.
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.historyitem, parent, false);
                holder = new HistoryFragment.ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.dateView = (TextView) convertView.findViewById(R.id.dateView);
                holder.displayView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (HistoryFragment.ViewHolder) convertView.getTag();
            }

            // A position past the end returns the view without binding it.
            if(index >= this.items.size()) {
                return convertView;
            }
            final HistoryItem item = (HistoryItem)this.items.get(index);
            // The listeners are set again on every bind so a recycled view acts on the row it
            // shows now, not the one it showed before.
            holder.displayView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (activity == null) {
                        return;
                    }
                    // If the factory returns no handler, the click leaves the screen unchanged.
                    ResultHandler result = ResultHandlerFactory.makeResultHandler(activity, item.getResult());
                    if (result == null) {
                        return;
                    }
                    QrResultFragment fragment = new QrResultFragment();
                    fragment.setData(item.getResult(), result, false);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.mainframe, fragment, "TAG_FRAGMENT");
                    // Commits even after the activity has saved its state, where commit would
                    // throw; the change may then be lost on restore.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Writes the check back to the item so it survives scrolling and deleteChecked
                    // sees it.
                    item.setChecked(((CheckBox)view).isChecked());
                }
            });

            // Restores the stored check on a recycled view, which still carries the previous row's
            // state.
            holder.checkBox.setChecked(item.isChecked());
            holder.displayView.setText(item.getDisplay());
            holder.dateView.setText(item.getDate());
            return convertView;
        }
    }
    /**
     * Runs loadHistory once off the UI thread; it is started from onCreateView.
     */
    class HistoryLoadThread extends Thread {
        public void run() {
            super.run();
            loadHistory();
        }

    }

    // 100: list reloaded or selection changed, 110: delete progress, 111: delete finished
    Handler handler = new Handler() {

        // Runs on the handler's looper, so adapter, title and dialog updates from worker threads
        // all pass through here.
        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                case 100:
                    adapter.notifyDataSetChanged();
                    if (activity != null) {
                        if (activity.getActionBar() != null) {
                            // The title is the title_history string followed by the row count in
                            // parentheses, for example "(12)" after 12 rows.
                            activity.getActionBar().setTitle(activity.getResources().getString(R.string.title_history) + "(" + items.size() + ")");
                        }
                    }
                    break;
                case 110:
                    // Removes by reference; HistoryItem does not override equals, so this drops
                    // the exact row object the worker sent, wherever it sits now.
                    items.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    if(progressDialog != null) {
                        // The bar moves only for a count from 1 up to the max set when the run
                        // began.
                        if((msg.arg2 != 0) && (msg.arg2 <= progressDialog.getMax())) {
                            progressDialog.setProgress(msg.arg2);
                        }
                    }
                    break;
                case 111:
                    // Closes the dialog, refreshes the list and shows the new row count in the
                    // title.
                    progressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    if (activity != null) {
                        if (activity.getActionBar() != null) {
                            activity.getActionBar().setTitle(activity.getResources().getString(R.string.title_history) + "(" + items.size() + ")");
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
            return;


        }

        ;
    };



    /**
     * Sets every row to the new allChecked value on a new thread, then sends code 100, which
     * refreshes the list and rewrites the title.
     */
    public void toggleSelectAll() {
        this.allChecked = !this.allChecked;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    for (int i = 0; i < items.size(); i++) {
                        HistoryItem item = (HistoryItem) items.get(i);
                        item.setChecked(allChecked);
                    }
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    }
                    else {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        t.start();
    }

    /**
     * Writes every row, checked or not, as CSV and opens a chooser to send it. An empty list shows
     * the info_toosmall alert instead.
     */
    public void exportHistory() {
        if(this.items.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(this.activity.getString(R.string.info_toosmall));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(this.activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    if(!activity.isFinishing()) {
                        arg0.dismiss();
                    }
                }
            });
            if(!activity.isFinishing()) {
                builder.show();
            }
            return;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                FileOutputStream fos = null;
                String data = "";
                try {
                    for(int i = 0; i < items.size(); i++) {
                        HistoryItem item = (HistoryItem)items.get(i);
                        String display = item.getDisplay();
                        // CSV quoting: inner quotes are doubled and the field is wrapped in
                        // quotes, so say "hi" becomes "say ""hi""". Each line holds the date, the
                        // type and the display text, each in quotes.
                        display = display.replace("\"", "\"\"");
                        data += "\"" + item.getDate() + "\",\"" + item.getType() + "\",\"" + display + "\"\n";
                    }
                    // The file is written to the app's external cache directory under a fixed
                    // name, and an older copy is deleted first, so each export replaces the last
                    // one.
                    String fname = activity.getExternalCacheDir().getAbsolutePath() + "/history.csv";
                    File fdel = new File(fname);
                    fdel.delete();
                    fos = new FileOutputStream(fname);
                    fos.write(data.getBytes());
                    fos.close();
                    File f = new File(fname);
                    // The authority is the package name plus ".fileprovider"; if no provider
                    // matches it, getUriForFile throws and the catch shows the error alert.
                    Uri photoURI = FileProvider.getUriForFile(getContext(), activity.getPackageName() + ".fileprovider", f);
                    final Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "QR Code History");
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    intent.setType("text/plain");
                    // Lets the receiving app read the content URI it is handed.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser is started on the UI thread because this code runs on the
                    // worker.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent chooserIntent = Intent.createChooser(intent, "Application chooser");
                            activity.startActivity(chooserIntent);
                        }
                    });
                }
                catch (Exception e) {
                    // Closes the stream if the failure came after it was opened, then reports
                    // info_exporterror on the UI thread.
                    if(fos != null) {
                        try {
                            fos.close();
                        }
                        catch (Exception ex) {
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getString(R.string.info_exporterror));
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setCancelable(false);
                            builder.setPositiveButton(activity.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    if (!activity.isFinishing()) {
                                        arg0.dismiss();
                                    }
                                }
                            });
                            if(!activity.isFinishing()) {
                                builder.show();
                            }
                        }
                    });
                }
            }

        });
        t.start();
        return;
    }

    /**
     * Makes the list visible and shows the action bar again, which the main menu hides in its
     * onAttach.
     */
    protected void showContent() {
        this.listView.setVisibility(ListView.VISIBLE);
        if (this.activity != null) {
            if (this.activity.getActionBar() != null) {
                this.activity.getActionBar().show();
            }
        }

        return;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The same lookup as the menu screens: the attach context first, and getActivity() only as
        // a fallback.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        if (this.activity == null) {
            if (this.getActivity() instanceof FragmentActivity) {
                this.activity = this.getActivity();
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInst) {
        super.onCreate(saveInst);
        this.allChecked = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInst) {
        View view = inflater.inflate(R.layout.history, container, false);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Uses the theme's action bar size so the header row matches its height.
        if(this.getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,this.getResources().getDisplayMetrics());
        }

        if(actionBarHeight != 0) {
            LinearLayout actionBarContainer = (LinearLayout)view.findViewById(R.id.headerbuttons);
            if(actionBarContainer != null) {
                // The header is set to the action bar height plus 8 pixels and to full width; for
                // example, a 112-pixel bar gives a 120-pixel header.
                ViewGroup.LayoutParams params = actionBarContainer.getLayoutParams();
                ((LinearLayout.LayoutParams) params).height = actionBarHeight + 8;
                ((LinearLayout.LayoutParams) params).width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
        // A new list each time the view is built; the adapter and the loader both use this field.
        this.items = new ArrayList();
        this.listView = (ListView)view.findViewById(R.id.historyList);
        this.adapter = new HistoryAdapter(this.getActivity(), view, R.layout.historyitem, items);
        this.listView.setAdapter(this.adapter);
        this.showContent();

        // A loader still running from an earlier view is kept; otherwise a fresh one is made.
        if(this.loadThread == null || !this.loadThread.isAlive()) {
            this.loadThread = null;
            this.loadThread = new HistoryLoadThread();
        }
        // Only a thread that has never run is started, since calling start on a used thread
        // throws.
        if(this.loadThread.getState() == Thread.State.NEW) {
            this.loadThread.start();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A delete still running ends without its progress dialog, whose window goes with the
        // activity.
        if(this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
        // Interrupts a running loader and then waits half a second, blocking the thread that runs
        // onDestroy.
        if(this.loadThread.isAlive()) {
            this.loadThread.interrupt();
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }



}
