/*
 * Lets the user search as they type and keeps a history of the typed terms. The history lives in
 * the "search" preferences file as one string under "history", with each term followed by ";", and
 * showHistory turns it into clickable chips once, in onCreate. While the box holds text, the chip
 * box is hidden and the result list is shown, and every text change both sends a search and
 * updates the history. search posts a JSON request and refills the shared result list only when
 * the response still matches the box's current text, so late answers for older keywords are
 * dropped.
 */
package com.garbenia.booking.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.garbenia.booking.R;
import com.garbenia.booking.adapter.SearchAdapter;
import com.garbenia.booking.bean.SearchBean;
import com.garbenia.booking.bean.requestBean.SearchRequest;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.internet.APIFactory;
import com.garbenia.booking.utils.StatusBarUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {

  private TextView tv_cancel;
  private EditText edt_search;
  private RecyclerView search_rv;
  private LinearLayout ll_search_activity;
  private LinearLayout ll_search_history;
  private TextView tv_clean_history;
  protected SharedPreferences mSharedPreferences;
  protected SharedPreferences.Editor mEdit;
  /**
   * Holds the history chips; shown only while the search box is empty.
   */
  FlexboxLayout mFlexBoxLayout;
  /**
   * The adapter uses this same list; it is cleared and refilled in place, then
   * notifyDataSetChanged redraws the list.
   */
  private ArrayList<SearchBean.ResultsBean> mResultsBeanArrayList = new ArrayList<>();
  private SearchAdapter mSearchAdapter;
  /** The term the box's typing stored last in history; null while the box is empty. */
  private String mTyped;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);
    StatusBarUtil.StatusBarLightMode(this);
    mSharedPreferences = getSharedPreferences("search", Context.MODE_PRIVATE);
    mEdit = mSharedPreferences.edit();
    initView();
    showHistory();

    edt_search.addTextChangedListener(new TextWatcher() {

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as empty, and resetting mTyped makes the next term start a
        // new history entry.
        if ("".equals(s.toString().trim())) {
          mTyped = null;
          search_rv.setVisibility(View.GONE);
          mFlexBoxLayout.setVisibility(View.VISIBLE);
        } else {
          mFlexBoxLayout.setVisibility(View.GONE);
          search_rv.setVisibility(View.VISIBLE);
          search(s.toString().trim());
          // A change appends the trimmed text plus ";", but typing on from the term stored last
          // replaces it and deleting back from it stores nothing, so typing "abc" stores "abc;".
          // A term that contains ";" is later split into separate chips.
          String term = s.toString().trim();
          String history = mSharedPreferences.getString("history", "");
          // Example: after "abc;" is stored, deleting to "ab" stores nothing because "abc" starts
          // with "ab". Typing "abd" next is neither a prefix of "abc" nor an extension of it, so
          // history becomes "abc;abd;".
          if (mTyped == null || !mTyped.startsWith(term)) {
            // The endsWith check makes sure the last entry is still mTyped before cutting it. For
            // example, with mTyped "ab" and history "x;ab;", typing "abc" cuts 3 chars to "x;" and
            // stores "x;abc;". If the history was cleared in the meantime, nothing is cut.
            if (mTyped != null && term.startsWith(mTyped) && history.endsWith(mTyped + ";")) {
              history = history.substring(0, history.length() - mTyped.length() - 1);
            }
            mEdit.putString("history", history + term + ";");
            mEdit.apply();
            mTyped = term;
          }
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
  }

  private void initView() {
    tv_cancel = findViewById(R.id.tv_cancel);
    ll_search_activity = findViewById(R.id.ll_search_activity);
    // Top padding equals the status bar height, so the layout starts below the status bar.
    ll_search_activity.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
    ll_search_history = findViewById(R.id.ll_search_history);
    tv_clean_history = findViewById(R.id.tv_clean_history);
    tv_clean_history.setOnClickListener(this);
    tv_cancel.setOnClickListener(this);
    edt_search = findViewById(R.id.edt_search);
    search_rv = findViewById(R.id.search_rv);
    LinearLayoutManager llm = new LinearLayoutManager(this);
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    search_rv.setLayoutManager(llm);
    mSearchAdapter = new SearchAdapter(this, mResultsBeanArrayList);
    search_rv.setAdapter(mSearchAdapter);
    mFlexBoxLayout = findViewById(R.id.flex_box_layout);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_cancel:
        finish();
        break;
      case R.id.tv_clean_history:
        // Empties the stored string and the chips. mTyped is kept, and the endsWith check in the
        // watcher stops a later edit from cutting into the new history.
        mEdit.putString("history", "");
        mEdit.apply();
        mFlexBoxLayout.removeAllViews();
        break;
    }
  }

  private void search(String keyword) {
    // The observer captures keyword and compares it with the box text when the answer arrives.
    SearchRequest mSearchResquest = new SearchRequest(keyword, GarbeniaApplication.session.sessionKey);
    Gson gson = new Gson();
    String jsonStr = gson.toJson(mSearchResquest);
    final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
    Observer<SearchBean> mSearchBeanObserver = new Observer<SearchBean>() {
      @Override public void onSubscribe(Disposable d) {

      }

      @Override public void onNext(SearchBean searchBean) {
        // Stale-answer guard: if "ab" is answered after the box already reads "abc", the reply is
        // ignored and the list keeps what it has.
        if (!keyword.equals(edt_search.getText().toString().trim())) {
          return;
        }
        mResultsBeanArrayList.clear();
        // A null result set leaves the list empty instead of failing.
        if (searchBean.getResults() != null) {
          mResultsBeanArrayList.addAll(searchBean.getResults());
        }
        mSearchAdapter.notifyDataSetChanged();
      }

      @Override public void onError(Throwable e) {
        // A failed request clears the list only for the current keyword, so an old failure cannot
        // wipe newer results.
        if (keyword.equals(edt_search.getText().toString().trim())) {
          mResultsBeanArrayList.clear();
          mSearchAdapter.notifyDataSetChanged();
        }
      }

      @Override public void onComplete() {

      }
    };
    APIFactory.getInstance().search(mSearchBeanObserver, requestBody);
  }

  private void showHistory() {
    // Runs only from onCreate, so terms stored while typing appear as chips the next time the
    // screen is created.
    String history = mSharedPreferences.getString("history", "");
    if (!"".equals(history)) {
      // split drops trailing empty strings, so "abc;abd;abc;" gives three items, and checkArr
      // reduces them to "abc" and "abd".
      String[] strings = checkArr(history.split(";"));
      for (final String string : strings) {
        TextView mTextView = new TextView(this);

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView.setLayoutParams(mLayoutParams);

        mTextView.setText(string);
        // Padding and margins are in pixels; setTextSize takes scaled pixels.
        mTextView.setPadding(18, 5, 20, 5);
        mTextView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTextView.getLayoutParams();

        layoutParams.setMargins(0, 0, 10, 20);
        mTextView.setTextSize(14);
        mTextView.setLayoutParams(layoutParams);
        mTextView.setBackgroundResource(R.drawable.search_history_bg);
        mTextView.setOnClickListener(v -> {
          mFlexBoxLayout.setVisibility(View.GONE);
          search_rv.setVisibility(View.VISIBLE);
          // setText fires the TextWatcher, which hides the chips, searches and may store the term;
          // the explicit search call after it then sends one more request for the same keyword.
          edt_search.setText(string);
          search(string);
        });
        mFlexBoxLayout.addView(mTextView);
      }
    }
  }

  /**
   * Keeps the first occurrence of each string in its original order, e.g. ["a","b","a"] becomes
   * ["a","b"]; the loop above also prints every input to standard output. list.contains makes this
   * quadratic in the number of terms.
   */
  public static String[] checkArr(String[] arr) {
    for (String s : arr) {
      System.out.print(s + " ");
    }

    List<String> list = new ArrayList<>();

    for (int i = 0; i < arr.length; i++) {
      //如果有重复元素就不放入到 list 集合中
      if (!list.contains(arr[i])) {
        list.add(arr[i]);
      }
    }
    // With a non-empty list, toArray allocates an array of the list's size; with an empty list, it
    // returns the one-slot array holding null.
    String[] newArr = list.toArray(new String[1]);
    return newArr;
  }
}
