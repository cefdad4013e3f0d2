/*
 * Lets the user pick pictures from the device's albums. loadImages queries the media store on a
 * worker thread, builds the folder list and hands it to the UI thread, which fills the album view
 * and shows the first folder. selectedImages is shared: the same list goes to every ImageAdapter
 * that showFolder creates, so a choice made in one folder stays chosen after switching. The count
 * labels, the finish result and the preview all read that list.
 */
package com.garbenia.booking.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garbenia.booking.R;
import com.garbenia.booking.model.ImageFolder;
import com.garbenia.booking.model.suggesstion.Image;
import com.garbenia.booking.tools.ActionBarUtils;
import com.garbenia.booking.ui.adapter.ImageAdapter;
import com.garbenia.booking.ui.widget.ImageFolderView;
import com.garbenia.booking.ui.widget.OnItemClickListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to five pictures from the phone's albums. The images already chosen come in as
 * "selected_images" and start selected; the finish button returns the choice as "EXTRA_RESULT"
 * with RESULT_OK. The album list switches the grid between all pictures and one folder.
 */
public class SelectImageActivity extends BaseActivity {
	TextView mTvSelectCount;
	RecyclerView mRvImage;
	TextView mTvPreview;
	ImageFolderView mImageFolderView;

	private TextView folderNameText;
	private ArrayList<Image> selectedImages;
	private List<ImageFolder> folders = new ArrayList<ImageFolder>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		ButterKnife.bind(this);
		ActionBarUtils.setAll(this, "选择图片");
		// Images chosen on an earlier visit arrive here; without the extra the selection starts
		// empty.
		selectedImages = getIntent().getParcelableArrayListExtra("selected_images");
		if (selectedImages == null) {
			selectedImages = new ArrayList<Image>();
		}
		// Three columns, scrolling vertically.
		mRvImage.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
		folderNameText = (TextView) findViewById(R.id.select_image_folder_name);
		folderNameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album title toggles the folder overlay open and closed.
				if (mImageFolderView.isShowing()) {
					mImageFolderView.hide();
				} else {
					mImageFolderView.show();
				}
			}
		});
		mImageFolderView.setOnFolderSelectListener(new ImageFolderView.OnFolderSelectListener() {
			@Override
			public void onFolderSelected(ImageFolder folder) {
				showFolder(folder);
			}
		});
		// Sets the labels to the incoming selection before any image has loaded.
		updateCount();
		loadImages();
	}

	/**
	 * Reads the pictures from the media store on a worker thread, newest first, and groups them into
	 * one folder of all pictures followed by one folder per directory.
	 */
	private void loadImages() {
		new Thread() {
			@Override
			public void run() {
				final List<ImageFolder> result = new ArrayList<ImageFolder>();
				// The "all pictures" folder is always the first entry, so result is never empty.
				ImageFolder all = new ImageFolder();
				all.setName("全部图片");
				result.add(all);
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
						null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						Image image = new Image(path, cursor.getString(1));
						// Matching depends on Image.equals; a match swaps in the selected object
						// and marks it.
						int selectedIndex = selectedImages.indexOf(image);
						if (selectedIndex >= 0) {
							// The selected list holds this very object, so the adapter can remove it.
							image = selectedImages.get(selectedIndex);
							image.setSelect(true);
						}
						all.getImages().add(image);
						File dir = new File(path).getParentFile();
						ImageFolder folder = new ImageFolder();
						folder.setPath(dir == null ? "" : dir.getAbsolutePath());
						// Looks for a folder equal to a fresh one that carries only this directory
						// path; on a miss the fresh folder is named, given this picture as its
						// cover and added.
						int index = result.indexOf(folder);
						if (index < 0) {
							folder.setName(dir == null ? "" : dir.getName());
							folder.setAlbumPath(path);
							result.add(folder);
						} else {
							folder = result.get(index);
						}
						folder.getImages().add(image);
					}
					cursor.close();
				}
				if (!all.getImages().isEmpty()) {
					// With newest-first order this is the latest picture overall; an empty library
					// leaves the cover unset.
					all.setAlbumPath(all.getImages().get(0).getPath());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Assigned on the UI thread, where every other read of folders happens.
						folders = result;
						mImageFolderView.setImageFolders(folders);
						// Index 0 is the all-pictures folder, which exists even when the query
						// returned nothing.
						showFolder(folders.get(0));
					}
				});
			}
		}.start();
	}

	private void showFolder(ImageFolder folder) {
		folderNameText.setText(folder.getName());
		// A new adapter per folder, but always the same selectedImages list.
		ImageAdapter adapter = new ImageAdapter(this, folder.getImages(), selectedImages,
				new OnItemClickListener2<Image>() {
					@Override
					public int getViewType(Image item) {
						return R.layout.select_image_item;
					}
				});
		adapter.setSelectionListener(new ImageAdapter.OnSelectionChangeListener() {
			@Override
			public void onCountChanged(int count) {
				// The count argument is not used; updateCount reads the size of the shared list.
				updateCount();
			}

			@Override
			public void onImagesChanged(List<Image> images) {
			}
		});
		mRvImage.setAdapter(adapter);
	}

	private void updateCount() {
		// With two pictures chosen the labels read "完成(2/5)" and "预览(2)".
		mTvSelectCount.setText("完成(" + selectedImages.size() + "/5)");
		mTvPreview.setText("预览(" + selectedImages.size() + ")");
	}

	void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.selected_count:
				Intent data = new Intent();
				data.putParcelableArrayListExtra("EXTRA_RESULT", selectedImages);
				setResult(RESULT_OK, data);
				finish();
				break;
			case R.id.multi_picker_image_selector_preview:
				// The preview opens only when at least one picture is chosen.
				if (!selectedImages.isEmpty()) {
					Intent intent = new Intent(this, PreviewImageActivity.class);
					intent.putParcelableArrayListExtra("preview_images", selectedImages);
					startActivity(intent);
				}
				break;
		}
	}
}
