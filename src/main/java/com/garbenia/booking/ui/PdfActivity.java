/*
 * Downloads a PDF from the /DownloadAbnormalFlt endpoint using two values taken from the launching
 * intent, saves it to a file on external storage and shows it one page at a time as a bitmap, with
 * previous and next buttons. onCreate starts loadPdf. Its success callback hands the bytes to
 * savePdf, which writes the file, opens it read-only, builds the renderer and shows page 0. The
 * renderer, its open page and the file descriptor are fields kept for the activity's life and
 * released in onDestroy through closeRenderer. A failed download or file error shows a toast and
 * finishes the activity.
 */
package com.garbenia.booking.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.R;
import com.garbenia.booking.tools.AsyncHttpUtils;
import com.garbenia.booking.tools.ViewTool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PdfActivity extends FragmentActivity implements View.OnClickListener {
    private PdfRenderer renderer;
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor fileDescriptor;
    private ImageView imageView;
    private Button prevButton;
    private Button nextButton;
    private LinearLayout pageBar;

    /**
     * 渲染器 需要自己关闭
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
        // Order matters: the page is closed before the renderer that opened it, and the renderer
        // before the descriptor it reads. Each is null-checked because the download may fail, or
        // still be pending, when the activity is destroyed.
        if (null != currentPage) {
            currentPage.close();
        }
        if (null != renderer) {
            renderer.close();
        }
        if (null != fileDescriptor) {
            fileDescriptor.close();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateControls() {
        // Runs after a page has been opened, so currentPage is set. For a 3-page file, index 0
        // disables previous, and index 2 gives 2 + 1 < 3, which is false, so next is disabled.
        int index = currentPage.getIndex();
        int pageCount = renderer.getPageCount();
        prevButton.setEnabled(index != 0);
        nextButton.setEnabled(index + 1 < pageCount);
        // A single-page document needs no navigation, so the whole bar is hidden.
        if(pageCount<=1) {
            pageBar.setVisibility(View.GONE);
        }else {
            pageBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 加载pdf获取起数据流
     */
    private void loadPdf(String etNo, String abPrNo) {
        // Both values become query parameters of a GET request. The mask dialog is dismissed in
        // both the success and the failure callback.
        RequestParams params = new RequestParams();

        params.put("etNo", etNo);
        params.put("abPrNo", abPrNo);
        final ProgressDialog progressDialog = ViewTool.showLayerMask(this);
        AsyncHttpUtils.get("/DownloadAbnormalFlt", params, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int statusCode) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                progressDialog.dismiss();
                // The whole response body is the PDF content passed on to be written and rendered.
                savePdf(binaryData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(PdfActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
                // With nothing to display, the activity closes itself.
                PdfActivity.this.finish();
            }

            @Override
            public void onStart() {
                Log.e("WJ", "开始获取pdf》》");

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_previous:
                // updateControls disables previous on page 0, and showPage ignores indexes at or
                // past the page count, so clicks stay within the document.
                showPage(currentPage.getIndex() - 1);
                break;
            case R.id.action_next:
                showPage(currentPage.getIndex() + 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf);
        imageView = (ImageView) findViewById(R.id.image);
        pageBar= (LinearLayout) findViewById(R.id.actionBar);
        prevButton = (Button) findViewById(R.id.action_previous);
        nextButton = (Button) findViewById(R.id.action_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The extra keys are lowercase and differ from the request parameter names they feed.
        String etNo = getIntent().getStringExtra("etno");
        String abPrNo = getIntent().getStringExtra("abpno");
        loadPdf(etNo, abPrNo);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This can run before the download has produced a renderer, which is why closeRenderer
            // checks each field for null.
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void savePdf(byte[] fileData) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            File file = null;
            String filePath = "";
            String fileName = "certify.pdf";
            filePath = "/garbenia/";

            //1.得到存贮文件的路径
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // This is always the same file, /garbenia/certify.pdf under external storage, so
                // each download overwrites the previous one.
                filePath = Environment.getExternalStorageDirectory() + filePath + fileName;
                file = new File(filePath);
                if (!file.getParentFile().exists()) {      //判断文件目录是否存在
                    file.getParentFile().mkdirs();
                }
                // 2.把预文件转换成实际文件，格式为FileOutputStream
                fos = new FileOutputStream(file);
                // 3.将fos传入到bos中，BufferedOutputStream提供了一个缓冲功能，使得将大批量数据写入磁盘时可以减少CPU等待时间，提高效率
                bos = new BufferedOutputStream(fos);
                // 4.将byte数组写入到bos中
                bos.write(fileData);
                // Make sure the data is on disk before the renderer reads the file.
                bos.flush();
                // The renderer reads through its own read-only descriptor on the saved file. The
                // descriptor is kept in a field so closeRenderer can close it after the renderer.
                fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                if (null != fileDescriptor) {
                    renderer = new PdfRenderer(fileDescriptor);
                }
                // Showing page 0 also sets the button states and the visibility of the bar.
                showPage(0);

            }
        } catch (Exception e) {
            // Any failure while writing, opening or rendering ends here and closes the activity.
            e.printStackTrace();
            Toast.makeText(this, "PDF打开失败", Toast.LENGTH_SHORT).show();
            finish();
        } finally {
            // Only the output streams are closed here. The descriptor stays open because the
            // renderer still reads from it.
            try {
                // 5.关闭bos和fos流
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPage(int index) {
        // An index at or beyond the page count leaves the current page and view unchanged.
        if (renderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (null != currentPage) {
            // PdfRenderer allows only one open page at a time, so the previous page must be closed
            // before openPage.
            currentPage.close();
        }
        currentPage = renderer.openPage(index);         // Open page and render the content.
        // The bitmap takes the page's own width and height. ARGB_8888 is the bitmap config that
        // PdfRenderer renders into.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(),
                currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        currentPage.render(bitmap, null, null,
                PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);         // Pass null as the destination rectangle and transform matrix to
// render the whole page to bitmap.
        imageView.setImageBitmap(bitmap);
        updateControls();               // Update the ui to reflect the current page.
    }
}
