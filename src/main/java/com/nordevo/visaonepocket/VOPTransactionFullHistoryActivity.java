/*
 * Shows the user's purchase history as a list of day headers, each followed by that day's
 * purchases, and pages in more from the server as the list asks for them. onCreate renders the
 * purchases already cached in AppSession, then fetches a page itself if the cache is empty. The
 * adapter's load-more hook calls loadNextPage, which requests the page after
 * AppSession.selectedIndex, appends the results to the shared cache and groups them into
 * listItems. selectedIndex and the cards list are AppSession state that outlives any one instance
 * of this screen. A date-range picker and a search box update the range, query and page fields,
 * and a draggable chat head offers settings and chat shortcuts.
 */
package com.nordevo.visaonepocket;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nordevo.visaonepocket.views.LoadRecyclerView;
import com.evdedex.internal.AppSession;
import com.evdedex.internal.AnalyticsTracker;
import com.evdedex.internal.ColorResources;
import com.evdedex.internal.DateSectionItem;
import com.evdedex.internal.DateStringComparator;
import com.evdedex.internal.FontCache;
import com.evdedex.internal.MenuItemListener;
import com.evdedex.internal.PurchasesRequest;
import com.evdedex.internal.Purchase;
import com.evdedex.internal.R;
import com.evdedex.internal.ResponseCallback;
import com.evdedex.internal.TaskResult;
import com.evdedex.internal.SpacingDecoration;
import com.evdedex.internal.StatusBarAwareActivity;
import com.evdedex.internal.SummaryItem;
import com.evdedex.internal.TransactionDateComparator;
import com.evdedex.internal.TransactionItem;
import com.evdedex.internal.TransactionSummaryAdapter;
import com.visarewards.tatalibrary.ui.ChatHeadContainer;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

public class VOPTransactionFullHistoryActivity extends StatusBarAwareActivity {
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aaa", Locale.US);
    /**
     * Bind View
     */
    @BindView(R.id.full_history_chat_head_container)
    ChatHeadContainer mChatHeadContainer;
    @BindView(R.id.search_edittext)
    EditText mSearchEditText;
    @BindView(R.id.cross_icon)
    ImageView mDeleteIcon;
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.transaction_history_recycler_view)
    LoadRecyclerView mTransactionHistoryRecyclerView;
    @BindView(R.id.transaction_type_text)
    TextView mTransactionTypeText;
    @BindView(R.id.empty_view_text)
    TextView mEmptyViewText;
    @BindView(R.id.back_arrow)
    ImageView mBackArrow;
    @BindView(R.id.date_icon)
    ImageView mDateIcon;
    /**
     * Guards against stacking a second SpacingDecoration on the list; it is set once the
     * decoration has been added.
     */
    boolean itemDecorationAdded;
    private TransactionSummaryAdapter adapter;
    /**
     * Set to this activity in onCreate and used as the Context for the analytics tracker, the date
     * picker intent, the adapter and page requests.
     */
    Context context;
    StatusBarAwareActivity activity;
    private AnalyticsTracker analytics;
    String searchQuery = "";
    Date startDate;
    Date endDate;
    /**
     * Range choice sent to and returned by the date picker. Only the value 3 causes the explicit
     * start and end dates to be sent along with it.
     */
    int selectedRange;
    private boolean historyEnabled = true;
    /**
     * Purchases of the most recently loaded page
     */
    private List<Purchase> transactions;
    /**
     * Rows rendered by the RecyclerView: a date header followed by that day's transactions
     */
    private List<SummaryItem> listItems = new ArrayList<>();
    /**
     * Reset to 0 whenever the date range or the search query changes. The page number sent to the
     * server is computed from AppSession.selectedIndex in loadNextPage.
     */
    int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind below, because binding looks up the
        // @BindView ids in the inflated content.
        setContentView(R.layout.vop_full_history);

        context = this;
        activity = this;
        analytics = new AnalyticsTracker(context);
        ButterKnife.bind(this);
        FontCache fontCache = FontCache.getInstance(context);
        mSearchEditText.setTypeface(fontCache.openSansRegular);
        mTransactionTypeText.setTypeface(fontCache.openSansRegular);
        page = 0;
        mBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });
        mDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Opens the date-range picker with request code 1, which onActivityResult matches.
                // The current selection goes along with the request.
                Intent intent = new Intent(VOPTransactionFullHistoryActivity.this.context, VOPDateRangeActivity.class);
                intent.putExtra("selection", VOPTransactionFullHistoryActivity.this.selectedRange);
                // Explicit dates are attached only when both ends are known and the selection is
                // 3. They go as a two-element list, start then end, the same layout that
                // onActivityResult reads back.
                if (VOPTransactionFullHistoryActivity.this.startDate != null  && VOPTransactionFullHistoryActivity.this.endDate != null  && VOPTransactionFullHistoryActivity.this.selectedRange == 3) {
                    List list = new ArrayList<>();
                    list.add(VOPTransactionFullHistoryActivity.this.startDate);
                    list.add(VOPTransactionFullHistoryActivity.this.endDate);
                    intent.putExtra("dates", (Serializable) list);
                }
                VOPTransactionFullHistoryActivity.this.startActivityForResult(intent, 1);
            }
        });
        /**
         * Setting up chatHead
         */
        mChatHeadContainer.setDraggable(Boolean.TRUE);
        // Registers three menu entries labelled ASettings, AMenu and AMenuOp with their drawables.
        // These labels are the strings the listener below compares against.
        mChatHeadContainer.setupMenuItems(this, ColorResources.getDrawable(this, R.drawable.vop_alegra_bot_menu_settings), ColorResources.getDrawable(this, R.drawable.vop_close_menu_settings), "ASettings",
                ColorResources.getDrawable(this, R.drawable.vop_account_menu_settings), ColorResources.getDrawable(this, R.drawable.vop_account_menu_settings), "AMenu", ColorResources.getDrawable(this, R.drawable.vop_chat_menu_settings),
                ColorResources.getDrawable(this, R.drawable.vop_chat_menu_settings), "AMenuOp",    ColorResources.getDrawable(this, R.drawable.vop_op_menu_settings_inactive), ColorResources.getDrawable(this, R.drawable.vop_op_menu_settings_inactive));
        mChatHeadContainer.setDraggable(Boolean.TRUE);
        mChatHeadContainer.setListeneronMenuItem( new MenuItemListener() {
            @Override
            public void onMenuItemSelected(String str) {
                int item = -1;
                // Matches the label by hash first and confirms it with equals, so only an exact
                // "ASettings" or "AMenu" picks an action. Any other label, including AMenuOp,
                // leaves item at -1 and falls to default, which does nothing.
                switch (str.hashCode()) {
                    case -21147772:
                        if (str.equals("ASettings")) {
                            item = 0;
                            break;
                        }
                        break;
                    case 62423360:
                        if (str.equals("AMenu")) {
                            item = 1;
                            break;
                        }
                        break;
                }
                switch (item) {
                    case 0:
                        // Logs the settings choice, then fires the session's deleteIntent. If that
                        // PendingIntent has been cancelled, the exception is swallowed and nothing
                        // else happens.
                        try {
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("Settings", "Adjust_Settings");
                            analytics.trackEvent("MRA_Start_MyRewards_Settings", properties);
                            AppSession.getInstance().purchaseRequest.deleteIntent.send();
                            return;
                        } catch (PendingIntent.CanceledException e) {
                            return;
                        }
                    case 1:
                        // Same pattern for the chat entry: log the choice, then fire
                        // contentIntent, ignoring a cancelled intent.
                        try {
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("Settings", "Initialite_Chat");
                            analytics.trackEvent("MRA_Start_MyRewards_Settings", properties);
                            AppSession.getInstance().purchaseRequest.contentIntent.send();
                            return;
                        } catch (PendingIntent.CanceledException e) {
                            return;
                        }
                    default:
                }
            }
        });
        // Starts in the list state: the spinner and the empty-state text are hidden before any
        // data is known.
        mProgressBar.setVisibility(View.GONE);
        mTransactionHistoryRecyclerView.setVisibility(View.VISIBLE);
        mTransactionTypeText.setVisibility(View.VISIBLE);
        mEmptyViewText.setVisibility(View.GONE);
        // The cache is rendered directly. selectedIndex counts pages already fetched, and with a
        // cached first page -1 is moved to 0 so the next request asks for page 1.
        {
            // transactions now refers to the session's cards list itself, so the adapter below is
            // given that same list object.
            transactions = AppSession.getInstance().cards;
            AppSession.getInstance();
            if (AppSession.selectedIndex == -1 && transactions.size() > 0) {
                AppSession.getInstance();
                AppSession.selectedIndex = 0;
            }
            // Appends headers and rows for the cached purchases to listItems, which starts empty
            // on a fresh activity.
            groupByDate(transactions);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mTransactionHistoryRecyclerView.getLayoutManager();
            if (!itemDecorationAdded) {
                mTransactionHistoryRecyclerView.addItemDecoration(new SpacingDecoration(mTransactionHistoryRecyclerView.getContext(), linearLayoutManager.getOrientation()));
                itemDecorationAdded = true;
            }
            // The adapter is given listItems by reference. Later pages are appended to that same
            // list, so notifyDataSetChanged is enough to show them.
            adapter = new TransactionSummaryAdapter(context, transactions, listItems, AppSession.getInstance().purchaseRequest.key, mTransactionHistoryRecyclerView);
            mTransactionHistoryRecyclerView.setAdapter(adapter);
            // Called before any fetch is in flight, matching the setLoaded calls made when each
            // page request finishes.
            mTransactionHistoryRecyclerView.setLoaded();
            // The adapter calls this when it wants more rows; each call starts one request through
            // loadNextPage.
            adapter.loadMoreListener = new TransactionSummaryAdapter.LoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    loadNextPage();
                }
            };
            // Posting defers requestLayout to the main thread's queue, so it runs after onCreate
            // has returned and the list has its adapter.
            mTransactionHistoryRecyclerView.post(new Runnable() {
                @Override
                public final void run() {
                    ((LinearLayoutManager) mTransactionHistoryRecyclerView.getLayoutManager()).requestLayout();
                }
            });
        }
        // With an empty cache selectedIndex is left untouched, so the request asks for page
        // selectedIndex + 1. For example, it asks for page 0 while selectedIndex is still -1.
        if (transactions.isEmpty()) {
            // nothing cached yet, fetch the first page
            loadNextPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the date picker started from mDateIcon. resultCode -1 is
        // Activity.RESULT_OK, so a cancelled picker leaves the range as it was.
        if (requestCode == 1) {
            if (resultCode == -1) {
                // An OK result is expected to carry a "dates" list with the start at index 0 and
                // the end at index 1, plus the chosen selection.
                List list = (List) data.getSerializableExtra("dates");
                selectedRange = data.getIntExtra("selection", 0);
                startDate = (Date) list.get(0);
                endDate = (Date) list.get(1);
                // Changing the range sets page back to 0; no fetch is started here.
                page = 0;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning from the date picker counts as another screen view.
        analytics.trackScreen(context, "Transaction_History_Onepocket");
    }

    @Override
    public void onStart() {
        super.onStart();
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                String trim = editable.toString().trim();
                // The cross icon is shown only while the trimmed text is non-empty.
                if (TextUtils.isEmpty(trim)) {
                    mDeleteIcon.setVisibility(View.GONE);
                } else {
                    mDeleteIcon.setVisibility(View.VISIBLE);
                }
                // A single character is ignored. A trimmed "a" leaves searchQuery unchanged, while
                // "ab" or an empty box replaces it and resets page to 0.
                if (trim.length() > 1 || TextUtils.isEmpty(trim)) {
                    searchQuery = trim;
                    page = 0;
                }
            }
        });
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Setting empty text also triggers afterTextChanged above, which hides the cross
                // icon and clears searchQuery; the explicit reset does the same again.
                mSearchEditText.setText("");
                searchQuery = "";
            }
        });
    }

    /**
     * Requests the next page of the purchase list
     */
    final void loadNextPage() {
        Context context = VOPTransactionFullHistoryActivity.this.context;
        AppSession.getInstance();
        // The page to fetch is one past the count kept in the shared AppSession.selectedIndex: 0
        // yields page "1", and 2 yields "3".
        String pageNumber = String.valueOf(AppSession.selectedIndex + 1);

        // The page size is sent as the string "10" with the second argument null. showProgress is
        // turned off for this request.
        PurchasesRequest request = new PurchasesRequest(context, null, pageNumber, "10");
        request.showProgress = Boolean.FALSE;
        request.send(AppSession.getInstance().transaction, new ResponseCallback() {
            @Override
            public final void onSuccess(Object obj) {
                // setLoaded and adapter.loading = true are applied on both outcomes, so the list
                // ends in the same state whether or not the page arrived.
                mTransactionHistoryRecyclerView.setLoaded();
                AppSession.getInstance();
                AppSession.getInstance();
                // The counter advances only on success, so the next loadNextPage asks for the
                // following page. After an error the same page is requested again.
                AppSession.selectedIndex++;
                // transactions now holds only the new page. Its purchases are also appended to the
                // session cache, so onCreate renders them from cache on a later visit.
                transactions = (ArrayList) obj;
                for (Purchase purchase : transactions) {
                    AppSession.getInstance().cards.add(purchase);
                }
                // Only the new page is grouped and appended, so earlier sections in listItems stay
                // in place and the new ones follow them.
                groupByDate(transactions);
                adapter.notifyDataSetChanged();
                mTransactionHistoryRecyclerView.post(new Runnable() {
                    @Override
                    public final void run() {
                        ((LinearLayoutManager) mTransactionHistoryRecyclerView.getLayoutManager()).requestLayout();
                    }
                });
                adapter.loading = true;
            }

            @Override
            public final void onError(TaskResult serviceError) {
                // A failed page leaves selectedIndex, the cache and listItems unchanged.
                mTransactionHistoryRecyclerView.setLoaded();
                adapter.loading = true;
            }
        });
    }

    /**
     * Appends to listItems without clearing it: one DateSectionItem per distinct day, then that
     * day's purchases as TransactionItems. An empty list adds nothing.
     */
    public final void groupByDate(List<Purchase> purchaseList) {
        // Days are ordered by DateStringComparator, so section order comes from that comparator
        // rather than from the order in which purchases arrive.
        TreeMap treeMap = new TreeMap(new DateStringComparator());
        for (Purchase purchase : purchaseList) {
            // The day key is the first ten characters of creationDate, so purchases on the same
            // day share a key whatever their time part. A creationDate shorter than ten characters
            // throws StringIndexOutOfBoundsException.
            String dateKey = purchase.creationDate.substring(0, 10);
            if (!treeMap.containsKey(dateKey)) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(purchase);
                treeMap.put(dateKey, arrayList);
            } else {
                List list = (List) treeMap.get(dateKey);
                list.add(purchase);
                treeMap.put(dateKey, list);
            }
        }
        for (String dateKey : (Set<String>) treeMap.keySet()) {
            DateSectionItem dateSectionItem = new DateSectionItem();
            dateSectionItem.date = dateKey;
            listItems.add(dateSectionItem);
            List list2 = (List) treeMap.get(dateKey);
            // Within a day, purchases are sorted by TransactionDateComparator before rows are
            // emitted, so row order does not depend on response order.
            Collections.sort(list2, new TransactionDateComparator());
            Iterator it = list2.iterator();
            while (it.hasNext()) {
                TransactionItem transactionItem = new TransactionItem();
                transactionItem.transaction = (Purchase) it.next();
                listItems.add(transactionItem);
            }
        }
    }
}
