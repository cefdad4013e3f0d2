/*
 * Shows the device's external-storage images in a four-column grid and returns the tapped image's
 * file path to the caller with result code 100. A worker thread reads every MediaStore image path
 * into allPaths and copies into toPaths those whose Exif DateTime matches today's date. It then
 * posts a message to the main-thread handler, which builds the grid only after the scan has
 * finished. The adapter lays out all images, then blank cells that complete their last row, then a
 * four-cell row whose first cell reads 今天, then today's images again. Binding, click handling and
 * view-type lookup all use the same arithmetic to map a position back to a path.
 */
package com.garbenia.booking.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garbenia.booking.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PhotoActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tv_cancel;
    private RecyclerView recycleview;
    /**
     * Created while the activity is constructed on the main thread, so with no Looper given it
     * delivers onto the main thread, where getPicture's messages arrive.
     */
    private final MyHandler myHandler = new MyHandler(this);
    /**
     * Every image path from MediaStore in cursor order. It is filled on the scan thread, and the
     * adapter reads it only after message 1.
     */
    private ArrayList<String> allPaths;
    /**
     * Subset of allPaths whose Exif date equals format, so those images appear twice in the grid.
     */
    private ArrayList<String> toPaths;
    private SimpleDateFormat sdf;
    /**
     * Today's date as yyyy-MM-dd, the form an Exif date takes once its colons become dashes.
     */
    private String format;
    private long time1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initView();
        allPaths = new ArrayList<>();
        toPaths = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        format = sdf.format(calendar.getTime());

        // Runs last because the scan thread writes to both lists and compares against format, so
        // all three must already be set.
        getPicture();
    }

    private void initView() {
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel://点击取消关闭页面
                finish();
                break;
        }
    }

    /**
     * Queries all columns of every external image with no filter or sort order. A null or empty
     * cursor sends message 2, which the handler ignores, so the grid stays empty. Otherwise every
     * row is processed and message 1 is sent after the cursor closes.
     */
    public void getPicture() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //用content提供者去查询数出来的数据
                //1.MediaStore 是专门记住多媒体信息
                //2.MediaStore.Images.Media.EXTERNAL_CONTENT_URI  可以记住手机图片(手机内存卡...)
                //3.MediaStore.Audio  MediaStore.Video

                Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(external, null, null, null, null);
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    myHandler.sendEmptyMessage(2);
                } else {
                    while (cursor.moveToNext()) {
                        //获取图片位置
                        String dataPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        Log.i("path", dataPath);
                        allPaths.add(dataPath);
                        //获取图片生成时间
                        try {
                            // Exif DateTime is written as yyyy:MM:dd HH:mm:ss; the part before the
                            // space, with its colons turned into dashes, is compared with format.
                            // Images with no DateTime or an unreadable file stay only in allPaths.
                            ExifInterface er = new ExifInterface(dataPath);
                            String datetime = er.getAttribute("DateTime");
                            if (datetime != null) {
                                Log.i("chendate", datetime);
                                String[] split = datetime.trim().split(" ");
                                Log.i("split", split[0]);
                                if (split[0].replaceAll(":", "-").trim().equals(format)) {
                                    toPaths.add(dataPath);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //获取图片名称
                        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        Log.i("name", name);
                        //获取图片
                        byte[] desc = cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        //获取图片详细信息
                        String description = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
                        if (description != null) {
                            Log.i("desc", description);
                        }
                    }
                    cursor.close();
                    //发送空消息给handler去加载内存数据库中的数据
                    myHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Only message 1 does anything, and only while the weak reference still yields the activity;
     * any other what value, including the 2 sent for an empty query, is ignored.
     */
    private class MyHandler extends Handler {
        private final WeakReference<PhotoActivity> mActivity;

        public MyHandler(PhotoActivity activity) {
            mActivity = new WeakReference<PhotoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhotoActivity activity = mActivity.get();
            if (activity != null) {
                //添加数据
                if (msg.what == 1) {
                    //设置适配器
                    recycleview.setLayoutManager(new GridLayoutManager(PhotoActivity.this, 4));
                    // The adapter copies both lists when it is built, so it has to be created
                    // here, after the scan has completed.
                    MyRecycleAdapter myRecycleAdapter = new MyRecycleAdapter(PhotoActivity.this);
                    recycleview.setAdapter(myRecycleAdapter);
                }
            }
        }
    }

    /**
     * Holder for text cells: the 今天 header (type 0) and the three blank cells after it (type 3).
     */
    public static class MyTextAdapterHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public MyTextAdapterHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * Holder for image cells: photos (type 1) and padding cells (type 2), which are never bound
     * and stay empty.
     */
    public static class MyRecycleAdapterHolder extends RecyclerView.ViewHolder {
        private ImageView iv_photo;

        public MyRecycleAdapterHolder(View itemView) {
            super(itemView);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
        }
    }
//设置照片适配器

    private class MyRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * allPaths followed by toPaths, so today's photo k sits at index A + k, where A is
         * allPaths.size().
         */
        private final ArrayList<String> list = new ArrayList<String>();

        public MyRecycleAdapter(PhotoActivity photoActivity) {
            list.addAll(allPaths);
            list.addAll(toPaths);
            Log.i("list1111", list.size() + "");
            Log.i("list1111", allPaths.size() + "");
            Log.i("list1111", toPaths.size() + "");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0 and 3 use the text layout. Type 1 and every other type, which covers padding
            // type 2, use the image layout.
            if (viewType == 0) {
                View inflate = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item_text, parent, false);
                MyTextAdapterHolder textAdapterHolder = new MyTextAdapterHolder(inflate);
                return textAdapterHolder;
            } else if (viewType == 1) {
                View inflate = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item, parent, false);
                MyRecycleAdapterHolder recycleAdapterHolder = new MyRecycleAdapterHolder(inflate);
                return recycleAdapterHolder;
            } else if (viewType == 3) {
                View inflate = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item_text, parent, false);
                MyTextAdapterHolder textAdapterHolder = new MyTextAdapterHolder(inflate);
                return textAdapterHolder;
            } else {
                View inflate = LayoutInflater.from(PhotoActivity.this).inflate(R.layout.item, parent, false);
                MyRecycleAdapterHolder recycleAdapterHolder = new MyRecycleAdapterHolder(inflate);
                return recycleAdapterHolder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int type = getItemViewType(position);

            // Only types 0 and 1 are bound; padding and blank header cells keep their inflated
            // layouts as they are.
            if (type == 0) {
                ((MyTextAdapterHolder) holder).tv.setText("今天");
            } else if (type == 1) {
                // Positions before A index allPaths directly. Later type-1 positions skip the
                // padding and the four header cells. With A = 8 there is no padding, so position
                // 12 reads list[12 - 4] = list[8], the first of today's photos. With A = 6 the
                // padding is 4 - 2 = 2 cells, so position 12 reads list[12 - 4 - 2] = list[6].
                if (position < allPaths.size()) {
                    Glide.with(PhotoActivity.this).load(allPaths.get(position)).into(((MyRecycleAdapterHolder) holder).iv_photo);
                } else {
                    if (allPaths.size() % 4 == 0) {
                        Glide.with(PhotoActivity.this).load(list.get(position - 1 - 3)).into(((MyRecycleAdapterHolder) holder).iv_photo);
                    } else {
                        Glide.with(PhotoActivity.this).load(list.get(position - 1 - 3 - (4 - allPaths.size() % 4))).into(((MyRecycleAdapterHolder) holder).iv_photo);
                    }
                }

                ((MyRecycleAdapterHolder) holder).iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resolves the path with the same mapping as the bind above, returns it
                        // under the extra "path" with result code 100, and closes the screen.
                        Intent intent = new Intent();
                        String path;
                        if (position < allPaths.size()) {
                            path = allPaths.get(position);
                        } else {
                            if (allPaths.size() % 4 == 0) {
                                path = list.get(position - 1 - 3);
                            } else {
                                path = list.get(position - 1 - 3 - (4 - allPaths.size() % 4));
                            }
                        }

                        intent.putExtra("path", path);
                        setResult(100, intent);
                        finish();
                    }
                });
            }

        }

        /**
         * Let A = allPaths.size() and pad = 0 when A % 4 is 0, else 4 - A % 4. Positions 0 to A -
         * 1 are photos (1), A to A + pad - 1 are padding (2), A + pad is the 今天 cell (0), the next
         * three are blank (3), and the rest are today's photos (1). Example: A = 6 gives pad 2,
         * padding at 6 and 7, the header at 8, blanks at 9 to 11, and today's photos from 12.
         */
        @Override
        public int getItemViewType(int position) {
            if (allPaths.size() % 4 == 0) {
                if (position == allPaths.size() + 1 - 1) {
                    return 0;
                } else if (position > allPaths.size() + 1 - 1 && position <= (allPaths.size() + 1 - 1 + 1 + 1 + 1)) {
                    return 3;
                } else {
                    return 1;
                }
            } else {
                if (position == allPaths.size() + 1 + (4 - allPaths.size() % 4) - 1) {
                    return 0;
                } else if (position >= allPaths.size() && position < allPaths.size() + 4 - allPaths.size() % 4) {
                    return 2;
                } else if (position > (allPaths.size() + 1 + (4 - allPaths.size() % 4) - 1) && position <= (allPaths.size() + 1 + (4 - allPaths.size() % 4) - 1 + 1 + 1 + 1)) {
                    return 3;
                } else {
                    return 1;
                }
            }

        }

        /**
         * Counts A photos, pad padding cells, the four header cells and toPaths.size() repeated
         * photos; both branches reduce to A + pad + 4 + toPaths.size(). Example: A = 6 with two of
         * them from today gives 6 + 2 + 4 + 2 = 14.
         */
        @Override
        public int getItemCount() {
            if (allPaths.size() % 4 == 0) {
                return allPaths.size() + 1 + toPaths.size() + 1 + 1 + 1;
            } else {
                return allPaths.size() + 1 + toPaths.size() + 3 + 4 - allPaths.size() % 4;
            }
        }
    }
}
