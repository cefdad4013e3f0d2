/*
 * Downloads the certificate PDF for the ticket number in the "etno" extra, writes it to the app
 * cache and shows it one page at a time as a bitmap, with previous and next buttons. Control runs
 * onCreate, downloadPdf, onSuccess, openPdf, showPage(0), then updateButtons. fileDescriptor,
 * pdfRenderer and currentPage are shared state opened in openPdf and showPage and released by
 * closeResources from onDestroy. A failed download or open closes the activity after a toast.
 */
package com.garbenia.booking.ui.certificate;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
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

/**
 * Limited to API 21 because PdfRenderer exists only from then; FlightCertificateInfoActivity
 * starts this screen only on Lollipop or later.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class WatchPDFActivity extends FragmentActivity implements View.OnClickListener {
	private ImageView pageImage;
	private ParcelFileDescriptor fileDescriptor;
	private PdfRenderer  pdfRenderer;
	private PdfRenderer.Page currentPage;
	private Button prevButton;
	private Button nextButton;
	private LinearLayout pageControls;

	/**
	 * Closes in reverse order of opening: the page before its renderer, and the renderer before
	 * the descriptor it reads. Null fields, such as after a failed download, are skipped.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeResources() throws IOException {
        if (null != currentPage) {
            currentPage.close();
        }
        if (null != pdfRenderer) {
             pdfRenderer.close();
        }
        if (null != fileDescriptor) {
            fileDescriptor.close();
        }
    }
	
	/**
     * 显示当前PDF的页面
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showPage(int index) {
    	// An index past the last page is ignored; e.g. with 3 pages, showPage(3) returns without
    	// changing anything.
    	if ( pdfRenderer.getPageCount() <= index) {
    		return;
    	}
        // PdfRenderer allows only one open page at a time, so the previous page is closed before
        // another is opened.
        if (null != currentPage) {
            currentPage.close();
        }
        currentPage =  pdfRenderer.openPage(index);
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // With no clip or transform, the whole page is drawn scaled to fill the bitmap.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pageImage.setImageBitmap(bitmap);
        updateButtons();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateButtons() {
        int index = currentPage.getIndex();
        int pageCount =  pdfRenderer.getPageCount();
        // E.g. with 3 pages on index 2, previous is enabled and next is disabled because 3 < 3 is
        // false; with one page the whole control row is hidden.
        prevButton.setEnabled(0 != index);
        nextButton.setEnabled(index + 1 < pageCount);
        if(pageCount<=1){
        	pageControls.setVisibility(View.GONE);
        }else{
        	pageControls.setVisibility(View.VISIBLE);
        }
    }
    
    
    
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View v) {
        // Each button moves one page from currentPage; because updateButtons disables them at the
        // ends, clicks stay within 0 to pageCount - 1.
        switch (v.getId()) {
            case (R.id.next): {
                showPage(currentPage.getIndex() + 1);
                break;
            }
            case (R.id.previous): {
                showPage(currentPage.getIndex() - 1);
                break;
            }
        }
    }

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_pdf);
		pageImage = (ImageView) findViewById(R.id.image);
		pageControls = (LinearLayout) findViewById(R.id.page_controls);
        prevButton = (Button) findViewById(R.id.previous);
        nextButton = (Button) findViewById(R.id.next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
		// The ticket number comes from the "etno" extra set by FlightCertificateInfoActivity.
		downloadPdf(getIntent().getStringExtra("etno"),getIntent().getStringExtra("abpno"));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Releasing here frees the open page and the file handle however the screen is left;
			// an IOException is only logged.
			closeResources();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载pdf文件到本地
	 */
	private void downloadPdf(String etNo,String abpNo){
		final ProgressDialog progressDialog;
		RequestParams params = new RequestParams();
		params.put("etNo", etNo);
		progressDialog = ViewTool.showLayerMask(this);
		// Same endpoint and etNo parameter as the older-device path in
		// FlightCertificateInfoActivity.
		AsyncHttpUtils.get("/downloadFltCertificate", params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				progressDialog.dismiss();
				openPdf(bytes);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
				progressDialog.dismiss();
				Toast.makeText(WatchPDFActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
				// Without a PDF there is nothing to show, so the screen closes after the toast.
				finish();
			}
			
			@Override
			public void onRetry(int progress) { }
			
			@Override
			public void onStart() {
				Log.e("WJ", "开始获取pdf》》");
			}
		});
	}
	
	/**
	 * 以pdf形式打开
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void openPdf(byte[] bytes){
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try { 
                // Each open overwrites one certificate.pdf in the app's cache directory, because
                // PdfRenderer reads from a file descriptor, not from a byte array.
                File file = new File(getCacheDir(), "certificate.pdf"); 
                if(!file.getParentFile().exists()){ 
                    file.getParentFile().mkdirs(); 
                } 
				fos = new FileOutputStream(file); 
                bos = new BufferedOutputStream(fos); 
                bos.write(bytes);
                // 写完整个文件后再读取
                bos.flush();
                // Opened read-only after the flush so that the renderer sees the complete file.
                fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                // 将渲染工具绑定到ParcelFile
                if (null != fileDescriptor) {
                	pdfRenderer = new PdfRenderer(fileDescriptor);
                }
                // 显示第一页
                showPage(0);
        } catch (Exception e) { 
        	e.printStackTrace();
			Toast.makeText(WatchPDFActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
			// Any failure while writing, opening or rendering closes the screen, since no page can
			// be shown.
			finish();
        } finally{ 
            try { 
                if(bos != null){ 
                    bos.close(); 
                } 
                if( fos != null){ 
                    fos.close(); 
                } 
            } catch (Exception e) { 
                System.out.println(e.getMessage()); 
                e.printStackTrace(); 
            } 
        }
	}
}
