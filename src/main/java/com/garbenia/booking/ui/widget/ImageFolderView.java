/*
 * Album overlay of the image picker. setImageFolders builds the list adapter and keeps the folder
 * list, so a row position can be turned back into its folder when tapped. The view starts hidden,
 * and the selection listener is looked up at tap time, so it may be set before or after the
 * folders.
 */
package com.garbenia.booking.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garbenia.booking.R;
import com.garbenia.booking.model.ImageFolder;
import com.garbenia.booking.ui.adapter.ImageFolderAdapter;

import java.util.List;

/**
 * The album list of the image picker: a list of folders over a dimmed background, hidden until
 * shown. Tapping a folder reports it and hides the list; tapping the background only hides it.
 */
public class ImageFolderView extends FrameLayout {
    private RecyclerView folderList;
    private List<ImageFolder> folders;
    private OnFolderSelectListener listener;

    public ImageFolderView(Context context) {
        this(context, null);
    }

    public ImageFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout as the children of this frame.
        inflate(context, R.layout.image_folder_view, this);
        folderList = (RecyclerView) findViewById(R.id.image_folder_list);
        folderList.setLayoutManager(new LinearLayoutManager(context));
        setBackgroundColor(0x99000000);
        // The overlay starts hidden until show is called.
        setVisibility(GONE);
        // Taps that reach the frame itself, outside the folder rows, only close the overlay.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setImageFolders(List<ImageFolder> folders) {
        this.folders = folders;
        // A new adapter each call; earlier folders are replaced, not merged.
        ImageFolderAdapter adapter = new ImageFolderAdapter(getContext(), folders, R.layout.image_folder_item);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Hidden before the listener runs, so the listener sees the overlay already
                // closed.
                hide();
                if (listener != null) {
                    // Read from the field at tap time, so the position refers to the list given in
                    // the last call.
                    listener.onFolderSelected(ImageFolderView.this.folders.get(position));
                }
            }
        });
        folderList.setAdapter(adapter);
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        // Hidden counts as GONE; no other visibility value is set here.
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface OnFolderSelectListener {
        void onFolderSelected(ImageFolder folder);
    }
}
