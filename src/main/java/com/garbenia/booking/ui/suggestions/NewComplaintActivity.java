/*
 * Lets a user fill in and send a complaint form with up to five attached images. On creation,
 * initViews wires the widgets and starts five asynchronous GET requests whose handlers fill
 * parallel name and bean lists, then build the matching spinners on the UI thread. Selection
 * listeners write ids and ATC codes into fields that the submit handler reads. Images come back
 * from SelectImageActivity into selectedImages, which the grid adapter and drag/swipe helper also
 * change in place. Submit validates the fields, rebuilds the attachment lists from selectedImages,
 * serializes a ComplaintInfo with Gson and posts it with the image bytes as multipart files.
 */
package com.garbenia.booking.ui.suggestions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.JsonHttpResponseHandler;

import cn.lognteng.editspinner.lteditspinner.EditSpinnerEntity;
import cn.lognteng.editspinner.lteditspinner.LTEditSpinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garbenia.booking.R;
import com.garbenia.booking.model.AreaMsgBean;
import com.garbenia.booking.model.FormFile;
import com.garbenia.booking.model.IDTypeMsgBean;
import com.garbenia.booking.model.PeopleMsgBean;
import com.garbenia.booking.model.ServiceMsgBean;
import com.garbenia.booking.model.StationMsgBean;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.model.suggestion.ComplaintInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.BasisTimesUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.HttpService;
import com.garbenia.booking.tools.ImageDispose;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.tools.TDevice;
import com.garbenia.booking.ui.BaseActivity;
import com.garbenia.booking.ui.SelectImageActivity;
import com.garbenia.booking.ui.adapter.SelectedImageAdapter;
import com.garbenia.booking.ui.widget.SpaceGridItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建投诉
 */
public class NewComplaintActivity extends BaseActivity {

    /**
     * Ties the picker launch in startImagePicker to its result in onActivityResult; any other
     * request code is ignored there.
     */
    private static final int REQUEST_CODE = 17;
    private SelectedImageAdapter imageAdapter;
    /**
     * One list shared by the adapter, the touch helper and submit; reordering or swiping here
     * changes which image becomes Attachment_1, Attachment_2 and so on.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    /**
     * These stay 1 until a spinner listener replaces them; idTypeId == 1 is also the case that
     * turns on the ID-number check at submit.
     */
    private int areaId = 1, complaintTypeId = 1, idTypeId = 1;
    /**
     * Empty strings rather than null, so the submit checks with equals("") work before any
     * selection is made; the station codes stay empty until a station is picked.
     */
    private String complaintClassId="",   passengerName="", idNo="",flightNo="", complaintDate="",
            phone="", email="", originAtc="", destAtc="", stationAtc="",
            passage="",  content="",attachmentName1="", attachmentName2="", attachmentName3="", attachmentName4="",
            attachmentName5="";
    private HttpService httpService = new HttpService();
    /**
     * Kept index-aligned: entry i of the keys and entry i of the file names describe the image at
     * selectedImages index i, and submitComplaint reads them in that order.
     */
    private List<String> attachmentKeys = new ArrayList<>();
    private List<String> attachmentFileNames = new ArrayList<>();
    /**
     * Filled in the same loop with the same filter, so index i of the names is the bean at index i
     * of stations; the station pickers rely on this.
     */
    List<String> stationNames = new ArrayList<>();
    List<StationMsgBean> stations = new ArrayList<>();
    /**
     * Same pairing for areas: spinner position maps straight to areas.get(position).
     */
    private List<String> areaNames = new ArrayList<>();
    private List<AreaMsgBean> areas = new ArrayList<>();
    /**
     * Same pairing for complaint classes, used to turn a spinner position into a CID.
     */
    List<String> complaintClassNames = new ArrayList<>();
    List<ServiceMsgBean> complaintClasses = new ArrayList<>();
    /**
     * No bean list is kept for these; the selected id comes from the spinner position instead.
     */
    List<String> complaintTypeNames = new ArrayList<>();
    /**
     * idTypes is kept in step with these names so a position maps to a CID.
     */
    List<String> idTypeNames = new ArrayList<>();
    List<IDTypeMsgBean> idTypes = new ArrayList<>();
    /**
     * Rebuilt on every submit tap from the current fields, then serialized and sent.
     */
    private ComplaintInfo complaintInfo;



    @BindView(R.id.complaint_area)
    Spinner complaint_area;
    @BindView(R.id.select)
    Button select;
    @BindView(R.id.selected_image_rv)
    RecyclerView mSelectedImageRv;
    @BindView(R.id.drag_tip)
    TextView mDragTip;

    @BindView(R.id.complaint_company)
    Spinner complaint_company;
    @BindView(R.id.complaint_submit)
    Button complaint_submit;
    @BindView(R.id.complaint_type)
    Spinner complaint_type;
    @BindView(R.id.complaint_id_type)
    Spinner complaint_id_type;
    @BindView(R.id.complaint_people)
    EditText complaint_people;
    @BindView(R.id.id_no)
    EditText id_no;
    @BindView(R.id.flight_no)
    EditText flight_no;
    @BindView(R.id.complaint_data)
    EditText complaint_data;
    @BindView(R.id.complaint_phone)
    EditText complaint_phone;
    @BindView(R.id.complaint_email)
    EditText complaint_email;
    @BindView(R.id.ltEditSpinner)
    LTEditSpinner<EditSpinnerEntity> ltEditSpinner;
    @BindView(R.id.ltEditSpinner_dest)
    LTEditSpinner<EditSpinnerEntity> ltEditSpinner_dest;
    @BindView(R.id.ltEditSpinner_station)
    LTEditSpinner<EditSpinnerEntity> ltEditSpinner_station;
    @BindView(R.id.complaint_issue)
    Spinner complaint_issue;
    @BindView(R.id.complaint_passage)
    EditText complaint_passage;
    @BindView(R.id.complaint_content)
    EditText complaint_content;


    /**
     * Attached to the image grid only after the first picker result, when imageAdapter exists;
     * dragging reorders selectedImages and swiping removes from it.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView,@NonNull RecyclerView.ViewHolder viewHolder) {
            // The grid set up in initViews gets all four drag directions; any other layout manager
            // only allows vertical dragging.
            int dragFlags = 0;
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            // A horizontal swipe in either direction deletes the image (see onSwiped).
            int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView,@NonNull RecyclerView.ViewHolder source,@NonNull RecyclerView.ViewHolder target) {
            // Moves the item one step at a time with adjacent swaps, so the items in between shift
            // by one; e.g. from 0 to 2 swaps (0,1) then (1,2), so A,B,C becomes B,C,A.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                //数据集合交换数据
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(selectedImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(selectedImages, i, i - 1);
                }
            }
            // The list is already reordered above; this only tells the adapter to animate the
            // move.
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            // Removes from the shared list first, then notifies, so the adapter's data and the
            // grid stay in step.
            int position = holder.getAdapterPosition();
            selectedImages.remove(position);
            imageAdapter.notifyItemRemoved(position);
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from this activity's picker is handled; a cancelled picker
        // leaves the current selection unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                // The returned list replaces the whole selection rather than being merged, because
                // the picker was started with the current selection.
                ArrayList<Image> images = data.getParcelableArrayListExtra("EXTRA_RESULT");
                selectedImages.clear();
                selectedImages.addAll(images);
                // 只有选择超过1张时，才显示提示语
                if (selectedImages.size() > 1) {
                    mDragTip.setVisibility(View.VISIBLE);
                }
                // A new adapter is built on each result and bound to the same list instance that
                // the touch helper and submit code use.
                imageAdapter = new SelectedImageAdapter(this, selectedImages, R.layout.item_rv_selected_image);
                mSelectedImageRv.setAdapter(imageAdapter);
                // Attaching again to the same RecyclerView is handled by ItemTouchHelper, so
                // repeated picks do not stack helpers.
                itemTouchHelper.attachToRecyclerView(mSelectedImageRv);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_complaint);
        // Binding must come before initViews, which uses the bound views right away.
        ButterKnife.bind(this);
        ActionBarUtils.setAll(this, "投诉建议");
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the request in checkPermissionAndPickImage. Only the first
        // result, the read permission, is checked. If it is denied, a toast is shown.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImagePicker();
            } else {
                Toast.makeText(this, "需要您的存储权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Passes the current selection so the picker can show it as already chosen; the reply arrives
     * in onActivityResult.
     */
    private void startImagePicker() {
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putParcelableArrayListExtra("selected_images", selectedImages);
        startActivityForResult(intent, REQUEST_CODE);
    }
    /**
     *乘机人投诉类型
     */

    private void populateComplaintTypeSpinner(Spinner complaint_type) {
        // Shows complaintTypeNames as filled by loadComplaintTypes; the adapter reads that same
        // list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, complaintTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        complaint_type.setAdapter(adapter);
        complaint_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The id is the 1-based position, not a server value; e.g. picking the third entry
                // stores 3.
                complaintTypeId = position + 1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Areas request. Each loader below follows the same pattern: GET, parse the "MSG" array,
     * append to the lists, then build the widget on the UI thread.
     */
    private void loadAreas() {

        AsyncHttpUtils.getData("/MSG?msg=6", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONObject response) {
                try {
                    // Its value is discarded; this acts as a presence check, and a JSONException
                    // from it skips parsing and falls into the catch that shows the raw response.
                    response.getString("MSG");
// 利用fromJson方法解析数据
                    JsonParser parser = new JsonParser();
                    // The org.json object is turned back into text and re-parsed with Gson, so
                    // each array element can be mapped to a bean.
                    JsonObject root = parser.parse(response.toString())
                            .getAsJsonObject();
                    JsonArray fwxz = root.getAsJsonArray("MSG");
                    Gson gson = new Gson();
// json字符串格式是"["这样，使用如下
                    for (JsonElement ret : fwxz) {
                        AreaMsgBean mAreaMsgBean = gson.fromJson(ret,
                                new TypeToken<AreaMsgBean>() {
                                }.getType());
                        // Name and bean are appended together, which keeps the spinner position
                        // equal to the list index used in populateAreaSpinner.
                        areaNames.add(mAreaMsgBean.getFLName());
                        areas.add(mAreaMsgBean);
                    }
                    // Building the spinner touches views, so it is posted to the UI thread
                    // whichever thread delivered this callback.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            populateAreaSpinner(complaint_area);
                        }
                    });
                } catch (JSONException e) {
                    // Shows the whole server reply so the user sees what came back; the spinner
                    // stays empty.
                    e.printStackTrace();
                    Toast.makeText(NewComplaintActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int maxLoop, Header[] arg1, String arg2, Throwable arg3) {
                // The three failure overrides only log a tag and defer to the base handler; the
                // user sees no message and the area spinner is never built.
                Log.e("complaint", "123");
                super.onFailure(maxLoop, arg1, arg2, arg3);
            }


            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONArray jsonArray) {
                Log.e("complaint", "1234");
                super.onFailure(i, headers, throwable, jsonArray);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                Log.e("complaint", "12345");

                super.onFailure(i, headers, throwable, jsonObject);
            }

            // A top-level array reply is ignored, so nothing is populated in that case.
            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONArray arg2) {
            }
        });
    }

    /**
     *
     * 证件类型
     */
    private void loadIdTypes() {

        // ID types. Parsing fills idTypeNames and idTypes in step for populateIdTypeSpinner.
        AsyncHttpUtils.getData("/MSG?msg=2", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONObject response) {
                try {
                    response.getString("MSG");
// 利用fromJson方法解析数据
                    JsonParser parser = new JsonParser();
                    JsonObject root = parser.parse(response.toString())
                            .getAsJsonObject();
                    JsonArray fwxz = root.getAsJsonArray("MSG");
                    Gson gson = new Gson();
// json字符串格式是"["这样，使用如下
                    for (JsonElement ret : fwxz) {
                        IDTypeMsgBean idTypeMsgBean = gson.fromJson(ret,
                                new TypeToken<IDTypeMsgBean>() {
                                }.getType());
                        // The display name goes to the spinner, while the bean keeps the CID read
                        // on selection.
                        idTypeNames.add(idTypeMsgBean
                                .getDocumentTypeName());
                        idTypes.add(idTypeMsgBean);

                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            populateIdTypeSpinner(complaint_id_type);

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewComplaintActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONArray arg2) {
            }
        });
    }

    /**
     *
     * 投诉/问题分类
     */
    private void loadComplaintTypes() {

        // Complaint types. Only names are kept; the id comes from position in
        // populateComplaintTypeSpinner.
        AsyncHttpUtils.getData("/MSG?msg=1", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONObject response) {
                try {
                    response.getString("MSG");
// 利用fromJson方法解析数据
                    JsonParser parser = new JsonParser();
                    JsonObject root = parser.parse(response.toString())
                            .getAsJsonObject();
                    JsonArray fwxz = root.getAsJsonArray("MSG");
                    Gson gson = new Gson();
// json字符串格式是"["这样，使用如下
                    for (JsonElement ret : fwxz) {
                        PeopleMsgBean mPeopleMsgBean = gson.fromJson(ret,
                                new TypeToken<PeopleMsgBean>() {
                                }.getType());
                        // The order of the server reply becomes the id order, since the type id is
                        // position + 1.
                        complaintTypeNames.add(mPeopleMsgBean.getCTName());
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            populateComplaintTypeSpinner(complaint_type);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewComplaintActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONArray arg2) {
            }
        });
    }

    /**
     *
     * 投诉/问题细分类
     */

    private void loadComplaintClasses() {

        // Complaint classes. The bean is stored so its CID can be read when the user picks an
        // entry.
        AsyncHttpUtils.getData("/MSG?msg=5", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONObject response) {
                try {
                    response.getString("MSG");
// 利用fromJson方法解析数据
                    JsonParser parser = new JsonParser();
                    JsonObject root = parser.parse(response.toString())
                            .getAsJsonObject();
                    JsonArray fwxz = root.getAsJsonArray("MSG");
                    Gson gson = new Gson();
// json字符串格式是"["这样，使用如下
                    for (JsonElement ret : fwxz) {
                        ServiceMsgBean mServiceMsgBean = gson.fromJson(ret,
                                new TypeToken<ServiceMsgBean>() {
                                }.getType());
                        // Bean and name are added one right after the other, keeping the two lists
                        // index-aligned.
                        complaintClasses.add(mServiceMsgBean);

                        complaintClassNames.add(mServiceMsgBean
                                .getComplaintsClassName());

                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            populateComplaintClassSpinner(complaint_issue);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewComplaintActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONArray arg2) {
            }
        });
    }

    /**
     *
     * Load the airport
     */

    private void loadStations() {

        // Stations. One list feeds all three editable station pickers.
        AsyncHttpUtils.getData("/MSG?msg=3", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONObject response) {
                try {
                    response.getString("MSG");
// 利用fromJson方法解析数据
                    JsonParser parser = new JsonParser();
                    JsonObject root = parser.parse(response.toString()).getAsJsonObject();
                    JsonArray fwxz = root.getAsJsonArray("MSG");
                    Gson gson = new Gson();
// json字符串格式是"["这样，使用如下
                    for (JsonElement ret : fwxz) {
                        StationMsgBean mStationMsgBean = gson.fromJson(ret,
                                new TypeToken<StationMsgBean>() {
                                }.getType());
                        // Entries with an empty airport name are dropped from both lists together,
                        // so indexes stay aligned after filtering.
                        if (!mStationMsgBean.getAirPName().equals("")) {
                            stationNames.add(mStationMsgBean.getAirPName());
                            stations.add(mStationMsgBean);
                        }
                    }
                    // The three pickers all read stationNames, so they are built after the loop
                    // has fully filled it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setupOriginStationSpinner();
                            setupDestStationSpinner();
                            setupStationSpinner();

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewComplaintActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int maxLoop, Header[] arg1, JSONArray arg2) {
            }
        });
    }


    /**
     * Set the origin airport
     */
    private void setupOriginStationSpinner() {
        // Each entry's id is its index in stationNames, which the select listener uses to look up
        // the bean.
        List<EditSpinnerEntity> items = new ArrayList<>();
        for (int i = 0; i < stationNames.size(); i++) {
            EditSpinnerEntity ltEditSpinnerEntity = new EditSpinnerEntity(i, stationNames.get(i));
            items.add(ltEditSpinnerEntity);
        }
        ltEditSpinner.setData(items, new LTEditSpinner.OnSelectListener<EditSpinnerEntity>() {
            @Override
            public void onSelect(EditSpinnerEntity ltEditSpinnerEntity) {
                // The entity id is a list index, so stations.get(id) gives the bean shown under
                // that name; its ATC code becomes the origin.
                originAtc = stations.get(ltEditSpinnerEntity.getId()).getATC();
            }
        });
    }

    /**
     * set the destination station
     */

    private void setupDestStationSpinner() {
        List<EditSpinnerEntity> items = new ArrayList<>();
        for (int i = 0; i < stationNames.size(); i++) {
            EditSpinnerEntity ltEditSpinnerEntity1 = new EditSpinnerEntity(i, stationNames.get(i));
            items.add(ltEditSpinnerEntity1);
        }
        ltEditSpinner_dest.setData(items, new LTEditSpinner.OnSelectListener<EditSpinnerEntity>() {
            @Override
            public void onSelect(EditSpinnerEntity ltEditSpinnerEntity1) {
                // Same lookup as the origin picker, written to destAtc instead.
                destAtc = stations.get(ltEditSpinnerEntity1.getId()).getATC();
            }
        });
    }
    /**
     * Set the connection station
     */

    private void setupStationSpinner() {
        List<EditSpinnerEntity> items = new ArrayList<>();
        for (int i = 0; i < stationNames.size(); i++) {
            EditSpinnerEntity ltEditSpinnerEntity2 = new EditSpinnerEntity(i, stationNames.get(i));
            items.add(ltEditSpinnerEntity2);
        }
        ltEditSpinner_station.setData(items, new LTEditSpinner.OnSelectListener<EditSpinnerEntity>() {
            @Override
            public void onSelect(EditSpinnerEntity ltEditSpinnerEntity2) {
                // Same lookup again, written to stationAtc; submit requires all three codes to be
                // set.
                stationAtc = stations.get(ltEditSpinnerEntity2.getId()).getATC();
            }
        });
    }
    /**
     * Sets up every widget and listener and starts all the list loads; called once from onCreate
     * after binding.
     */
    private void initViews() {

        setupCompanySpinner(complaint_company);
        // A three-column vertical grid; getMovementFlags checks for GridLayoutManager to allow
        // dragging in four directions.
        mSelectedImageRv.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        mSelectedImageRv.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));

        // The permission check runs first; the picker opens right away or after
        // onRequestPermissionsResult grants access.
        findViewById(R.id.select).setOnClickListener(view -> checkPermissionAndPickImage());

        // The five requests run at the same time and may finish in any order; each fills only its
        // own lists and widget.
        loadAreas();
        loadComplaintClasses();
        loadComplaintTypes();
        loadIdTypes();
        loadStations();

        // Length limits per field: 30 for names, ID, phone and email, 10 for flight number, 80 for
        // the two long text fields.
        StringPatternUtil.setTextViewMaxLength(30, complaint_people);
        StringPatternUtil.setTextViewMaxLength(30, id_no);
        StringPatternUtil.setTextViewMaxLength(10, flight_no);
        StringPatternUtil.setTextViewMaxLength(30, complaint_phone);
        StringPatternUtil.setTextViewMaxLength(30, complaint_email);
        StringPatternUtil.setTextViewMaxLength(80, complaint_passage);
        StringPatternUtil.setTextViewMaxLength(80, complaint_content);


        // The date field is filled through the picker dialog instead of being typed.
        complaint_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        complaint_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All text is read and trimmed at tap time, so edits made after an earlier failed
                // submit are picked up.
                passengerName = complaint_people.getText().toString().trim();
                idNo = id_no.getText().toString().trim();

                flightNo = flight_no.getText().toString().trim();


                complaintDate = complaint_data.getText().toString().trim();
                phone = complaint_phone.getText().toString().trim();
                email = complaint_email.getText().toString().trim();

                passage = complaint_passage.getText().toString().trim();

                content = complaint_content.getText().toString().trim();

                // The five fields given to hasCNameNull; date, email and content are not in this
                // array.
                EditText[] et = {complaint_people, id_no,
                        flight_no, complaint_phone,
                        complaint_passage};

                // Stops on the first failed check; each check below returns without sending
                // anything.
                if (EditTextVerifyUtils.hasCNameNull(et)) {
                    return;
                }

                // Uses the text in the field rather than the value set by the picker, so an empty
                // field blocks submit.
                if (complaintDate.equals("")) {
                    showToast("请选择日期！");
                    return;
                }

                // All three station codes must be set; they start empty and only a picker
                // selection fills them.
                if (destAtc.equals("")  || originAtc.equals("")
                        || stationAtc.equals("")) {
                    showToast("请选择航站！");
                    return;
                }

                // The ID-number format check applies only when the selected ID type's CID is 1,
                // which is also the default before any selection.
                if (idTypeId == 1) {
                    if (EditTextVerifyUtils.notIDNum(id_no))
                        return;
                }

                // 附件列表按当前所选图片重新生成
                attachmentKeys.clear();
                attachmentFileNames.clear();
                // Clearing all five names matters when fewer images are chosen than on an earlier
                // attempt; otherwise old names would be sent again.
                attachmentName1 = attachmentName2 = attachmentName3 = attachmentName4 = attachmentName5 = "";
                // Maps index 0 to 4 onto Attachment_1 to Attachment_5; e.g. two images give keys
                // Attachment_1 and Attachment_2, and names 3 to 5 stay empty.
                if (selectedImages.size() != 0) {
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (i == 0) {
                            attachmentName1 = selectedImages.get(i).getName();
                            attachmentKeys.add("Attachment_1");
                            attachmentFileNames.add(attachmentName1);
                        }
                        if (i == 1) {
                            attachmentName2 = selectedImages.get(i).getName();
                            attachmentKeys.add("Attachment_2");
                            attachmentFileNames.add(attachmentName2);
                        }
                        if (i == 2) {
                            attachmentName3 = selectedImages.get(i).getName();
                            attachmentKeys.add("Attachment_3");
                            attachmentFileNames.add(attachmentName3);
                        }
                        if (i == 3) {
                            attachmentName4 = selectedImages.get(i).getName();
                            attachmentKeys.add("Attachment_4");
                            attachmentFileNames.add(attachmentName4);
                        }
                        if (i == 4) {
                            attachmentName5 = selectedImages.get(i).getName();
                            attachmentKeys.add("Attachment_5");
                            attachmentFileNames.add(attachmentName5);
                        }
                    }
                }

                // Collects every selected id, code and text field into the object that becomes the
                // "json" form value.
                complaintInfo = new ComplaintInfo(areaId, complaintClassId,
                        complaintTypeId, passengerName, idTypeId, idNo,
                        flightNo, complaintDate, phone, email, originAtc,
                        destAtc, stationAtc, passage,
                        content, attachmentName1, attachmentName2,
                        attachmentName3, attachmentName4, attachmentName5);

                Gson gson = new Gson();
                String json = gson.toJson(complaintInfo);
                // The image count tells submitComplaint how many entries of the attachment lists
                // and selectedImages to read.
                submitComplaint(json, selectedImages.size());

            }
        });
    }

    /**
     * Both storage permissions must already be granted to skip the prompt.
     */
    private void checkPermissionAndPickImage() {
        int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens the picker straight away when both are granted.
        if (hasReadPermission == PackageManager.PERMISSION_GRANTED && hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            startImagePicker();
        } else {
            // Request code 0 is what onRequestPermissionsResult checks before opening the picker.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }

    /**
     * The chosen date is written into complaintDate and shown in complaint_data; cancelling only
     * shows a toast.
     */
    private void showDatePicker() {
        BasisTimesUtils.showDatePickerDialog(NewComplaintActivity.this,
                BasisTimesUtils.THEME_HOLO_DARK, "请选择年月日",
                2019, 5, 16, new BasisTimesUtils.OnDatePickerListener() {

                    @Override
                    public void onCancel() {
                        Toast.makeText(NewComplaintActivity.this, "取消选择",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConfirm(int year, int month, int dayOfMonth) {
                        // Parts are joined with "-" with no zero padding, so single-digit months
                        // and days appear as one digit; month is stored exactly as the listener
                        // delivers it.
                        complaintDate=year + "-" + month + "-" + dayOfMonth;
                        complaint_data.setText(complaintDate);
                    }

                });
    }

    /**
     * Opens the result screen with a title and a contact text; this activity stays on the back
     * stack.
     */
    private void showSuccessResult() {
        Intent intent = new Intent(NewComplaintActivity.this,
                ResultActivity.class);
        intent.putExtra("title", "投诉提交成功");
        intent.putExtra(
                "text",
                "您还可以通过以下方式联系我们24小时客服热线:400 000 0000客服中心邮箱:support@service.example");

        // Called only from the response handler, when the server reply is "0".
        startActivity(intent);
    }


    /**
     * Spinner positions match complaintClasses because loadComplaintClasses filled both lists
     * together.
     */
    private void populateComplaintClassSpinner(Spinner areas_remote) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, complaintClassNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areas_remote.setAdapter(adapter);
        areas_remote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Stores the CID of the selected class; until the spinner reports a selection,
                // complaintClassId stays empty.
                complaintClassId = complaintClasses.get(position).getCID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Same adapter pattern as the other spinners, backed by idTypeNames.
     */
    private void populateIdTypeSpinner(Spinner id_type) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, idTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        id_type.setAdapter(adapter);
        id_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The CID of the selected type becomes idTypeId, which controls the ID-number
                // check at submit.
                idTypeId = idTypes.get(position).getCID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows a single fixed entry; its selection is ignored and is not part of the submitted
     * ComplaintInfo.
     */
    private void setupCompanySpinner(Spinner complaint_company) {

        String[] mlistCompany=new String[]{"示例公司"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,mlistCompany);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        complaint_company.setAdapter(adapter);
        complaint_company.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds the multipart request: text fields in a map plus one FormFile per image, then posts
     * it and handles the reply on the UI thread.
     */
    private void submitComplaint(String complaintInfo, int attacheCount) {

        Map<String, String> map = new HashMap<>();

        // The whole serialized ComplaintInfo goes as one form value under the key "json".
        map.put("json", complaintInfo);

        // One slot per selected image; with no images the array is empty and only the map is sent.
        FormFile[] formFileUtils = new FormFile[attacheCount];

        for (int i = 0; i < attacheCount; i++) {
            try {
                // Each attachment key also maps to its file name as a plain form value, next to
                // the file part itself.
                map.put(attachmentKeys.get(i), attachmentFileNames.get(i));

                // Reads the image bytes from its path and sends them under the same key, e.g.
                // Attachment_2 for the second image.
                formFileUtils[i] = new FormFile(attachmentFileNames.get(i),
                        ImageDispose.readStream(selectedImages.get(i)
                                .getPath()), attachmentKeys.get(i),
                        "multipart/form-data");
            } catch (Exception e) {
                e.printStackTrace();
                // A failure on any image aborts the whole submit before the request is sent, so no
                // partial upload happens.
                showToast("提交失败，请重试！");
                return;
            }

        }


        // The callbacks may come on a worker thread, which is why both paths post their UI work
        // with runOnUiThread.
        httpService.postHttpImageRequest("/complaintinfo", map, formFileUtils, new HttpService.HttpCallBackListener() {
            @Override
            public void onFinish(String response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A reply of exactly "0" counts as success; any other text shows the retry
                        // toast.
                        if (response.equals("0")) {
                            showSuccessResult();
                        } else {
                            showToast("提交失败，请重试！");
                        }

                    }
                });


            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Network errors show the same retry message as a rejected submit.
                runOnUiThread(() -> showToast("提交失败，请重试！"));
            }
        });
    }


    /**
     * 通过spinner动态加载选项
     *
     * @param areas_remote
     */
    private void populateAreaSpinner(Spinner areas_remote) {

        // The adapter reads areaNames directly, which loadAreas filled before posting this call.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, areaNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areas_remote.setAdapter(adapter);


        areas_remote.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Android normally reports the initial selection once the adapter is set, so the
                // first area's CID replaces the default of 1.
                areaId = areas.get(position).getCID();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }
    /**
     * Short toast on this activity; callers from network callbacks reach it through runOnUiThread.
     */
    private void showToast(String msg){
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
