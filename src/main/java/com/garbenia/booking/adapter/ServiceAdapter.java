/*
 * Fills a grid of self-service shortcuts, each cell showing a service name and an icon loaded from
 * its URL. On bind, each cell's width is set to the screen width minus the default padding and
 * index bar width, split across SPAN_COUNT columns. Tapping a cell dispatches on the service id:
 * most ids open an H5 path through LinkUtils.toH5, two open native activities, and other ids do
 * nothing.
 */
package com.garbenia.booking.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.ui.home.EpidemicDeclareActivity;
import com.garbenia.booking.activity.FlightStatusActivity;
import com.garbenia.booking.bean.ServiceBean;
import com.garbenia.booking.utils.LinkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    /**
     * Service entries kept by reference; null gives an empty grid.
     */
    private List<ServiceBean> mData;
    private ViewHolder holder;
    private Context mContext;
    private int position;

    /**
     * Number of columns the available width is divided by in onBindViewHolder.
     */
    public static final int SPAN_COUNT = 4;

    public ServiceAdapter(Context context, List<ServiceBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ServiceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ServiceBean data = mData.get(position);
        // A null entry returns before any view is touched, so the row is left with its inflated or
        // previously bound content.
        if (data == null) {
            return;
        }
        // Width inputs are read from resources on every bind: screen width in pixels, default
        // padding and index bar width.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int metricsWidth = dm.widthPixels;
        int side = mContext.getResources().getDimensionPixelSize(R.dimen.cp_default_padding);
        int letterBarWidth = mContext.getResources().getDimensionPixelSize(R.dimen.cp_index_bar_width);

        TypedValue outValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.cpGridItemSpace, outValue, true);

        // Integer division: with a 1080-pixel screen, 30 padding and 90 bar, (1080 - 30 - 90) / 4
        // = 240 pixels per cell, any remainder dropped.
        int width = (metricsWidth - side - letterBarWidth) / SPAN_COUNT;

        // The existing params are changed in place and set back so the container lays out again at
        // the new width, while height wraps the icon and title.
        ViewGroup.LayoutParams layoutParams = holder.container.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.container.setLayoutParams(layoutParams);

        holder.name.setText(data.getServerName());

        // displayImage needs an initialized singleton, so init runs here with a default
        // configuration built from the context before the icon URL is loaded into the image view.
        ImageLoader instance = ImageLoader.getInstance();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext).build();
        instance.init(configuration);
        instance.displayImage(data.getUrl(), holder.imageView);

        // The anonymous listener captures the final data entry, so each click acts on the service
        // bound to this cell at that time.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids 1000001 to 1000005, 1000007 to 1000009, 1000022, 1000024 and 1000026 open H5
                // paths, each carrying a selfServiceType query naming the service.
                switch (data.getId()) {
                    case 1000001:
                        LinkUtils.toH5(mContext, "/ss/loginRequired?selfServiceType=airInsurance");
                        break;
                    case 1000002:
                        LinkUtils.toH5(mContext, "/ss/loginRequired?selfServiceType=food");
                        break;
                    case 1000003:
                        LinkUtils.toH5(mContext, "/ss/loginRequired?selfServiceType=luggage");
                        break;
                    case 1000004:
                        LinkUtils.toH5(mContext, "/ss/loginRequired?selfServiceType=changeTicketName");
                        break;
                    case 1000005:
                        LinkUtils.toH5(mContext, "/ss/loginRequired?selfServiceType=changeFlightDate");
                        break;
                    case 1000006:
                        // Id 1000006 opens EpidemicDeclareActivity natively rather than an H5
                        // page.
                        Intent intent1 = new Intent(mContext, EpidemicDeclareActivity.class);
                        mContext.startActivity(intent1);
                        break;
                    case 1000007:
                        LinkUtils.toH5(mContext, "/ss/opportunityToProve/inputMessage?selfServiceType=opportunityToProve");
                        break;
                    case 1000008:
                        LinkUtils.toH5(mContext, "/invoice?selfServiceType=invoice");
                        break;
                    case 1000009:
                        LinkUtils.toH5(mContext, "/ss/ticketChecked/ticketSearch?selfServiceType=ticketChecked");
                        break;
                    case 1000021:
                        // Id 1000021 likewise opens FlightStatusActivity natively.
                        Intent intent21 = new Intent(mContext, FlightStatusActivity.class);
                        mContext.startActivity(intent21);
                        break;
                    case 1000022:
                        LinkUtils.toH5(mContext, "/ss/abnormalFlightCertificate/inputMessage?selfServiceType=abnormalFlightCertificate");
                        break;
                    case 1000024:
                        LinkUtils.toH5(mContext, "/ss/abnormalFlightProvingTrue?selfServiceType=abnormalFlightProvingTrue");
                        break;
                    case 1000026:
                        LinkUtils.toH5(mContext, "/ss/planeProvesTrue/inputMessage?selfServiceType=planeProvesTrue");
                        break;
                    // Any other id leaves the tap with no effect.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Holds the container whose width is set on bind, plus the icon and title views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        ImageView imageView;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_service);
            imageView = itemView.findViewById(R.id.service_image);
            name = itemView.findViewById(R.id.service_title);
        }
    }
}
