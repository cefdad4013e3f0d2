/*
 * Collects a feedback form, date, three stations and up to five ordered photos, then posts it all
 * as one multipart request. onCreate finds the views and starts three async loads that fill the
 * document-type spinner, the people spinner and the three station pickers. The image list is
 * shared: the picker result replaces it, drag and swipe reorder or trim it, and submit reads it in
 * that order to number the attachments. The submit listener checks the fields, wraps the values
 * and attachment names in an AdviceInfo serialized to JSON, and hands it to submitAdvice. A server
 * reply of "0" opens the result page.
 */
package com.garbenia.booking.ui.suggestions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cn.lognteng.editspinner.lteditspinner.LTEditSpinner;
import cn.lognteng.editspinner.lteditspinner.EditSpinnerEntity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FormFile;
import com.garbenia.booking.model.IDTypeMsgBean;
import com.garbenia.booking.model.PeopleMsgBean;
import com.garbenia.booking.model.StationMsgBean;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.model.suggestion.AdviceInfo;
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

public class OpinionActivity extends BaseActivity {
    private RecyclerView imageList;
    private android.widget.Spinner peopleSpinner,docTypeSpinner;
    private EditText nameInput, idNumberInput, phoneInput, dateInput, field5Input, field6Input, remarkInput;
    private LTEditSpinner<EditSpinnerEntity> firstStationSpinner, secondStationSpinner, thirdStationSpinner;
    private Button submitButton;
    private TextView imageTipText;
    private SelectedImageAdapter imageAdapter;
    /**
     * One list serves four readers: it is passed to the image picker, shown by the adapter,
     * reordered by the touch callback, and read by submit. Its order after dragging decides which
     * image becomes Attachment_1.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private AdviceInfo adviceInfo;
    private HttpService httpService = new HttpService();
    /**
     * attachmentKeys and attachmentNames are parallel lists. Entry i of each belongs to
     * selectedImages.get(i), and submitAdvice reads them by that same index.
     */
    private List<String> attachmentKeys = new ArrayList<>();
    private List<String> attachmentNames = new ArrayList<>();
    private String attachmentName1,attachmentName2,attachmentName3,attachmentName4,attachmentName5;
    /**
     * The three station codes stay null until the user picks an entry in the matching station
     * picker, and submit refuses to proceed while any of them is null or empty.
     */
    private String nameValue, idValue,phoneValue,dateValue, field5Value,field6Value,firstStationCode,secondStationCode,thirdStationCode,remarkValue;
    /**
     * docTypeId is set from the docTypeSpinner selection and certType from the peopleSpinner
     * selection. certType stays 0 until a selection callback fires, and only the value 1 turns on
     * the ID-number check at submit.
     */
    private int docTypeId;
    private int certType;
    /**
     * Filled in step by loadStations, so picker entry id i always refers to stations.get(i).
     */
    List<String> stationNames=new ArrayList<>();
    List<StationMsgBean> stations=new ArrayList<>();


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 is the one openImagePicker passes, so only results from SelectImageActivity are
        // handled here.
        if (resultCode == RESULT_OK && requestCode == 17) {
            if (data != null) {
                // The returned list replaces the current selection rather than adding to it, since
                // the picker was started with the current selection.
                ArrayList<Image> images = data.getParcelableArrayListExtra("EXTRA_RESULT");  //获取到传递回来的图片数组
                //更新选择的图片列表
                selectedImages.clear();
                selectedImages.addAll(images);
                // The tip is only made visible when at least two images are chosen, since a single
                // image has nothing to reorder.
                if (selectedImages.size()>1){
                    imageTipText.setVisibility(View.VISIBLE);
                }
                //加载item
                imageAdapter = new SelectedImageAdapter(this, selectedImages, R.layout.item_image_select_default);
                imageList.setAdapter(imageAdapter);

                // Attaching the helper after the new adapter is set is what enables drag and swipe
                // on the freshly built list.
                itemTouchHelper.attachToRecyclerView(imageList);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because initViews looks up every view.
        // bindListeners runs last because it sets listeners on views that initViews found.
        setContentView(R.layout.activity_opinion);
        ActionBarUtils.setAll(OpinionActivity.this,"填写建议信息");
        initViews();
        bindListeners();
    }

    //当操作权限请求时调用此方法：
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is the one checkStoragePermissionAndPick uses.
        if (requestCode == 0){//当请求码为0时操作

            // Only the first result is checked, which is READ_EXTERNAL_STORAGE in the requested
            // array.
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //权限请求成功，进入请求图片列表界面
                openImagePicker();

            }else {
                //否则没有获取到权限
                //请求存储和文件的权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(OpinionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // The request is repeated only when the system says a rationale should be shown.
                // The toast below appears on every denial, whether or not a new request was made.
                ActivityCompat.requestPermissions(OpinionActivity.this,new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
                }

                Toast.makeText(this, "需要您的存储权限!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * ResultActivity reads the "title" and "text" extras to show the success message.
     */
    private void openResultPage() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("title", "建议提交成功");
        intent.putExtra("text", "您的建议信息我公司已经收到您的肯定是我们前进的动力，谢谢您的支持!");
        startActivity(intent);
    }

    private void openImagePicker() {
        Intent intent = new Intent(OpinionActivity.this, SelectImageActivity.class);
        // The current selection is passed in so the picker can start with those images already
        // chosen. Its answer comes back through onActivityResult under code 17.
        intent.putParcelableArrayListExtra("selected_images", selectedImages);
        startActivityForResult(intent, 17);
    }

    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // A grid, as set up in initViews, can drag items in all four directions, while a
            // linear list can drag only up and down. Both layouts allow swiping left or right to
            // delete.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            } else {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
            int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position
            // A move is done as neighbour swaps so every item in between shifts by one. Example:
            // [A,B,C,D] moved from 1 to 3 swaps (1,2) giving [A,C,B,D], then (2,3) giving
            // [A,C,D,B].
            if (fromPosition < toPosition) {
                //分别把中间所有的item的位置重新交换
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(selectedImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(selectedImages, i, i - 1);
                }
            }
            // The adapter is only told about the move after selectedImages is already reordered,
            // so the view and the list that submit reads stay in the same order.
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // A swipe in either direction deletes the image from the shared list. Later
            // attachments then shift up one number at the next submit.
            int position = viewHolder.getAdapterPosition();
            selectedImages.remove(position);
            imageAdapter.notifyItemRemoved(position);
        }


    });

    /**
     * The names feed the spinner and the beans give the id. Both lists grow in step, so spinner
     * position i matches docTypes.get(i). They are only ever appended to.
     */
    List<String> docTypeNames = new ArrayList<>();
    List<IDTypeMsgBean> docTypes = new ArrayList<>();
    private void loadDocTypes() {
        AsyncHttpUtils.getData("/MSG?msg=2", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                try{

                // The value is thrown away. The call raises JSONException when the response has no
                // MSG key, which sends control to the catch and its toast.
                response.getString("MSG");
                //解析json,使用google的gson
                JsonParser parser = new JsonParser();
                JsonArray jsonArray=parser.parse(response.toString()).getAsJsonObject().getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    // The response is parsed a second time with Gson, and each element of the MSG
                    // array becomes one bean plus its display name.
                    for (JsonElement user : jsonArray) {
                        //通过反射实例化IDTypeMsgBean对象
                        IDTypeMsgBean bean = gson.fromJson(user, new TypeToken<IDTypeMsgBean>() {}.getType());
                        docTypeNames.add(bean.getDocumentTypeName());
                        docTypes.add(bean);

                    }

                    // The spinner is built only after every bean is in the lists, so its adapter
                    // sees the full set.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupDocTypeSpinner(docTypeSpinner);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(OpinionActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseString) {
            }
        });
    }

    List<String> peopleNames = new ArrayList<>();
    List<PeopleMsgBean> people = new ArrayList<>();
    private void loadPeople() {
        AsyncHttpUtils.getData("/MSG?msg=1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                try{

                    // Same check as in loadDocTypes: a missing MSG key raises JSONException and
                    // shows the raw response in a toast.
                    response.getString("MSG");
                    //解析json,使用google的gson
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray=parser.parse(response.toString()).getAsJsonObject().getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement user : jsonArray) {
                        //通过反射实例化PeopleMsgBean对象
                        PeopleMsgBean bean = gson.fromJson(user, new TypeToken<PeopleMsgBean>() {}.getType());
                        peopleNames.add(bean.getCTName());
                        people.add(bean);

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupPeopleSpinner(peopleSpinner);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(OpinionActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseString) {
            }
        });
    }

    private void loadStations() {
        // msg=3 returns stations. Once parsed they fill all three station pickers.
        AsyncHttpUtils.getData("/MSG?msg=3", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                try{

                    response.getString("MSG");
                    //解析json,使用google的gson
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray=parser.parse(response.toString()).getAsJsonObject().getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement user : jsonArray) {
                        //通过反射实例化StationMsgBean对象
                        StationMsgBean bean = gson.fromJson(user, new TypeToken<StationMsgBean>() {}.getType());
                        // Entries with an empty name are left out of both lists together, so
                        // indexes stay aligned. Example: for stations X, "", Z, the lists hold X
                        // and Z at 0 and 1.
                        if (!bean.getAirPName().equals("")){
                            stationNames.add(bean.getAirPName());

                            stations.add(bean);
                        }
                    }

                    // All three pickers share the same stationNames and stations lists, so each
                    // offers the same choices.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupFirstStationSpinner();
                            setupSecondStationSpinner();
                            setupThirdStationSpinner();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(OpinionActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray responseString) {
            }
        });
    }

    private void bindListeners() {
        dateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed before validation, so a field of spaces counts as empty.
                nameValue = nameInput.getText().toString().trim();
                idValue = idNumberInput.getText().toString().trim();
                phoneValue = phoneInput.getText().toString().trim();
                dateValue = dateInput.getText().toString().trim();
                field5Value = field5Input.getText().toString().trim();
                field6Value = field6Input.getText().toString().trim();
                remarkValue = remarkInput.getText().toString().trim();
                // field6Input is not in this array, so it may be left blank. dateInput is checked
                // separately below.
                EditText[] editTexts = {nameInput, idNumberInput, phoneInput,field5Input, remarkInput};
                // When this check reports a blank field, this branch does nothing further, so no
                // request is sent.
                if (EditTextVerifyUtils.hasCNameNull(editTexts)) {

                }else if (dateValue.equals("")) {
                    showToast("请选择日期！");
                } else if (secondStationCode == null || secondStationCode.equals("")
                        || firstStationCode == null || firstStationCode.equals("")
                        || thirdStationCode == null || thirdStationCode.equals("")) {
                    // All three station codes must be chosen. Typing into a picker without
                    // selecting an entry leaves its code null.
                    showToast("请选择航站！");
                } else if (certType == 1 && EditTextVerifyUtils.notIDNum(idNumberInput)) {

                } else {
                    // The lists and names are reset on each submit so a second attempt does not
                    // keep entries from the first.
                    attachmentKeys.clear();
                    attachmentNames.clear();
                    attachmentName1 = attachmentName2 = attachmentName3 = attachmentName4 = attachmentName5 = null;
                    if (selectedImages.size() != 0) {
                        // Only indexes 0 to 4 get a key. submitAdvice later reads one key per
                        // image by index, so a sixth image reaches its catch and the failure
                        // toast.
                        for (int i = 0; i < selectedImages.size(); i++) {
                            if (i == 0) {
                                attachmentName1 = selectedImages.get(i).getName();
                                attachmentKeys.add("Attachment_1");
                                attachmentNames.add(attachmentName1);
                            }
                            if (i == 1) {
                                attachmentName2 = selectedImages.get(i).getName();
                                attachmentKeys.add("Attachment_2");
                                attachmentNames.add(attachmentName2);
                            }
                            if (i == 2) {
                                attachmentName3 = selectedImages.get(i).getName();
                                attachmentKeys.add("Attachment_3");
                                attachmentNames.add(attachmentName3);
                            }
                            if (i == 3) {
                                attachmentName4 = selectedImages.get(i).getName();
                                attachmentKeys.add("Attachment_4");
                                attachmentNames.add(attachmentName4);
                            }
                            if (i == 4) {
                                attachmentName5 = selectedImages.get(i).getName();
                                attachmentKeys.add("Attachment_5");
                                attachmentNames.add(attachmentName5);
                            }
                        }
                    }



                    // Attachment names that were not filled stay null, so with two images only the
                    // first two name slots are set.
                    adviceInfo = new AdviceInfo(
                            docTypeId,
                            nameValue,
                            certType,
                            idValue,
                            phoneValue,
                            dateValue,
                            field5Value,
                            field6Value,

                            firstStationCode,
                            secondStationCode,
                            thirdStationCode,
                            remarkValue,

                            attachmentName1,
                            attachmentName2,
                            attachmentName3,
                            attachmentName4,
                            attachmentName5
                    );
                    // The Gson output of AdviceInfo goes into the "json" form field. The image
                    // count says how many file parts to read.
                    String json = new Gson().toJson(adviceInfo);
                    submitAdvice(json, selectedImages.size());
                }
            }
        });
    }

    private void setupFirstStationSpinner() {

        List<EditSpinnerEntity> items = new ArrayList<>();
        // Each entry's id is its index in stationNames, which onSelect uses to look up the
        // matching bean in stations.
        for (int i=0;i<stationNames.size();i++){
            items.add(new EditSpinnerEntity(i,stationNames.get(i)));
        }

        // 设置数据
        firstStationSpinner.setData(items, new LTEditSpinner.OnSelectListener<EditSpinnerEntity>() {
            @Override
            public void onSelect(EditSpinnerEntity stringLtEditItem) {
                // The stored value is the bean's ATC field, not the display name shown in the
                // picker.
                firstStationCode=stations.get(stringLtEditItem.getId()).getATC();
            }
        });
    }
    private void setupSecondStationSpinner() {

        List<EditSpinnerEntity> items = new ArrayList<>();
        for (int i=0;i<stationNames.size();i++){
            items.add(new EditSpinnerEntity(i,stationNames.get(i)));
        }

        // 设置数据
        secondStationSpinner.setData(items, new LTEditSpinner.OnSelectListener<EditSpinnerEntity>() {
            @Override
            public void onSelect(EditSpinnerEntity stringLtEditItem) {
                // Same index lookup as the first picker. The three pickers write to separate code
                // fields.
                secondStationCode=stations.get(stringLtEditItem.getId()).getATC();
            }
        });
    }
    private void setupThirdStationSpinner() {

        List<EditSpinnerEntity> items = new ArrayList<>();
        for (int i=0;i<stationNames.size();i++){
            items.add(new EditSpinnerEntity(i,stationNames.get(i)));
        }

        // 设置数据
        thirdStationSpinner.setData(items, new LTEditSpinner.OnSelectListener<EditSpinnerEntity>() {
            @Override
            public void onSelect(EditSpinnerEntity stringLtEditItem) {
                // Same index lookup. The third code is the last of the three the submit check
                // needs.
                thirdStationCode=stations.get(stringLtEditItem.getId()).getATC();
            }
        });
    }

    private void initViews() {
        imageList = findViewById(R.id.imageList);
        imageTipText =findViewById(R.id.imageTipText);
        peopleSpinner = findViewById(R.id.peopleSpinner);
        // Each load starts only after its spinner field is assigned, since the async callback
        // builds whichever spinner the field holds when it runs.
        loadPeople();
        nameInput = findViewById(R.id.nameInput);
        docTypeSpinner =  findViewById(R.id.docTypeSpinner);
        loadDocTypes();
        idNumberInput = findViewById(R.id.idNumberInput);
        phoneInput = findViewById(R.id.phoneInput);
        dateInput = findViewById(R.id.dateInput);
        field5Input = findViewById(R.id.field5Input);
        field6Input = findViewById(R.id.field6Input);
        firstStationSpinner = findViewById(R.id.firstStationSpinner);
        secondStationSpinner= findViewById(R.id.secondStationSpinner);
        thirdStationSpinner = findViewById(R.id.thirdStationSpinner);
        loadStations();
        remarkInput = findViewById(R.id.remarkInput);
        submitButton = findViewById(R.id.submitButton);

        // Three columns in a vertical grid, which makes getMovementFlags allow dragging in all
        // directions.
        imageList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));

        // A 1 dp gap is converted to pixels for the current screen density.
        imageList.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(this.getResources(), 1)));
        findViewById(R.id.addImageButton).setOnClickListener(v -> checkStoragePermissionAndPick());
        //设置最大值
        StringPatternUtil.setTextViewMaxLength(30, nameInput);
        StringPatternUtil.setTextViewMaxLength(30,idNumberInput);
        // phoneInput is the flight-number field (航班号), capped at 10 characters; the others, the
        // contact phone field5Input among them, at 30, and the remark at 80.
        StringPatternUtil.setTextViewMaxLength(10,phoneInput);
        StringPatternUtil.setTextViewMaxLength(30,field5Input);
        StringPatternUtil.setTextViewMaxLength(30,field6Input);
        StringPatternUtil.setTextViewMaxLength(80,remarkInput);


    }

    /**
     * The picker opens only when both read and write are already granted. Otherwise a request
     * under code 0 leads to onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndPick() {
        //先动态申请权限，再打开图库
        //检查是否有存储权限
        int read = ContextCompat.checkSelfPermission(OpinionActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(OpinionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (read == PackageManager.PERMISSION_GRANTED&&write==PackageManager.PERMISSION_GRANTED){
            //有存储的权限
            openImagePicker();

        }else{
            //没有权限，申请
            ActivityCompat.requestPermissions(OpinionActivity.this,new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }
    }

    private void showDatePicker() {

        // The dialog opens with the fixed year 2019, 5 and 16 as its starting values, not today's
        // date.
        BasisTimesUtils.showDatePickerDialog(this,
                BasisTimesUtils.THEME_HOLO_DARK, "请选择年月日", 2019, 5, 16, new BasisTimesUtils.OnDatePickerListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(OpinionActivity.this, "取消选择", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConfirm(int year, int month, int dayOfMonth) {
                        // The parts are joined without zero-padding, so confirming 2019, 6 and 3
                        // gives "2019-6-3". Submit reads this text back from dateInput.
                        dateValue=year+"-"+month+"-"+dayOfMonth;
                        dateInput.setText(dateValue);
                    }
                });


    }

    private void setupDocTypeSpinner(Spinner docTypeSpinner) {
        // The adapter wraps docTypeNames, which was filled before this runs.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, docTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        docTypeSpinner.setAdapter(adapter);

        docTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {

                // Positions line up with docTypes because both lists were filled together in
                // loadDocTypes.
                docTypeId = docTypes.get(position).getCID();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Handle nothing selected if needed
            }
        });
    }

    /**
     * Built the same way as the document-type spinner, but the selection sets certType.
     */
    private void setupPeopleSpinner(Spinner peopleSpinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, peopleNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        peopleSpinner.setAdapter(adapter);

        peopleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {

                // A CID of 1 here makes submit also check idNumberInput as an ID number.
                certType=people.get(position).getCID();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Handle nothing selected if needed
            }
        });
    }

    private void submitAdvice(String json, int imagesCount) {
        Map<String, String> data = new HashMap<>();
        data.put("json", json);
        // The array has one slot per selected image and is filled in the same order as the keys
        // and names.
        FormFile[] uploadFiles = new FormFile[imagesCount];
        try {
            for (int i = 0; i < imagesCount; i++) {
                //使用读取存放在对应下标的FormFile数组中
                data.put(attachmentKeys.get(i), attachmentNames.get(i));
                uploadFiles[i] = new FormFile(
                        attachmentNames.get(i),
                        ImageDispose.readStream(selectedImages.get(i).getPath()),
                        attachmentKeys.get(i),
                        "multipart/form-data");
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any read or lookup failure stops the submit before a request is sent.
            showToast("提交失败，请重试！");
            return;
        }
        //参数是地址和数据，文件，请求回调
        httpService.postHttpImageRequest("/adviceinfo", data, uploadFiles,
                new HttpService.HttpCallBackListener() {

                    // Errors from the request are handed to the UI thread before the toast is
                    // shown.
                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("提交失败，请重试！");
                            }
                        });
                    }

                    @Override
                    public void onFinish(final String result) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the exact reply "0" counts as success. Any other text shows
                                // the failure toast and keeps the form open for a retry.
                                if (result.equals("0")){
                                    openResultPage();
                                }else{
                                    showToast("提交失败，请重试！");
                                }
                            }
                        });


                    }
                });
    }

    private void showToast(String message) {
        Toast.makeText(OpinionActivity.this, message, Toast.LENGTH_SHORT).show();
    }
}
