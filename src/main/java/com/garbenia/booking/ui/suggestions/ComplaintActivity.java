/*
 * Collects a complaint form, lets the user attach up to five gallery images, and uploads the form
 * as JSON together with the image files. onCreate calls initViews, which finds the views and
 * starts five GET requests. Each request's handler fills parallel name and bean lists and then
 * binds a spinner on the main thread, and the spinner listeners copy the chosen area, service,
 * person, ID type and station values into fields. Images arrive in two steps: onActivityResult
 * stores the picked file path, and onResume appends it to imagePaths and to the grid's imageItems,
 * whose first cell is the add button. On submit the text fields are validated, attachment keys and
 * names are built from imagePaths, and submitComplaint posts everything, opening the result screen
 * when the server replies "0".
 */
package com.garbenia.booking.ui.suggestions;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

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
import com.garbenia.booking.model.suggestion.ComplaintInfo;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.BasisTimesUtils;
import com.garbenia.booking.tools.EditTextVerifyUtils;
import com.garbenia.booking.tools.HttpService;
import com.garbenia.booking.tools.ImageDispose;
import com.garbenia.booking.tools.StringPatternUtil;
import com.garbenia.booking.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in instance fields written by three kinds of callbacks: the network handlers
 * that fill the choice lists, the spinner listeners that copy selected ids and codes, and the
 * submit handler that snapshots the text fields. The network handlers hand the spinner binding
 * step to runOnUiThread.
 */
public class ComplaintActivity extends BaseActivity {
    // 上传图片

    private ArrayList<HashMap<String, Object>> imageItems;

    // 适配器

    private SimpleAdapter imageAdapter;

    // 默认图片

    private Bitmap defaultBitmap;

    // 返回的图片路径

    private String selectedImagePath;
    /**
     * Rebuilt from the current field values on each accepted submit and serialized to JSON
     * straight away; nothing else reads it.
     */
    private ComplaintInfo complaintInfo;
    private Spinner companySpinner, areaSpinner, serviceSpinner, personSpinner, idTypeSpinner, firstStationSpinner, secondStationSpinner, thirdStationSpinner;
    private EditText nameEditText, idNumberEditText, phoneEditText, dateEditText, subjectEditText, detailEditText, descriptionEditText, suggestionEditText;
    private Button submitButton;
    private GridView imageGrid;
    /**
     * The defaults of 1 are sent if the matching spinner never reports a selection, for example
     * when its list failed to load. areaId and idTypeId come from the selected bean's CID, while
     * personId comes from the position.
     */
    private int areaId = 1, personId = 1, idTypeId = 1;
    /**
     * The text-field strings are overwritten from the EditTexts on every submit click, and the
     * three station codes are written only by the station spinners. The five attachment names are
     * reset to "" before each submit, so a shorter image list leaves the later slots empty.
     */
    private String serviceId = "", name = "", idNumber = "", phone = "", date = "", subject = "", detail = "", firstStation = "", secondStation = "", thirdStation = "", description = "",
            suggestion = "", attachmentName1 = "", attachmentName2 = "", attachmentName3 = "", attachmentName4 = "", attachmentName5 = "";
    /**
     * Shared by every submission; submitComplaint posts through it.
     */
    private HttpService httpService = new HttpService();
    /**
     * imagePaths[k] belongs to grid cell k+1, because cell 0 of imageItems is the add button.
     * attachmentKeys and attachmentFileNames are rebuilt on each submit with one entry per path in
     * the same order, and submitComplaint relies on that when it reads the three lists by a shared
     * index.
     */
    private List<String> imagePaths = new ArrayList<>(), attachmentKeys = new ArrayList<>(), attachmentFileNames = new ArrayList<>();

    /**
     * Only results for request code 345, the code openImagePicker uses, are handled. The chosen
     * image's content URI is resolved to a file path through the MediaStore DATA column and kept
     * in selectedImagePath; the grid is not touched here, because onResume, which runs after the
     * picker returns, picks up that field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 345) {
                Uri originalUri = data.getData();        //获得图片的uri

                // Picks whose URI has no authority are dropped without storing a path.
                if (!TextUtils.isEmpty(originalUri.getAuthority())) {

                    // Only the DATA column is requested; it holds the file path that onResume
                    // later decodes and submitComplaint later reads.
                    Cursor cursor = getContentResolver().query(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                    // A null cursor means the provider gave no answer, so the pick is ignored.
                    if (cursor == null) {
                        return;
                    }

                    try {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                        // The path is read only when the cursor has a row and the DATA column
                        // exists. Otherwise selectedImagePath keeps its previous value, which
                        // onResume treats as no new image when it is null or empty.
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            selectedImagePath = cursor.getString(columnIndex);
                        }
                    } finally {
                        cursor.close();
                    }

                }

            }
        }
    }

    /**
     * The layout must be set before initViews, whose findViewById calls and load requests depend
     * on it. initViews must run before bindListeners, which attaches listeners to the date field
     * and submit button that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint);

        ActionBarUtils.setAll(this, "填写投诉信息");

        initViews();

        bindListeners();

    }

    /**
     * Consumes the path left by onActivityResult: appends it to imagePaths, decodes it and appends
     * the bitmap to imageItems so both lists grow together, then rebinds the grid.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Empty or null means no image was picked since the last resume, so ordinary resumes leave
        // the grid alone.
        if (!TextUtils.isEmpty(selectedImagePath)) {
            imagePaths.add(selectedImagePath);

            // Decoded at full size from the file path. If decoding fails the map holds null, and
            // the ViewBinder below then returns false for that cell.
            Bitmap bitImage = BitmapFactory.decodeFile(selectedImagePath);

            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("itemImage", bitImage);

            imageItems.add(map);

            // A new adapter over the same imageItems list replaces the one from initImageGrid. The
            // grid's item click listener stays, because it is attached to the GridView, not to the
            // adapter.
            imageAdapter = new SimpleAdapter(this, imageItems, R.layout.view_grid_upload_image, new String[]{"itemImage"}, new int[]{R.id.image_item});

            // Binds the Bitmap value straight into the ImageView and returns true; returning false
            // for anything else hands the cell to SimpleAdapter's default binding.
            imageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                public boolean setViewValue(View view, Object data, String textRepresentation) {

                    if (view instanceof ImageView && data instanceof Bitmap) {

                        ImageView i = (ImageView) view;

                        i.setImageBitmap((Bitmap) data);

                        return true;

                    }

                    return false;

                }

            });

            imageGrid.setAdapter(imageAdapter);

            imageAdapter.notifyDataSetChanged();

            // Cleared so that the next onResume does not add the same image a second time.
            selectedImagePath = null;

        }

    }

    /**
     * Each names list is the adapter data for its spinner. For service, ID type and station, the
     * bean at the same index in the lists below supplies the value a selection stores. Person has
     * only names, so its selection stores the position instead. stationNames is shared by all
     * three station spinners.
     */
    List<String> serviceNames = new ArrayList<>(), personNames = new ArrayList<>(), idTypeNames = new ArrayList<>(),
            stationNames = new ArrayList<>();
    List<ServiceMsgBean> services = new ArrayList<>();
    List<IDTypeMsgBean> idTypes = new ArrayList<>();
    List<StationMsgBean> stations = new ArrayList<>();

    /**
     * Each flag stays true until the first onItemSelected call of its station spinner. That first
     * call comes from the spinner selecting position 0 when its adapter is set, not from the user.
     */
    private boolean thirdStationInitial = true, secondStationInitial = true, firstStationInitial = true;

    /**
     * Same scheme as bindFirstStationSpinner, writing thirdStation.
     */
    private void initThirdStationSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The automatic first selection hides the selected-item view and keeps the code
                // empty, so the submit check treats this station as not chosen yet.
                if (thirdStationInitial) {
                    view.setVisibility(View.INVISIBLE);
                    thirdStation = "";
                } else {
                    // Position 0 is the blank entry whose ATC is "", so picking it again also
                    // counts as not chosen; any other position stores that station's code.
                    thirdStation = stations.get(i).getATC();
                }
                thirdStationInitial = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Filled together by loadAreas in the same loop step, so the name at index i belongs to
     * areas.get(i).
     */
    private List<String> areaNames = new ArrayList<>();
    private List<AreaMsgBean> areas = new ArrayList<>();

    /**
     * Fetches the area list (msg=6) and turns each element of the MSG array into an AreaMsgBean.
     * It appends the name and the bean in step, then binds the area spinner on the main thread.
     * loadIdTypes, loadPeople, loadServices and loadStations follow the same path with other msg
     * numbers and beans.
     */
    private void loadAreas() {
        AsyncHttpUtils.getData("/MSG?msg=6", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // throws when the response has no MSG field
                    jsonObject.getString("MSG");
                    // The org.json object is turned back into text and parsed again with Gson, so
                    // that each array element can be mapped onto a bean class.
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(jsonObject.toString()).getAsJsonObject();
                    JsonArray companysMsgBeas = json.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement areaElement : companysMsgBeas) {
                        AreaMsgBean msgBean = gson.fromJson(areaElement, new TypeToken<AreaMsgBean>() {
                        }.getType());
                        areaNames.add(msgBean.getFLName());
                        areas.add(msgBean);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindAreaSpinner(areaSpinner);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    // When the reply has no MSG field, the raw response text is shown and the
                    // spinner is not bound.
                    Toast.makeText(ComplaintActivity.this, jsonObject.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {

            }
        });
    }

    /**
     * Same path as loadAreas with msg=2; the bound spinner stores the selected bean's CID in
     * idTypeId.
     */
    private void loadIdTypes() {
        AsyncHttpUtils.getData("/MSG?msg=2", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // throws when the response has no MSG field
                    jsonObject.getString("MSG");
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(jsonObject.toString()).getAsJsonObject();
                    JsonArray companysMsgBeas = json.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement idTypeElement : companysMsgBeas) {
                        IDTypeMsgBean msgBean = gson.fromJson(idTypeElement, new TypeToken<IDTypeMsgBean>() {
                        }.getType());
                        idTypeNames.add(msgBean.getDocumentTypeName());
                        idTypes.add(msgBean);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindIdTypeSpinner(idTypeSpinner);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Toast.makeText(ComplaintActivity.this, jsonObject.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {

            }
        });
    }

    /**
     * Uses msg=1. Only names are kept, since bindPersonSpinner derives personId from the position.
     */
    private void loadPeople() {
        AsyncHttpUtils.getData("/MSG?msg=1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // throws when the response has no MSG field
                    jsonObject.getString("MSG");
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(jsonObject.toString()).getAsJsonObject();
                    JsonArray companysMsgBeas = json.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement peopleElement : companysMsgBeas) {
                        PeopleMsgBean msgBean = gson.fromJson(peopleElement, new TypeToken<PeopleMsgBean>() {
                        }.getType());
                        personNames.add(msgBean.getCTName());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindPersonSpinner(personSpinner);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Toast.makeText(ComplaintActivity.this, jsonObject.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {

            }
        });
    }

    /**
     * Uses msg=5. The bean list is kept for the service CID, which is stored in the String field
     * serviceId, unlike the int fields filled from area and ID type CIDs.
     */
    private void loadServices() {
        AsyncHttpUtils.getData("/MSG?msg=5", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // throws when the response has no MSG field
                    jsonObject.getString("MSG");
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(jsonObject.toString()).getAsJsonObject();
                    JsonArray companysMsgBeas = json.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement serviceElement : companysMsgBeas) {
                        ServiceMsgBean msgBean = gson.fromJson(serviceElement, new TypeToken<ServiceMsgBean>() {
                        }.getType());
                        services.add(msgBean);
                        serviceNames.add(msgBean.getComplaintsClassName());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindServiceSpinner(serviceSpinner);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Toast.makeText(ComplaintActivity.this, jsonObject.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {

            }
        });
    }

    /**
     * Uses msg=3. One list feeds all three station spinners, which are bound only after the list
     * is complete.
     */
    private void loadStations() {
        AsyncHttpUtils.getData("/MSG?msg=3", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // throws when the response has no MSG field
                    jsonObject.getString("MSG");
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(jsonObject.toString()).getAsJsonObject();
                    JsonArray companysMsgBeas = json.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    // An empty first entry takes the initial selection, so every station can be
                    // picked from the drop-down, the first one too.
                    StationMsgBean none = new StationMsgBean();
                    none.setATC("");
                    // The blank name and the blank bean are added at the same index, so that
                    // spinner position 0 maps to an empty ATC code.
                    stationNames.add("");
                    stations.add(none);
                    for (JsonElement stationElement : companysMsgBeas) {
                        StationMsgBean msgBean = gson.fromJson(stationElement, new TypeToken<StationMsgBean>() {
                        }.getType());
                        // Entries with an empty name are dropped from both lists together, keeping
                        // them aligned. For example, a reply of A, "", B yields position 0 blank,
                        // 1 A and 2 B.
                        if (!msgBean.getAirPName().equals("")) {
                            stationNames.add(msgBean.getAirPName());
                            stations.add(msgBean);
                        }
                    }
                    // All three adapters wrap the same stationNames list, and each spinner's first
                    // callback is absorbed by its own initial flag.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindFirstStationSpinner(firstStationSpinner);
                            initThirdStationSpinner(thirdStationSpinner);
                            bindSecondStationSpinner(secondStationSpinner);
                        }
                    });
                } catch (JSONException exception) {
                    exception.printStackTrace();
                    Toast.makeText(ComplaintActivity.this, jsonObject.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {

            }
        });
    }

    /**
     * The date field opens a picker instead of taking typed input. The submit button validates the
     * form, builds the attachment metadata and hands the JSON to submitComplaint.
     */
    private void bindListeners() {
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field is re-read and trimmed at click time, so the JSON reflects what is
                // on screen now.
                name = nameEditText.getText().toString().trim();
                idNumber = idNumberEditText.getText().toString().trim();
                phone = phoneEditText.getText().toString().trim();
                date = dateEditText.getText().toString().trim();
                subject = subjectEditText.getText().toString().trim();
                detail = detailEditText.getText().toString().trim();
                description = descriptionEditText.getText().toString().trim();
                suggestion = suggestionEditText.getText().toString().trim();
                // Submission goes on only when hasCNameNull returns false for the name, ID number,
                // phone, subject and description fields; detail and suggestion are not passed to
                // this check.
                if (!EditTextVerifyUtils.hasCNameNull(nameEditText, idNumberEditText, phoneEditText, subjectEditText, descriptionEditText)) {
                    // The date comes only from the picker, so an empty field means no date was
                    // confirmed.
                    if (date.equals("")) {
                        showToast("请选择日期！");
                        return;
                    }
                    // All three station codes must be non-empty. Each stays "" until its spinner
                    // moves off the blank first entry.
                    if (secondStation.equals("") || firstStation.equals("") || thirdStation.equals("")) {
                        showToast("请选择航站！");
                    } else {
                        // Reset before rebuilding, so that a second submit after an earlier
                        // failure does not append duplicate keys or keep a name for an image
                        // removed since.
                        attachmentKeys.clear();
                        attachmentFileNames.clear();
                        attachmentName1 = attachmentName2 = attachmentName3 = attachmentName4 = attachmentName5 = "";
                        if (imagePaths.size() != 0) {//有附件提交
                            // Index i gives key Attachment_(i+1) and the file name after the last
                            // slash. For example, path /sdcard/DCIM/a.jpg at i 1 becomes
                            // Attachment_2 with name a.jpg, and a path without a slash is kept
                            // whole because lastIndexOf returns -1. Paths past index 4 get no key,
                            // but the grid stops adding at five images.
                            for (int i = 0; i < imagePaths.size(); i++) {
                                if (i == 0) {
                                    attachmentName1 = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());
                                    attachmentKeys.add("Attachment_1");
                                    attachmentFileNames.add(attachmentName1);
                                }
                                if (i == 1) {
                                    attachmentName2 = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());
                                    attachmentKeys.add("Attachment_2");
                                    attachmentFileNames.add(attachmentName2);
                                }
                                if (i == 2) {
                                    attachmentName3 = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());
                                    attachmentKeys.add("Attachment_3");
                                    attachmentFileNames.add(attachmentName3);
                                }
                                if (i == 3) {
                                    attachmentName4 = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());
                                    attachmentKeys.add("Attachment_4");
                                    attachmentFileNames.add(attachmentName4);
                                }
                                if (i == 4) {
                                    attachmentName5 = imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).length());
                                    attachmentKeys.add("Attachment_5");
                                    attachmentFileNames.add(attachmentName5);
                                }
                            }
                        }
                        //提交
                        complaintInfo = new ComplaintInfo(areaId, serviceId, personId, name, idTypeId, idNumber,
                                phone, date, subject, detail, firstStation, secondStation, thirdStation, description, suggestion, attachmentName1, attachmentName2,
                                attachmentName3, attachmentName4, attachmentName5);
                        // The info object carries every collected value, including the five
                        // attachment names, and is sent as one JSON string; the image bytes travel
                        // separately as form files.
                        Gson gson = new Gson();
                        String json = gson.toJson(complaintInfo);
                        // The count passed is imagePaths.size(), which submitComplaint uses to
                        // index attachmentKeys, so the two lists must be the same length at this
                        // point.
                        submitComplaint(json, imagePaths.size());
                    }
                }
            }
        });
    }

    /**
     * Each spinner is looked up before its load call, because the load's callback binds whatever
     * the field holds when the reply arrives. The company spinner is bound at once from a fixed
     * list, and the image grid must be found before initImageGrid uses it.
     */
    private void initViews() {
        areaSpinner = findViewById(R.id.ccpSpinner);
        loadAreas();
        companySpinner = findViewById(R.id.companySpinner);
        bindCompanySpinner(companySpinner);
        serviceSpinner = findViewById(R.id.askSpinner);
        loadServices();
        personSpinner = findViewById(R.id.personSpinner);
        loadPeople();
        idTypeSpinner = findViewById(R.id.idTypeSpinner);
        loadIdTypes();
        nameEditText = findViewById(R.id.nameEditText);
        idNumberEditText = findViewById(R.id.idEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        dateEditText = findViewById(R.id.dateEditText);
        subjectEditText = findViewById(R.id.subjectEditText);
        detailEditText = findViewById(R.id.detailEditText);
        firstStationSpinner = findViewById(R.id.firstStationSpinner);
        secondStationSpinner = findViewById(R.id.secondStationSpinner);
        thirdStationSpinner = findViewById(R.id.thirdStationSpinner);
        loadStations();
        descriptionEditText = findViewById(R.id.descriptionEditText);
        suggestionEditText = findViewById(R.id.suggestionEditText);
        imageGrid = findViewById(R.id.addImageGrid);
        initImageGrid();
        submitButton = findViewById(R.id.submitButton);

        // StringPatternUtil.setTextViewMaxLength is given 30 for name, ID number, subject and
        // detail, 10 for phone, and 80 for description and suggestion.
        StringPatternUtil.setTextViewMaxLength(30, nameEditText);
        StringPatternUtil.setTextViewMaxLength(30, idNumberEditText);
        StringPatternUtil.setTextViewMaxLength(10, phoneEditText);
        StringPatternUtil.setTextViewMaxLength(30, subjectEditText);
        StringPatternUtil.setTextViewMaxLength(30, detailEditText);
        StringPatternUtil.setTextViewMaxLength(80, descriptionEditText);
        StringPatternUtil.setTextViewMaxLength(80, suggestionEditText);
    }

    /**
     * The confirmed date is kept in the date field and shown in the date EditText; the submit
     * handler re-reads it from the EditText.
     */
    private void showDatePicker() {
        BasisTimesUtils.showDatePickerDialog(this, BasisTimesUtils.THEME_HOLO_DARK, "请选择年月日",
                2019, 5, 16, new BasisTimesUtils.OnDatePickerListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(ComplaintActivity.this, "取消选择", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConfirm(int year, int month, int day) {
                        // The parts are joined with hyphens and no zero padding, so a single-digit
                        // month or day stays one character.
                        date = year + "-" + month + "-" + day;
                        dateEditText.setText(date);
                    }
                });
    }

    /**
     * Opened only after the server answers "0"; the title and text extras are what ResultActivity
     * receives.
     */
    private void openResultPage() {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("title", "投诉提交成功");
        intent.putExtra("text", "您还可以通过以下方式联系我们24小时客服热线:400 555 0100客服中心邮箱:support@airline.example");
        startActivity(intent);
    }

    /**
     * Selecting position i stores idTypes.get(i).getCID(), which relies on loadIdTypes having
     * filled idTypeNames and idTypes in step.
     */
    private void bindIdTypeSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, idTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                idTypeId = idTypes.get(i).getCID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same shape as the ID type spinner. serviceId gets the CID of services.get(i), and it stays
     * "" until this spinner is bound and reports a selection.
     */
    private void bindServiceSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serviceNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                serviceId = services.get(i).getCID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * No bean list exists for people, so the id is the 1-based position: the third entry gives
     * personId 3.
     */
    private void bindPersonSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, personNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                personId = i + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Uses the shared stationNames list; the first, automatic callback is absorbed by
     * firstStationInitial, as described for the third spinner.
     */
    private void bindFirstStationSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (firstStationInitial) {
                    view.setVisibility(View.INVISIBLE);
                    firstStation = "";
                } else {
                    firstStation = stations.get(i).getATC();
                }
                firstStationInitial = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Holds a single fixed entry. Its listener stores nothing, and no company value is part of
     * ComplaintInfo.
     */
    private void bindCompanySpinner(Spinner spinner) {
        String[] works = new String[]{"示例公司"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, works);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same scheme as the first and third station spinners, writing secondStation.
     */
    private void bindSecondStationSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stationNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (secondStationInitial) {
                    view.setVisibility(View.INVISIBLE);
                    secondStation = "";
                } else {
                    secondStation = stations.get(i).getATC();
                }
                secondStationInitial = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Seeds imageItems with the add-image bitmap at index 0, which every later index calculation
     * assumes, and binds the grid. Taps are routed so that cell 0 adds an image and any other cell
     * offers removal.
     */
    private void initImageGrid() {
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jyhk_icon_add_image);

        // 生成动态数组，并且转入数据

        imageItems = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("itemImage", defaultBitmap);

        imageItems.add(map);

        imageAdapter = new SimpleAdapter(this, imageItems, R.layout.view_grid_upload_image, new String[]{"itemImage"}, new int[]{R.id.image_item});

        imageAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            public boolean setViewValue(View view, Object data, String textRepresentation) {

                if (view instanceof ImageView && data instanceof Bitmap) {

                    ImageView i = (ImageView) view;

                    i.setImageBitmap((Bitmap) data);

                    return true;

                }

                return false;

            }

        });

        imageGrid.setAdapter(imageAdapter);

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (position == 0) {

                    // With the add cell included, six entries mean five images are attached, the
                    // most the submit handler gives keys to.
                    if (imageItems.size() == 6) { //第一张为默认图片

                        showToast("最多允许添加5个附件！");
                    } else {
                        showImageSourceDialog(ComplaintActivity.this);
                    }

                } else {

                    // Removal needs confirmation; the position is handed to the dialog as it was
                    // at tap time.
                    confirmRemoveImage(position);

                }

            }

        });
    }

    /**
     * Puts the JSON and each key-to-file-name pair into the form parameters, reads every attached
     * file into a FormFile under the same key, and posts them all to /complaintinfo.
     */
    private void submitComplaint(String complaintJson, int attachmentCount) {
        Map<String, String> params = new HashMap<>();
        params.put("json", complaintJson);
        // One slot per attachment; with zero attachments the array is empty and params holds only
        // the json entry.
        FormFile[] formFiles = new FormFile[attachmentCount];
        for (int i = 0; i < attachmentCount; i++) {
            // A failure reading any file stops the whole submission before the request is made, so
            // the server gets all attachments or none.
            try {

                params.put(attachmentKeys.get(i), attachmentFileNames.get(i));
                FormFile formFile = new FormFile(attachmentFileNames.get(i), ImageDispose.readStream(imagePaths.get(i)), attachmentKeys.get(i), "multipart/form-data");
                formFiles[i] = formFile;
            } catch (Exception e) {
                e.printStackTrace();
                showToast("提交失败，请重试！");
                return;
            }
        }
        // Both callbacks go through runOnUiThread, so the toast or the result screen is shown on
        // the main thread.
        httpService.postHttpImageRequest("/complaintinfo", params, formFiles, new HttpService.HttpCallBackListener() {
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
                        // The reply text "0" counts as success; any other text, including an empty
                        // one, is reported as a failure.
                        if (result.equals("0")) {
                            openResultPage();
                        } else {
                            showToast("提交失败，请重试！");
                        }
                    }
                });
            }
        });
    }

    /**
     * Request code 345 must match the check in onActivityResult, otherwise the picked image is
     * never recorded. Wrapping the intent in a chooser lets the user pick the app, and when no app
     * can handle image content a toast is shown instead.
     */
    public void openImagePicker() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        try {

            startActivityForResult(Intent.createChooser(intent, "选择图片"), 345);

        } catch (ActivityNotFoundException ex) {

            Toast.makeText(this, "请安装一个文件管理器.", Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Asks before removing the image at the given grid position. On confirm, both imageItems and
     * imagePaths drop their entry, so they stay one apart.
     */
    protected void confirmRemoveImage(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("确认移除已添加图片吗？");

        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // Position 0 is not passed here, because the grid listener sends taps on cell 0 to
                // the add path.
                imageItems.remove(position);

                // grid position 0 is the add button, so paths are shifted by one
                imagePaths.remove(position - 1);

                imageAdapter.notifyDataSetChanged();

            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }

        });

        builder.create().show();

    }

    /**
     * Selecting position i stores areas.get(i).getCID(), relying on loadAreas having filled
     * areaNames and areas in step.
     */
    private void bindAreaSpinner(Spinner spinner) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, areaNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                areaId = areas.get(i).getCID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Confirming opens the system image picker; cancelling just closes the dialog.
     */
    public void showImageSourceDialog(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("选择相册图片？");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                openImagePicker();

            }

        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        builder.create().show();

    }

    /**
     * Short toast used for the validation and submission messages.
     */
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
