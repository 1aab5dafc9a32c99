/*
 * Shows the people from a PersonDescri, lets the user pick one or several, and returns the picked
 * member ids as one comma-joined string. onCreate reads the descriptor, chooses a single- or
 * multi-select adapter and wires up search and the confirm button. Pressing Enter in the search
 * box runs query, which filters by name on a worker thread and swaps in a new adapter on the main
 * thread. The adapter reports each tap to personSelectListener, which keeps selectMap in step;
 * selectMap puts picked people at the top of search results.
 */
package com.ixrenix.apaas.engine.approval.ui.selectperson;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrenix.apaas.engine.approval.R;
import com.ixrenix.apaas.engine.newapproval.cache.ApprovalCache;
import com.ixrenix.apaas.engine.newapproval.model.person.Person;
import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonSelectActivity extends NavigationActivity {

    public static final String PREVIOUS_ACTIVITY = "previous_activity";// 上一个activity的key
    private RecyclerView mainList;

    /**
     * Replaced on every refreshView; startSubmitActivity reads flags from whichever adapter is
     * current, indexed by positions in the list that adapter was built from.
     */
    SelectionAdapter adapter;
    private EditText editText;
    private List<Person> listData;
    /**
     * True while searchData is on screen; startSubmitActivity uses it to decide which list the
     * flag positions refer to.
     */
    private boolean isSearchData;
    /**
     * Reused across searches: cleared on the calling thread, then filled on the worker thread
     * before it is shown.
     */
    private List<Person> searchData;
    /**
     * Kept current on every edit, but a search runs only when Enter is pressed.
     */
    private String queryStr;
    private Button sureButton;
    private LinearLayout btnContainer;
    private LinearLayout emptyLayout;
    private PersonDescri personDescri;
    /**
     * Passed to setResult instead of RESULT_OK, so the caller must compare against this constant.
     */
    public static final int SELECT_RESULT_CODE = 0x29A;

    public static final String PERSON_SELECTED = "person_selected";

    /**
     * Set only in onCreate; when false, personSelectListener keeps at most one entry in selectMap.
     */
    private boolean isMultiSelect;

    /**
     * Keyed by member id, so re-selecting the same person does not duplicate it; insertion order
     * fixes the order of selected people at the top of search results.
     */
    private LinkedHashMap<String, Person> selectMap = new LinkedHashMap<>();


    /**
     * Intent extra key whose value is the descriptor as JSON.
     */
    public static final String PERSION_DESCRI = "PERSION_DESCRI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_activity_select_person);

        searchData = new ArrayList<>();
        mainList = findViewById(R.id.selection_list);
        sureButton = findViewById(R.id.sure_button);
        btnContainer = findViewById(R.id.btnContainer);
        emptyLayout = findViewById(R.id.empty_layout);
        mainList.setLayoutManager(getLinearLayoutManager());
        mainList.setHasFixedSize(true);

        String personDescriStr = getIntent().getStringExtra(PERSION_DESCRI);
        // Gson returns null for a null string, so a missing extra leaves personDescri null unless
        // the cache supplies one.
        personDescri = new Gson().fromJson(personDescriStr, PersonDescri.class);

        // The descriptor held in ApprovalCache, when present, replaces the one parsed from the
        // intent extra. onDestroy clears that cache.
        PersonDescri cachedDescri = ApprovalCache.INSTANCE.getPersonDescri();
        if (cachedDescri != null) {
            personDescri = cachedDescri;
        }

        if(personDescri != null){
            listData =personDescri.getPersons();
        }
        boolean joinNode = personDescri.isJoinNode();
        String pickStr = personDescri.getPickStr();
        // Multi-select when pickStr equals "2" or the descriptor is a join node; any other value,
        // including a null pickStr, gives single-select.
        if (!TextUtils.isEmpty(pickStr) && "2".equals(pickStr)) {
            adapter = new MultipleAdapter(listData);
            isMultiSelect = true;
        } else if (joinNode) {
            adapter = new MultipleAdapter(listData);
            isMultiSelect = true;
        } else {
            adapter = new SingleAdapter(listData);
            isMultiSelect = false;
        }

        // Without this listener, taps would change the adapter's flags but never reach selectMap,
        // and search results would lose the selected entries.
        adapter.setPersonSelectListener(personSelectListener);
        mainList.setAdapter(adapter);
        sureButton.setText(MultiLanguageKt.translate(getResources().getString(R.string.approval_set_person_finish)));
        sureButton.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startSubmitActivity();
            }
        });

        editText = findViewById(R.id.formview_searchbar_edt);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only stores the text; no filtering happens while typing.
                queryStr = editable.toString();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Checking ACTION_DOWN makes one Enter press run a single search rather than one
                // for the down event and one for the up event. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    queryStr = editText.getText().toString();
                    query(queryStr);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        getNavigationBar().setTitle(MultiLanguageKt.translate(getResources().getString(R.string.select_approval_person)));
    }

    /**
     * An empty query leaves search mode and restores the full list. Any other query shows a
     * progress dialog and builds searchData in two passes: all selected people first, then name
     * matches not already selected. Example: with A selected and [A, B, C] listed, a query
     * matching A and B yields [A, B].
     */
    private void query(String queryStr) {
        isSearchData = true;
        searchData.clear();
        emptyLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(queryStr)) {
            isSearchData = false;
            refreshView(listData);
            return;
        }
        ProgressDialog.Continue.INSTANCE.open(this, MultiLanguageKt.translate("正在加载数据"));
        Dispatcher.Companion.thread(() -> {
            if (listData != null && listData.size() > 0) {

                Iterator<Map.Entry<String, Person>> iterator = selectMap.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry<String, Person> entry = iterator.next();
                    searchData.add(entry.getValue());
                }

                for (Person item : listData) {
                    // Case-sensitive substring match; people without a name never match.
                    if (item.getMemberName() != null && item.getMemberName().contains(queryStr)) {
                        // Skips people already added from selectMap, so a selected match appears
                        // once.
                        if(!selectMap.containsKey(item.getMemberId())) {
                            searchData.add(item);
                        }
                    }
                }
            }
            // The view changes must run on the main thread, so the dialog is closed and the list
            // refreshed there.
            Dispatcher.Companion.main(() -> {
                ProgressDialog.Continue.INSTANCE.close();
                refreshView(searchData);
                return null;
            });
            return null;
        });
    }

    /**
     * Builds a fresh adapter by the same rule as onCreate. Its flags are seeded from each
     * Person.isChecked, which SelectionAdapter keeps in sync on every tap, so checks carry over
     * when the list is swapped. A null or empty list hides the list and buttons and shows the
     * empty layout.
     */
    private void refreshView(List<Person> data) {

        if (data != null && data.size() > 0) {
            mainList.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            boolean joinNode = personDescri.isJoinNode();
            String pickStr = personDescri.getPickStr();
            if (!TextUtils.isEmpty(pickStr) && "2".equals(pickStr)) {
                adapter = new MultipleAdapter(data);
            } else if (joinNode) {
                adapter = new MultipleAdapter(data);
            } else {
                adapter = new SingleAdapter(data);
            }
            adapter.setPersonSelectListener(personSelectListener);
            mainList.setAdapter(adapter);
        } else {
            mainList.setVisibility(View.GONE);
            btnContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Each true flag at index i maps to the person at index i in searchData during search,
     * otherwise in listData. Ids are joined with a trailing comma, which is then stripped.
     * Example: flags {0:true, 1:false, 2:true} over ids a, b, c give "a,c".
     */
    private void startSubmitActivity() {
        SparseBooleanArray handleResultArray = adapter.getHandleResultArray();
        String personsSelected = "";
        for (int i = 0; i < handleResultArray.size(); i++) {
            if (handleResultArray.get(i)) {
                if (isSearchData && searchData != null && searchData.size() > 0) {
                    // If reading the search entry throws, the stack trace is printed and that flag
                    // is skipped.
                    try {
                        personsSelected += searchData.get(i).getMemberId() + ",";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    personsSelected += listData.get(i).getMemberId() + ",";
                }
            }
        }

        if (personsSelected.length() > 0) {
            personsSelected = personsSelected.substring(0, personsSelected.length() - 1);
        }

        // With nothing selected, a tip is shown and the screen stays open without setting a
        // result.
        if (TextUtils.isEmpty(personsSelected)) {
            showTip("提示", MultiLanguageKt.translate(getResources().getString(R.string.please_select)));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PERSON_SELECTED, personsSelected);
        setResult(SELECT_RESULT_CODE, intent);
        finishActivity();
    }

    /**
     * In single-select mode the map is cleared before the new person is added. Deselecting removes
     * the person by member id in either mode.
     */
    private SelectionAdapter.PersonSelectListener personSelectListener = new SelectionAdapter.PersonSelectListener() {
        @Override
        public void onPersonSelected(Person person, boolean isSelected) {
            if (isSelected) {
                if (!isMultiSelect) {
                    selectMap.clear();
                }
                selectMap.put(person.getMemberId(), person);
            } else {
                selectMap.remove(person.getMemberId());
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cached descriptor keeps it from overriding the intent extra on the next
        // launch.
        ApprovalCache.INSTANCE.setPersonDescri(null);
    }
}
