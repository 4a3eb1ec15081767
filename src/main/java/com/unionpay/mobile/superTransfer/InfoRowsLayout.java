/*
 * Lays out a vertical block of label/value rows from a JSON array. The first rows form a header
 * that is always visible, and the rest form a detail group that can be collapsed. The public
 * constructor builds both groups and then collapses the detail. setCollapsible(false) expands it
 * and stops the loading view, while ToggleClickListener flips it on each tap when collapsed.
 * createRowGroup turns a slice of the array into InfoRowView children and appends a colon to each
 * label.
 */
package com.unionpay.mobile.superTransfer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.mpay.global.Dimens;
import com.unionpay.mobile.mpay.widgets.InfoRowView;
import com.unionpay.mobile.mpay.widgets.LoadingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InfoRowsLayout extends LinearLayout
{
  private TextView titleView;
  View detailView;
  private LoadingView loadingView;

  public InfoRowsLayout(Context context, JSONArray rows)
  {
    // Delegates to the private constructor, then collapses. Callers that want the detail shown
    // call setCollapsible(false) afterwards, as RulesPayView does.
    this(context, rows, (byte)0);
    setCollapsible(true);
  }

  private InfoRowsLayout(Context context, JSONArray rows, byte flag)
  {
    super(context);
    int end = 2;
    int start = 0;
    this.titleView = null;
    this.detailView = null;
    this.loadingView = null;
    setOrientation(VERTICAL);
    setBackgroundColor(Color.WHITE);
    // This call replaces the white set just above, so only this colour remains.
    setBackgroundColor(-1114114);
    if ((rows != null) && (rows.length() > 0))
    {
      if ((rows != null) && (rows.length() != 0))
      {
        // the first two rows are always shown, the rest form the detail part
        if (rows.length() <= 2)
          end = rows.length();
        // With five rows the header takes rows 0 and 1 and the detail takes rows 2 to 4. With one
        // row the header takes row 0, and the detail gets start 1 and end 1, which yields an empty
        // but non-null group.
        LinearLayout header = createRowGroup(context, rows, 0, end);
        if (header != null)
        {
          addView(header);
          start = end;
          end = rows.length();
        }
        this.detailView = createRowGroup(context, rows, start, end);
        if (this.detailView != null)
          addView(this.detailView);
      }
      // Added only when rows exist, which is also the only case where detailView can be non-null,
      // so setCollapsible(false) finds it set.
      this.loadingView = new LoadingView(context);
      addView(this.loadingView);
    }
  }

  private static LinearLayout createRowGroup(Context context, JSONArray rows, int start, int end)
  {
    LinearLayout group = null;
    // Returns null for a null context, null or empty rows, or end below start; end equal to start
    // gives an empty group.
    if ((context != null) && (rows != null) && (rows.length() > 0) && (end >= start))
    {
      group = new LinearLayout(context);
      group.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      rowParams.topMargin = Dimens.itemMargin;
      JSONObject row = null;
      while ((start < end) && (start < rows.length()))
      {
        try
        {
          row = rows.getJSONObject(start);
          // Labels are changed in place inside the caller's array. The contains check keeps a
          // second build from adding another colon, so "Amount" becomes "Amount:" only once.
          if ((row != null) && (!"".equals(row.get("label"))) && (!row.get("label").toString().contains(":")))
            row.put("label", row.get("label") + ":");
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
        group.addView(new InfoRowView(context, Dimens.infoRowSize, row));
        start++;
      }
    }
    return group;
  }

  public final void setCollapsible(boolean collapsible)
  {
    // Collapsed hides the detail and makes taps toggle it. Expanded stops the
    // loading view, shows the detail and ignores taps. With no rows there is nothing to collapse.
    if (this.detailView == null)
      return;
    if (collapsible)
    {
      this.detailView.setVisibility(View.GONE);
      setOnClickListener(new ToggleClickListener(this));
    }
    else
    {
      this.loadingView.stop();
      this.detailView.setVisibility(View.VISIBLE);
      setClickable(false);
    }
  }
}
