/*
 * Holds one saved scan for the history list: its Result, database id, type and display text, plus
 * a mutable checked flag that the list's check boxes set and deleteChecked reads.
 */
package app.scan;

import android.text.format.DateFormat;

import com.google.zxing.Result;

import java.util.Date;

public final class HistoryItem {

    private Result result;

    private String type;

    private String display;

    private boolean checked;

    private int id;

    HistoryItem(Result result, int id, String type, String display, boolean checked) {
        this.result = result;
        this.type = type;
        this.display = display;
        this.checked = checked;
        this.id = id;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Formats the scan timestamp as a two-digit month, a two-digit day and a four-digit year,
     * separated by slashes; a null result uses the current time instead.
     */
    public String getDate() {
        CharSequence dateText = DateFormat.format("MM/dd/yyyy", result != null ? new Date(result.getTimestamp()) : new Date());
        return dateText.toString();
    }

    public String getDisplay() {
        return display;
    }

    public int getId() {
        return this.id;
    }

    public Result getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public void setChecked(boolean isChecked) {
        this.checked = isChecked;
    }
}
