/*
 * Collects a praise report from a form, attaches up to five picked images and posts everything as
 * one multipart request. onCreate runs initViews and then setListeners. initViews binds the views
 * and starts two server lookups, which fill the category and certificate-type spinners when they
 * return. Picked images are held in selectedImages, which is shared by the image grid, the
 * drag-and-swipe helper and the submit path. On submit, the form is checked and turned into a
 * PraiseInfo serialized as JSON. submitPraise sends it with the image bytes and opens
 * ResultActivity when the server answers "0".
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
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.garbenia.booking.R;
import com.garbenia.booking.model.FormFile;
import com.garbenia.booking.model.IDTypeMsgBean;
import com.garbenia.booking.model.PeopleMsgBean;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.model.suggestion.PraiseInfo;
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

public class PraiseActivity extends BaseActivity {
    /**
     * The one list of picked images. onActivityResult refills it, the touch helper reorders it or
     * removes from it, and submit reads it in order, so the order shown in the grid is the order
     * of the attachments.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();
    private RecyclerView imageList;
    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE_SELECT = 17;
    private TextView tipView;
    private EditText dateEdit;
    private Spinner categorySpinner;
    /**
     * Category id sent with the report. It stays 1 until the category spinner reports a selection.
     */
    private int categoryId = 1;
    private Spinner certTypeSpinner;
    /**
     * Value sent as the certificate type. It stays 1 until the cert-type spinner reports a
     * selection; the ID-number check on submit runs only while it equals 1.
     */
    private int certType = 1;
    private Button submitButton;
    private EditText companyEdit;
    private EditText departmentEdit;
    private EditText contentEdit;
    private EditText remarkEdit;
    private EditText idNumberEdit;
    private EditText nameEdit;
    private PraiseInfo praiseInfo;

    private HttpService httpService = new HttpService();
    private String name;
    private String idNumber;
    private String phone;
    private String date;
    private String companyName;
    private String department;
    private String remark;
    private String praiseContent;
    private EditText phoneEdit;
    /**
     * Multipart field names for the attachments. initViews adds five entries, and submitPraise
     * takes the i-th key for the i-th image.
     */
    private List<String> fileKeys = new ArrayList<>();
    private String image1Name;
    private String image2Name;
    private String image3Name;
    private String image4Name;
    private String image5Name;
    // Drag to reorder the selected images, swipe to remove one
    private ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Swiping left or right removes an item.
            int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            // The image list uses a GridLayoutManager, so dragging works in all four directions;
            // other layouts allow only vertical dragging.
            int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager ?
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Moves the item by swapping neighbours one step at a time, so the items in between
            // shift by one place. For example, moving from 0 to 2 in [A,B,C] swaps 0 with 1 and
            // then 1 with 2, which gives [B,C,A].
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(selectedImages, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(selectedImages, i, i - 1);
                }
            }
            // imageAdapter is always set here, because onActivityResult creates the adapter before
            // it attaches this helper.
            imageAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Removes from the same list the adapter was built with, then tells the adapter which
            // position is gone.
            int position = viewHolder.getAdapterPosition();
            selectedImages.remove(position);
            imageAdapter.notifyItemRemoved(position);
        }
    });
    private SelectedImageAdapter imageAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only a successful picker result that carries data; a cancelled pick leaves the
        // current selection as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_SELECT && data != null) {
            List<Image> results = data.getParcelableArrayListExtra("EXTRA_RESULT");

            // Replaces the whole selection with what the picker returned, instead of adding to it.
            selectedImages.clear();
            selectedImages.addAll(results);
            // Shows the tip once more than one image is picked. Nothing in this class hides it
            // again.
            if (selectedImages.size() > 1) tipView.setVisibility(View.VISIBLE);
            // Builds a new adapter on each pick and attaches the touch helper to the list.
            imageAdapter = new SelectedImageAdapter(this, selectedImages, R.layout.select_recycler);
            imageList.setAdapter(imageAdapter);
            touchHelper.attachToRecyclerView(imageList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise);
        ActionBarUtils.setAll(this, "填写表扬信息");
        initViews();
        setListeners();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the storage request made in pickImages and again below.
        if (requestCode == 0) {
            // Only the first result, the read permission, decides whether the picker opens.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startImageSelect();
            } else {
                // On denial, asks again unless the user chose not to be asked again, and shows a toast.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                // The toast is shown on every denial, whether or not the request is made again.
                Toast.makeText(this, "需要您的存储权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Names shown in the certificate-type spinner, filled by loadCertTypes.
     */
    List<String> certTypeNames = new ArrayList<>();
    /**
     * categoryNames and categoryBeans are filled together in loadCategories, so an index in one
     * matches the same index in the other.
     */
    List<String> categoryNames = new ArrayList<>();
    /**
     * Category beans kept in parallel with categoryNames. The category spinner maps its selected
     * position to a CID through this list.
     */
    List<IDTypeMsgBean> categoryBeans = new ArrayList<>();

    private void loadCategories() {
        AsyncHttpUtils.getData("/MSG?msg=2", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getString throws JSONException when the response has no "MSG" key, which
                    // leads to the toast below; the value itself is not used.
                    String result = response.getString("MSG");
                    // Parses the response again with Gson and maps each element of the "MSG" array
                    // to an IDTypeMsgBean.
                    JsonElement jsonElement = new JsonParser().parse(response.toString());
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonArray MSG = jsonObject.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement x : MSG) {
                        IDTypeMsgBean idTypeMsgBean = gson.fromJson(x, new TypeToken<IDTypeMsgBean>() {
                        }.getType());
                        categoryNames.add(idTypeMsgBean.getDocumentTypeName());
                        categoryBeans.add(idTypeMsgBean);
                    }
                    // Binds the spinner on the UI thread once both lists are filled.
                    PraiseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupCategorySpinner(categorySpinner);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the raw response is shown in a long toast, and the
                    // spinner stays unbound.
                    Toast.makeText(PraiseActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

        });

    }

    private void loadCertTypes() {
        // Same flow as loadCategories. Here only the display names are kept, so the spinner
        // position is the only value this screen sends as the certificate type.
        AsyncHttpUtils.getData("/MSG?msg=1", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String result = response.getString("MSG");
                    JsonElement jsonElement = new JsonParser().parse(response.toString());
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonArray MSG = jsonObject.getAsJsonArray("MSG");
                    Gson gson = new Gson();
                    for (JsonElement x : MSG) {
                        PeopleMsgBean peopleMsgBean = gson.fromJson(x, new TypeToken<PeopleMsgBean>() {
                        }.getType());
                        certTypeNames.add(peopleMsgBean.getCTName());
                    }
                    PraiseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setupCertTypeSpinner(certTypeSpinner);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PraiseActivity.this, response.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

            }

        });

    }

    private void setListeners() {
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads and trims every field into the activity's fields before validating, so the
                // values are kept even when a check fails.
                name = nameEdit.getText().toString().trim();
                idNumber = idNumberEdit.getText().toString().trim();
                phone = phoneEdit.getText().toString().trim();
                date = dateEdit.getText().toString().trim();
                companyName = companyEdit.getText().toString().trim();
                department = departmentEdit.getText().toString().trim();
                remark = remarkEdit.getText().toString().trim();
                praiseContent = contentEdit.getText().toString().trim();
                // The department field is not in this array, so it is the only text field that may
                // be left empty.
                EditText[] editArray = {nameEdit, phoneEdit, idNumberEdit, companyEdit, remarkEdit, contentEdit};
                // Stops when EditTextVerifyUtils.hasCNameNull reports a problem with any of these
                // six fields.
                if (EditTextVerifyUtils.hasCNameNull(editArray)) return;
                // date holds the trimmed text of the date field, which showDatePicker fills.
                if (date.equals("")) {
                    showToast("请选择日期！");
                    return;
                }

                if (certType == 1 && EditTextVerifyUtils.notIDNum(idNumberEdit))
                    return;


                // Clears all five slots first, so names from an earlier submit do not remain when
                // fewer images are picked now.
                image1Name = image2Name = image3Name = image4Name = image5Name = null;
                // Copies the names of the first five images into the five name slots in order.
                // Images past the fifth get no name slot.
                if (selectedImages.size() != 0)
                    for (int i = 0; i < selectedImages.size(); i++) {
                        if (i == 0) {
                            image1Name = selectedImages.get(i).getName();
                        }
                        if (i == 1) {
                            image2Name = selectedImages.get(i).getName();
                        }
                        if (i == 2) {
                            image3Name = selectedImages.get(i).getName();
                        }
                        if (i == 3) {
                            image4Name = selectedImages.get(i).getName();
                        }
                        if (i == 4) {
                            image5Name = selectedImages.get(i).getName();
                        }
                    }
                praiseInfo = new PraiseInfo(categoryId, name, certType, idNumber, phone, date, companyName,
                        department, remark, praiseContent, image1Name, image2Name, image3Name, image4Name, image5Name);
                Gson gson = new Gson();
                String jsonpraiseInfo = gson.toJson(praiseInfo);
                // Passes the image count so that submitPraise attaches every entry in
                // selectedImages.
                submitPraise(jsonpraiseInfo, selectedImages.size());

            }
        });

    }

    private void initViews() {
        imageList = (RecyclerView) findViewById(R.id.select_image_list);
        tipView = (TextView) findViewById(R.id.tip_view);
        certTypeSpinner = (Spinner) findViewById(R.id.spinner_certType);
        // Each spinner field is assigned before its lookup starts, because the lookup's callback
        // reads that field to bind the adapter.
        loadCertTypes();
        nameEdit = (EditText) findViewById(R.id.edit_name);
        categorySpinner = (Spinner) findViewById(R.id.spinner_category);
        loadCategories();
        idNumberEdit = (EditText) findViewById(R.id.edit_idNumber);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        dateEdit = (EditText) findViewById(R.id.edit_date);
        companyEdit = (EditText) findViewById(R.id.edit_company);
        departmentEdit = (EditText) findViewById(R.id.edit_department);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        remarkEdit = (EditText) findViewById(R.id.remarkEdit);
        submitButton = (Button) findViewById(R.id.submit_button);
        GridView picture = (GridView) findViewById(R.id.gridView1);
        // A three-column vertical grid. getMovementFlags checks for GridLayoutManager, so this
        // layout turns on drag in four directions.
        imageList.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        imageList.addItemDecoration(new SpaceGridItemDecoration((int) TDevice.dipToPx(getResources(), 1)));
        findViewById(R.id.add_image_button).setOnClickListener((v) -> pickImages());

        // Caps the length of each field; the phone number is limited to 11 characters.
        StringPatternUtil.setTextViewMaxLength(30, nameEdit);
        StringPatternUtil.setTextViewMaxLength(30, idNumberEdit);
        StringPatternUtil.setTextViewMaxLength(11, phoneEdit);
        StringPatternUtil.setTextViewMaxLength(30, companyEdit);
        StringPatternUtil.setTextViewMaxLength(30, departmentEdit);
        StringPatternUtil.setTextViewMaxLength(80, contentEdit);
        StringPatternUtil.setTextViewMaxLength(80, remarkEdit);

        // Five attachment keys, one for each of the five name slots filled on submit.
        fileKeys.add("Attachment_1");
        fileKeys.add("Attachment_2");
        fileKeys.add("Attachment_3");
        fileKeys.add("Attachment_4");
        fileKeys.add("Attachment_5");

    }

    private void pickImages() {
        // Opens the picker only when both read and write storage are granted; otherwise it asks
        // for both with request code 0 and lets onRequestPermissionsResult continue.
        int rc = ContextCompat.checkSelfPermission(PraiseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int wc = ContextCompat.checkSelfPermission(PraiseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rc == PackageManager.PERMISSION_GRANTED && wc == PackageManager.PERMISSION_GRANTED) {
            startImageSelect();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    private void showDatePicker() {
        BasisTimesUtils.showDatePickerDialog(PraiseActivity.this, BasisTimesUtils.THEME_HOLO_DARK,
                "请选择年月日", 2019, 5
                , 16, new BasisTimesUtils.OnDatePickerListener() {
                    @Override
                    public void onCancel() {
                        Toast.makeText(PraiseActivity.this, "取消选择", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onConfirm(int year, int moth, int day) {
                        // Joins the unpadded year, month and day values with hyphens, and stores
                        // the result both in date and in the field that submit reads again.
                        date = year + "-" + moth + "-" + day;
                        dateEdit.setText(date);
                    }
                });
    }

    private void openResultPage() {
        // ResultActivity reads the "title" and "text" extras to fill its views.
        Intent intent = new Intent(PraiseActivity.this, ResultActivity.class);
        intent.putExtra("title", "表扬提交成功");
        intent.putExtra("text", "您的表扬信息我公司已经收到您的肯定是我们前进的动力，谢谢您的支持!");
        startActivity(intent);
    }

    private void startImageSelect() {
        Intent intent = new Intent(PraiseActivity.this, SelectImageActivity.class);
        // Sends the current selection to the picker. The chosen images come back under
        // "EXTRA_RESULT" with the same request code.
        intent.putParcelableArrayListExtra("selected_images", selectedImages);
        startActivityForResult(intent, REQUEST_IMAGE_SELECT);

    }

    private void setupCertTypeSpinner(Spinner spinner) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, certTypeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the zero-based position of the chosen name, not an id from the server.
                certType = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void submitPraise(String jsonpraiseInfo, int size) {
        // Form fields: "json" carries the serialized PraiseInfo, and each attachment key carries
        // that image's file name.
        Map<String, String> params = new HashMap<String, String>();
        params.put("json", jsonpraiseInfo);
        // Has one slot per image. If reading a file throws, filling stops, the exception is
        // printed, a toast is shown, and no request is sent.
        FormFile[] formFiles = new FormFile[size];
        try {
            for (int i = 0; i < size; i++) {
                // The i-th image uses fileKeys.get(i) both as its text parameter and as its
                // multipart field name.
                params.put(fileKeys.get(i), selectedImages.get(i).getName());
                formFiles[i] = new FormFile(selectedImages.get(i).getName(),
                        ImageDispose.readStream(selectedImages.get(i).getPath()),
                        fileKeys.get(i), "multipart/form-data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast("图片读取失败，请重试！");
            return;
        }
        httpService.postHttpImageRequest("/praiseinfo", params, formFiles, new HttpService.HttpCallBackListener() {
            @Override
            public void onFinish(final String response) {
                // Posts to the UI thread before opening the next screen or showing a toast.
                PraiseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response text "0" means success and opens the result page. Any other
                        // text shows the failure toast.
                        if (response.equals("0")) {
                            openResultPage();
                        } else {
                            showToast("提交失败，请重试！");
                        }
                    }
                });

            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                PraiseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("提交失败，请重试！");
                    }
                });
            }
        });
    }

    private void setupCategorySpinner(Spinner spinner) {

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the bean at the same index as the selected name, which relies on
                // categoryNames and categoryBeans being filled in step.
                categoryId = categoryBeans.get(position).getCID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showToast(String message) {
        Toast.makeText(PraiseActivity.this, message, Toast.LENGTH_SHORT).show();
    }

}
