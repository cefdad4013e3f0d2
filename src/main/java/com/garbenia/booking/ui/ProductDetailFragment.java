/*
 * Shows a list of products in a dialog, one row per product with its name, its description in
 * parentheses and an icon chosen by type code. The caller must pass the list through setProducts
 * before the dialog is created. onCreate, onCreateView and the adapter all read that list, and
 * without it the dialog closes itself. onCreateView keeps its inflater so the adapter can build
 * rows.
 */
package com.garbenia.booking.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.booking.R;
import com.garbenia.booking.model.Product;

import java.util.List;

public class ProductDetailFragment extends DialogFragment {

    private List<Product> products;
    /**
     * Set in onCreateView only after the products check passes, and used by getView to inflate
     * rows.
     */
    private LayoutInflater inflater;
    private ImageView typeIcon ;
    private TextView nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog the system recreates, e.g. on rotation, has lost its products, so it closes.
        if (products == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Closing, see onCreate.
        if (products == null) {
            return null;
        }
        this.inflater=inflater;
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ProductAdapter());
        return listView;
    }
    /**
     * The list is stored as given and read on every adapter call.
     */
    public void setProducts(List<Product> products){
        this.products = products;
    }

    /**
     * Reads the enclosing fragment's products on each call, so row count and items always come
     * from that list.
     */
    class ProductAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Product product = getItem(position);
            View view=convertView;
            // A new row is inflated only when there is no convertView to recycle; text and icon are
            // set on every row.
            if (view == null) {
                // Inflated without a parent; the ListView attaches the returned row.
                view = inflater.inflate(R.layout.item_product_tag, null);
            }
            // These fields are reassigned for every row and hold only the views of the row built
            // last.
            typeIcon = (ImageView) view.findViewById(R.id.tag_img);
            nameText = (TextView) view.findViewById(R.id.tag_name);
            // e.g. name "Meal" and description "Hot" give "Meal (Hot)".
            nameText.setText(product.getName()+" ("+product.getDesc()+")");
            // type must be non-null. An unknown code shows no icon, and CHG and RFD share one icon.
            String type = product.getType();
            if(type.equals("BAG")){
                typeIcon.setImageResource(R.drawable.ic_flight_free_luggage);
            }else if(type.equals("MEL")){
                typeIcon.setImageResource(R.drawable.ic_flight_free_meal);
            }else if(type.equals("BOD")){
                typeIcon.setImageResource(R.drawable.ic_flight_strong_title);
            }else if(type.equals("CHG")){
                typeIcon.setImageResource(R.drawable.ic_flight_change_title);
            }else if(type.equals("RFD")){
                typeIcon.setImageResource(R.drawable.ic_flight_change_title);
            }else{
                typeIcon.setImageDrawable(null);
            }
            return view;
        }
        @Override
        public Product getItem(int position) {
            return products.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }
    }
}
