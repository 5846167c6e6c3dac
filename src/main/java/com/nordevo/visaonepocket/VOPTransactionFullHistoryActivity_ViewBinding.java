/*
 * Fills the nine @BindView fields of the full-history activity with views found in a source
 * hierarchy, and clears them again on unbind. The constructor looks up each id through
 * ViewBindingUtils.findViewAsType, typed as the field's declared widget class. unbind drops its
 * reference to the activity, then sets the same nine fields to null; it may run only once.
 */
package com.nordevo.visaonepocket;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.nordevo.visaonepocket.views.LoadRecyclerView;
import com.evdedex.internal.R;
import com.evdedex.internal.ViewBindingUtils;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

public class VOPTransactionFullHistoryActivity_ViewBinding implements Unbinder {
  private VOPTransactionFullHistoryActivity target;

  public VOPTransactionFullHistoryActivity_ViewBinding(VOPTransactionFullHistoryActivity target, View source) {
    this.target = target;

    target.mChatHeadContainer = ViewBindingUtils.findViewAsType(source, R.id.full_history_chat_head_container, "field 'mChatHeadContainer'", ChatHeadContainer.class);
    target.mTransactionHistoryRecyclerView = ViewBindingUtils.findViewAsType(source, R.id.transaction_history_recycler_view, "field 'mTransactionHistoryRecyclerView'", LoadRecyclerView.class);
    target.mSearchEditText = ViewBindingUtils.findViewAsType(source, R.id.search_edittext, "field 'mSearchEditText'", EditText.class);
    target.mDeleteIcon = ViewBindingUtils.findViewAsType(source, R.id.cross_icon, "field 'mDeleteIcon'", ImageView.class);
    target.mTransactionTypeText = ViewBindingUtils.findViewAsType(source, R.id.transaction_type_text, "field 'mTransactionTypeText'", TextView.class);
    target.mEmptyViewText = ViewBindingUtils.findViewAsType(source, R.id.empty_view_text, "field 'mEmptyViewText'", TextView.class);
    target.mProgressBar = ViewBindingUtils.findViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mBackArrow = ViewBindingUtils.findViewAsType(source, R.id.back_arrow, "field 'mBackArrow'", ImageView.class);
    target.mDateIcon = ViewBindingUtils.findViewAsType(source, R.id.date_icon, "field 'mDateIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    VOPTransactionFullHistoryActivity target = this.target;
    // Throws on a second unbind, because target is set to null by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same nine fields the constructor set. A field added above needs a matching null
    // here.
    target.mChatHeadContainer = null;
    target.mTransactionHistoryRecyclerView = null;
    target.mSearchEditText = null;
    target.mDeleteIcon = null;
    target.mTransactionTypeText = null;
    target.mEmptyViewText = null;
    target.mProgressBar = null;
    target.mBackArrow = null;
    target.mDateIcon = null;
  }
}
