package com.syrano.homebridge.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Cursor adapter that joins the values of all "from" columns of a row, one per line,
 * into the view's android.R.id.text1.
 */
public class CustomSimpleCursorAdapter extends SimpleCursorAdapter {

    /**
     * Kept so newView can inflate the same layout itself.
     */
    private final int layout;
    private final String[] from;

    /**
     * Standard constructor.
     *
     * @param context Context: The context where the ListView associated with this
     * SimpleListItemFactory is running
     * @param layout int: resource identifier of a layout file that defines the views
     * for this list item.
     * @param c Cursor: The database cursor.  Can be null if the cursor is not available yet.
     * @param from String[]: A list of column names representing the data to bind to the UI.
     * @param to int[]: The views that should display column in the "from" parameter.
     * @param flags int: Not used.
     */
    public CustomSimpleCursorAdapter(Context context, int layout, Cursor c, String[] from,
            int[] to, int flags){
        super(context, layout, c, from, to);
        this.layout = layout;
        this.from = from;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Every column value gets a trailing newline, so columns holding "a" and "b" give
        // "a\nb\n". A null column value shows as the text "null", because Java string
        // concatenation turns null into "null".
        String body = "";
        for (String column : from) {
            body += cursor.getString(cursor.getColumnIndex(column)) + "\n";
        }

        TextView text1 = (TextView) view.findViewById(android.R.id.text1);

        // Layouts without an android.R.id.text1 view are left unchanged.
        if (text1 != null) {
            text1.setText(body);
        }
        cursor.getPosition();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Text is built from the adapter's current cursor, not from the cursor argument.
        Cursor c = getCursor();

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Not attached to parent here; the list adds the returned view itself.
        View v = inflater.inflate(layout, parent, false);


        String body = "";
        for (String column : from) {
            body += c.getString(c.getColumnIndex(column)) + "\n";
        }

        TextView text1 = (TextView) v.findViewById(android.R.id.text1);

        if (text1 != null) {
            text1.setText(body);
        }

        return(v);
    }

}
